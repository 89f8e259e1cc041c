/*
 * Shows a confirm or cancel prompt on BaseSmallDialog and has no arguments to read. Cancel simply
 * dismisses. OK only invokes Callback.onCallback and does not dismiss, so the callback's handler
 * must close the dialog if that is needed.
 */
package com.vellalin.recycle.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellalin.recycle.R

class DriverConfirmDialog : BaseSmallDialog() {
    companion object {
        @JvmStatic
        fun getInstance(): DriverConfirmDialog {
            val dialog = DriverConfirmDialog()
            // An empty Bundle is set so that arguments is not null for this dialog.
            dialog.arguments = Bundle()
            return dialog
        }
    }

    /**
     * While this is null, OK taps do nothing, so set it after getInstance.
     */
    var callback: Callback? = null

    interface Callback {
        fun onCallback()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_driver_confirm, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.vCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.vOk).setOnClickListener {
            callback?.onCallback()
        }
    }
}
