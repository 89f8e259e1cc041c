/*
 * Offers up to three payment rows in a full-width sheet at the bottom of the screen, each shown
 * only when its flag from getInstance is true. Tapping a visible row passes a fixed type code and
 * a display name to PaymentCallback. The dialog does not dismiss itself on a choice; here only the
 * close icon dismisses it. onActivityCreated strips the title and background, widens the window
 * and anchors it to the bottom.
 */
package com.vellalin.recycle.weight

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.vellalin.recycle.R

class ChoosePaymentDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun getInstance(
            ysf: Boolean,
            wx: Boolean,
            zfb: Boolean
        ): ChoosePaymentDialog {
            val dialog = ChoosePaymentDialog()
            val bundle = Bundle()
            // The three flags live in the arguments, so they survive recreation of the fragment,
            // unlike callback.
            bundle.putBoolean("ysf", ysf)
            bundle.putBoolean("wx", wx)
            bundle.putBoolean("zfb", zfb)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var specId = ""

    /**
     * This is not restored with the fragment, so it must be set again after recreation or row taps
     * report nothing.
     */
    var callback: PaymentCallback? = null

    interface PaymentCallback {
        fun onPaymentChoose(
            type: String, name: String
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_payment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // getBoolean returns false for an absent key, so a missing flag hides its row.
            val ysf = it.getBoolean("ysf")
            val wx = it.getBoolean("wx")

            val zfb = it.getBoolean("zfb")
            requireView().findViewById<LinearLayout>(R.id.vYsfPay).visibility =
                if (ysf) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.vWxPay).visibility =
                if (wx) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.vZfbPay).visibility =
                if (zfb) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.vYsfPay).setOnClickListener {
                // The codes are "3" for the ysf row, "1" for wx and "2" for zfb, and each is sent
                // together with its label as name.
                callback?.onPaymentChoose("3", "云闪付")
            }
            requireView().findViewById<LinearLayout>(R.id.vWxPay).setOnClickListener {
                callback?.onPaymentChoose("1", "微信")
            }
            requireView().findViewById<LinearLayout>(R.id.vZfbPay).setOnClickListener {
                callback?.onPaymentChoose("2", "支付宝")
            }
            requireView().findViewById<ImageView>(R.id.vClose).setOnClickListener {
                dismiss()
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Unlike BaseDialog and BottomDialog, the background is set after super, while the title
        // feature is still requested before it.
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)

    }

}
