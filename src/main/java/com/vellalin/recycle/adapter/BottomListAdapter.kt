/*
 * Binds BottomListBean items into item_bottom_list rows, writing each item's name into the name
 * text view; no selection or click handling is done here.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.BottomListBean

class BottomListAdapter : BaseAdapter<BottomListBean>() {
    override fun getViewHolder(view: View) = Holder(view)

    override fun layoutId() = R.layout.item_bottom_list

    inner class Holder(view: View) : BaseViewHolder<BottomListBean>(view) {
        override fun bindData(bean: BottomListBean) {
            itemView.findViewById<TextView>(R.id.name).text = bean.name
        }

    }
}
