/*
 * Fills item_voucher rows from VoucherBean items: BaseAdapter supplies the layout from layoutId
 * and builds holders with getViewHolder. Each Holder's bindData copies the title, voucher and date
 * fields straight into their text views without any formatting.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.VoucherBean

class VoucherAdapter : BaseAdapter<VoucherBean>() {

    override fun layoutId(): Int {
        return R.layout.item_voucher
    }

    override fun getViewHolder(view: View): BaseViewHolder<VoucherBean> {
        return Holder(view)
    }


    inner class Holder(itemView: View) : BaseViewHolder<VoucherBean>(itemView) {
        override fun bindData(entity: VoucherBean) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = entity.title
            itemView.findViewById<TextView>(R.id.tvVoucher).text = entity.voucher
            // The date goes into the view with id vDate.
            itemView.findViewById<TextView>(R.id.vDate).text = entity.date
        }
    }

}
