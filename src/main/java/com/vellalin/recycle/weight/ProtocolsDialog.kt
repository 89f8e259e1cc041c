/*
 * Shows the protocol consent dialog with OK and cancel buttons and a tappable phrase in the text
 * that opens WebActivity. Callers use setListener, which stores the Callback and then shows the
 * dialog. Each button reports to that callback and then dismisses. The text is the protocol string
 * resource styled by getClickableSpan. disableCancel is called only after both buttons are wired.
 */
package com.vellalin.recycle.weight

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.vellalin.recycle.R
import com.vellalin.recycle.activity.WebActivity

class ProtocolsDialog : BaseDialog() {

    companion object {
        @JvmStatic
        fun getInstance(
            content: String,
            btn: String = ""
        ): ProtocolsDialog {
            val dialog = ProtocolsDialog()
            val args = Bundle()
            args.putString("content", content)
            args.putString("btn", btn)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The callback is assigned before show, so it is already in place when the view's click
     * listeners fire.
     */
    fun setListener(fm: FragmentManager, tag: String, callback: Callback) {
        this.callback = callback
        show(fm, tag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_protocols, container)
    }

    interface Callback {
        fun onOk()
        fun onCancel()
    }

    override fun getScale(): Float {
        return 0.88f
    }

    var callback: Callback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ClickableSpan only receives taps when LinkMovementMethod is set; without it the
        // phrase would just show its colour.
        requireView().findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tvContent).text = getClickableSpan()
        // The callback runs before dismiss. A null callback simply closes the dialog.
        requireView().findViewById<TextView>(R.id.vCancel).setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener {
            callback?.onOk()
            dismiss()
        }
        disableCancel()
    }

    private fun getClickableSpan(): SpannableString{
        val string=getString(R.string.protocol)
        // The protocol resource must contain this bracketed phrase. If it does not, indexOf
        // returns -1 and setSpan rejects the negative start.
        val start = string.indexOf("《用户隐私及服务协议》") //起始位置
        // 11 is the phrase length including both brackets, so the span covers 《 through 》. For
        // example, a start of 5 gives an end of 16.
        val end = start + 11 // 结束位置
        val textSpannable = SpannableString(string)
        textSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens WebActivity with the agreement title and terms page, using the context of
                // the tapped view.
                startActivity(WebActivity.newIntent(widget.context,"用户隐私及服务协议","http://terms.example:8021/h5/tiaokuan.html"))
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This uses the same range as the click span, so only the linked phrase is coloured.
        textSpannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#2991f4")),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // 设置TextView的部分字体颜色
        return textSpannable
    }
}
