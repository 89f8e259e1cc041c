/*
 * Shows a small confirmation dialog whose message and optional OK-button label come from the
 * arguments Bundle built by getInstance. setListener stores the Callback before showing the
 * dialog, so the click handlers wired in onViewCreated find it. Cancel reports onCancel and
 * dismisses the dialog, while OK reports onOk and leaves the dialog open.
 */
package com.vellalin.recycle.weight

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.vellalin.recycle.R

class TipDialog : BaseDialog() {

    var callback: Callback? = null


    fun setListener(fm: FragmentManager, tag: String, callback: Callback) {
        this.callback = callback

        show(fm, tag)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // The no-title request has to come before super.onActivityCreated, where DialogFragment
        // sets the dialog's content view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)


        super.onActivityCreated(savedInstanceState)
        // A transparent window background lets the inflated layout's own shape show, and the
        // window is sized to wrap its content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tip, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            requireView().findViewById<TextView>(R.id.tvContent).text =
                getString("content")

            // An empty or missing btn keeps the OK label from the layout; getInstance defaults btn
            // to an empty string.
            if ((getString("btn") ?: "").isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvOk).text =
                    getString("btn")
            }

        }

        requireView().findViewById<TextView>(R.id.vCancel).setOnClickListener { _ ->
            callback?.run {
                onCancel()
            }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener { _ ->
            callback?.run {
                onOk()
            }
        }

        if (!canCancel) {
            disableCancel()
        }
        // DialogFragment sets itself as the dismiss listener later, in onActivityCreated, so this
        // listener is replaced there and Callback.dismiss is not called.
        dialog?.setOnDismissListener {
            callback?.dismiss()
        }
    }

    interface Callback {
        fun onCancel()

        fun onOk()

        /**
         * The body is empty by default, so implementers may leave dismiss out.
         */
        fun dismiss() {

        }
    }

    companion object {
        /**
         * JvmStatic allows TipDialog.getInstance from Java. Arguments in a Bundle survive fragment
         * re-creation, unlike constructor parameters.
         */
        @JvmStatic
        fun getInstance(content: String, btn: String = ""): TipDialog {

            val fragment = TipDialog()
            val bundle = Bundle()
            bundle.putString("content", content)
            bundle.putString("btn", btn)
            fragment.arguments = bundle
            return fragment
        }
    }
}
