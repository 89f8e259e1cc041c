/*
 * Collects a passenger count as free text in a small dialog. Cancel only dismisses. OK hands the
 * current EditText text to callback, so the caller must set callback before the user taps OK.
 */
package com.vellalin.recycle.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.vellalin.recycle.R

class PassengersNumDialog : BaseSmallDialog() {

    companion object {
        @JvmStatic
        fun getInstance(): PassengersNumDialog {
            val dialog = PassengersNumDialog()
            // The Bundle stays empty because this dialog reads no arguments.
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_passengers_num, container)
    }

    interface Callback {
        fun onCallback(num: String)
    }

    var callback: Callback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.vCancel).setOnClickListener {
            dismiss()
        }
        // OK neither dismisses nor validates. The text may be empty or non-numeric, so the
        // receiver has to check it and close the dialog. With a null callback the tap does
        // nothing.
        requireView().findViewById<TextView>(R.id.vOk).setOnClickListener {
            callback?.let {
                val et = requireView().findViewById<EditText>(R.id.etNum)
                it.onCallback(et.text.toString())
            }
        }
    }
}
