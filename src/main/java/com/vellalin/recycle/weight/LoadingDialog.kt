/*
 * Shows a small loading dialog whose text and cancellability come from the arguments Bundle that
 * getInstance builds. onViewCreated reads that Bundle back, puts the text into tvContent and, when
 * cancelling is off, calls the inherited disableCancel.
 */
package com.vellalin.recycle.weight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vellalin.recycle.R

class LoadingDialog : BaseSmallDialog() {

    companion object {
        @JvmStatic
        fun getInstance(content: String, canCancel: Boolean = true): LoadingDialog {
            val dialog = LoadingDialog()
            val args = Bundle()
            args.putString("content", content)
            args.putBoolean("canCancel", canCancel)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading, container)
    }

    interface Callback {
        fun onOk()
        fun onCancel()
    }

    var callback: Callback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            requireView().findViewById<TextView>(R.id.tvContent).text = it.getString("content")
            // This overwrites the inherited canCancel. With a null arguments Bundle, the inherited
            // value is left as it is and decides the check below.
            canCancel = it.getBoolean("canCancel")
        }
        if (!canCancel) {
            disableCancel()
        }
    }
}
