/*
 * Lists recycling orders from OrderBean.DataBean entries. getItemViewType gives type 1 to orders
 * whose status equals one literal and leaves every other order to the base class. layoutId and
 * getViewHolder map every type to item_order_wait_take and ViewHolder. ViewHolder writes the order
 * number, a status label, the appointment day and time, and the goods names into the row.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseMutableAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.bean.AddGoodsBean
import com.vellalin.recycle.bean.OrderBean
import kotlinx.android.synthetic.main.item_order_wait_take.view.*

class OrderAdapter : BaseMutableAdapter<OrderBean.DataBean>() {

    // Assigned from outside and null until then.
    var callback: Callback? = null

    override fun getItemViewType(position: Int): Int {
        // Reads dataList directly, so position must be a valid index into it.
        return when (dataList[position].status) {
            "待审核" -> 1
            else -> super.getItemViewType(position)
        }
    }

    override fun layoutId(viewType: Int): Int {
        return when (viewType) {
            else -> R.layout.item_order_wait_take
        }
    }

    override fun getViewHolder(view: View, viewType: Int): BaseViewHolder<*> {

        return when (viewType) {
            else -> ViewHolder(view)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<OrderBean.DataBean>(itemView) {
        override fun bindData(bean: OrderBean.DataBean) {

            itemView.tvOrderSn.text = String.format("订单号：%s",bean.orderNum)
            // Maps each Constants status to a label. ORDER_STATE_RECYCLE and ORDER_STATE_DONE
            // share one label, and any other value gets the fallback label.
            itemView.tvStatus.text =  when (bean.status) {
                Constants.ORDER_STATE_WAIT_VERIFY -> "待接单"
                Constants.ORDER_STATE_REJECT -> "不通过"
                Constants.ORDER_STATE_CANCEL -> "已取消"
                Constants.ORDER_STATE_WAIT_RECYCLE -> "待回收"
                Constants.ORDER_STATE_WAIT_VOUCHER -> "待后台凭证"
                Constants.ORDER_STATE_WAIT_SIGN -> "待客户签名"
                Constants.ORDER_STATE_RECYCLE, Constants.ORDER_STATE_DONE -> "已回收"
                else -> "未知状态"
            }
            itemView.tvTime.text = String.format("预约时间：%s  %s",bean.appointmentDay,bean.appointmentTime)
            // Joins the goods types with spaces: types A and B give "A B", and an empty list
            // leaves only the prefix.
            itemView.tvName.text = String.format("回收物品：%s",(bean.recoveryGoodsDTO.joinToString(separator = " "){it.recoveryType}))

        }
    }

    inner class AddViewHolder(itemView: View) : BaseViewHolder<AddGoodsBean>(itemView) {
        override fun bindData(bean: AddGoodsBean) {
        }
    }

    interface Callback {
        fun addGoods()
        fun clearFocus()
        fun onPickPhoto(index: Int)
        fun onEdit(view: View)
    }

}
