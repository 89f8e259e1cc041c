/*
 * Shows a list of BottomListBean rows, passed in as a JSON string, in a full-width sheet pinned to
 * the bottom of the screen. getInstance stores the JSON in the arguments, and onViewCreated parses
 * it with Gson, hands it to a BottomListAdapter and sends taps to the Callback. Choosing a row
 * reports its position but leaves the sheet open, while the bottom text reports a cancel and
 * closes the sheet. show will not add a second copy under a tag that is already in use.
 */
package com.vellalin.recycle.weight

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.BottomListAdapter
import com.vellalin.recycle.bean.BottomListBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BottomListDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun getInstance(
            list: String
        ): BottomListDialog {
            val dialog = BottomListDialog()
            val bundle = Bundle()
            bundle.putString("list", list)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var specId = ""

    /**
     * The caller sets this after getInstance. It is not kept in the arguments, so a recreated
     * dialog has no callback until it is set again.
     */
    var callback: Callback? = null

    interface Callback {
        fun onChoose(position: Int)
        fun onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bottom_list, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The TypeToken keeps the element type at runtime, so Gson builds BottomListBean
            // objects instead of generic maps.
            val list: List<BottomListBean> = Gson().fromJson(
                it.getString("list") ?: "",
                object : TypeToken<List<BottomListBean>>() {}.type
            )
            val adapter = BottomListAdapter()
            adapter.setDataList(list)
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    callback?.onChoose(position)
                }

            })
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            requireView().findViewById<TextView>(R.id.vBottom).setOnClickListener {
                callback?.onCancel()
                dismiss()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is skipped when the manager already holds a fragment with this tag, so repeated
        // taps cannot stack copies of the sheet.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag)
        }
    }
}
