/*
 * Lists the recovery goods of an order detail, with one item_order_detail_goods row per
 * RecoveryGoodsDTOBean showing its type and weight.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.OrderDetailBean
import kotlinx.android.synthetic.main.item_order_detail_goods.view.*

class OrderDetailGoodsAdapter : BaseAdapter<OrderDetailBean.DataBean.RecoveryGoodsDTOBean>(){

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_order_detail_goods
    }

    inner class Holder(itemView: View):BaseViewHolder<OrderDetailBean.DataBean.RecoveryGoodsDTOBean>(itemView){
        override fun bindData(bean: OrderDetailBean.DataBean.RecoveryGoodsDTOBean) {

            itemView.tvName.text = bean.recoveryType
            // Appends the unit to the value's string form with no space, so a weight of 2.5 shows
            // as "2.5kg".
            itemView.tvWeight.text = "${bean.weight}kg"
        }

    }

}
