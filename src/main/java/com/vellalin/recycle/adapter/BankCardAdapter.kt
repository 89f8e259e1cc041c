/*
 * Lists bank cards one per row, showing the bank name with the card number in brackets and hiding
 * the divider under the last row.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.BankCardBean
import com.vellalin.recycle.util.setVisibility

class BankCardAdapter : BaseAdapter<BankCardBean.DataBean>() {
    override fun getViewHolder(view: View) = Holder(view)

    override fun layoutId() = R.layout.item_bank_card

    inner class Holder(view: View) : BaseViewHolder<BankCardBean.DataBean>(view) {
        override fun bindData(bean: BankCardBean.DataBean) {
            // The divider shows on every row except the last: with 3 cards, positions 0 and 1 show
            // it and position 2 hides it.
            itemView.findViewById<TextView>(R.id.line).setVisibility(
                adapterPosition != itemCount - 1
            )
            itemView.findViewById<TextView>(R.id.tvCardName).text =
                "%s(%s)".format(bean.bank_name, bean.bank_num)
        }
    }
}
