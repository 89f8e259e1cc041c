/*
 * Binds balance record rows from item_balance: each BalanceBean.DataBean fills the title, time and
 * content text views with its remark, creation time and amount.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.BalanceBean

class BalanceAdapter : BaseAdapter<BalanceBean.DataBean>() {
    override fun getViewHolder(view: View): BaseViewHolder<*> = ViewHolder(view)

    override fun layoutId() = R.layout.item_balance

    inner class ViewHolder(view: View) : BaseViewHolder<BalanceBean.DataBean>(view) {
        /**
         * Views are found by id again on each bind rather than cached in the holder.
         */
        override fun bindData(bean: BalanceBean.DataBean) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = bean.remark
            itemView.findViewById<TextView>(R.id.tvTime).text = bean.create_time
            itemView.findViewById<TextView>(R.id.tvContent).text = bean.amount
        }

    }
}
