/*
 * Lists notice entries as rows that expand and collapse: layoutId gives item_message and
 * getViewHolder wraps each row in ViewHolder. bindData fills the time and content, drives the dot
 * from status, and shows or hides the content according to the entry's isExpand flag.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.MessageBean
import com.vellalin.recycle.util.setVisibility
import kotlinx.android.synthetic.main.item_message.view.*

//公告
class MessageAdapter : BaseAdapter<MessageBean.DataBean>() {

    override fun getViewHolder(view: View): BaseViewHolder<*> {
        return ViewHolder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_message
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<MessageBean.DataBean>(itemView) {
        override fun bindData(bean: MessageBean.DataBean) {

            itemView.tvTime.text = bean.updateDate
            itemView.tvContent.text = bean.content

            // Only status 0 passes true; every other status value passes false.
            itemView.dot.setVisibility(bean.status == 0)

            // Both branches set the content visibility and the end drawable, so a recycled row
            // never keeps the state of its previous entry: arrow_up marks an open row, arrow_down
            // a closed one.
            if (bean.isExpand) {
                itemView.tvContent.visibility = View.VISIBLE
                itemView.tvTime.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.arrow_up,
                    0
                )
            } else {
                itemView.tvContent.visibility = View.GONE
                itemView.tvTime.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.arrow_down,
                    0
                )
            }

        }

    }
}
