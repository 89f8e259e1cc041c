/*
 * Shows reserve-car orders as list rows, turning each order's numeric status into a status colour
 * and a set of action buttons. BaseAdapter gets the row layout and Holder from this adapter, and
 * Holder.bindData fills one row from one DataBean. Button clicks go to the host through the
 * nullable callback, passing the order id. The host must set the callback before a click for
 * anything to happen. The call button always dials the order's driver_mobile, whatever the status.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.MyOrderReserveCarBean
import com.vellalin.recycle.util.Utils

/**
 * Supplies only the row layout and the holder type; storing the list and calling bindData for each
 * position are left to BaseAdapter.
 */
class MyOrderReserveCarAdapter : BaseAdapter<MyOrderReserveCarBean.DataBean>() {

    override fun layoutId(): Int {
        return R.layout.item_order_reserve_car
    }

    override fun getViewHolder(view: View): BaseViewHolder<MyOrderReserveCarBean.DataBean> {
        return Holder(
            view
        )
    }

    /**
     * Set by the host screen. Each click handler reads it through a safe call at the moment of the
     * click, so a callback set after binding still gets clicks, and clicks while it is null do
     * nothing.
     */
    var callback: Callback? = null

    inner class Holder(itemView: View) : BaseViewHolder<MyOrderReserveCarBean.DataBean>(itemView) {
        /**
         * Text fields are filled the same way for every status, then the when block sets the
         * colour and the buttons.
         */
        override fun bindData(bean: MyOrderReserveCarBean.DataBean) {
            itemView.findViewById<TextView>(R.id.tvStatus).text = bean.statusTxt
            // String.format with %s writes a null field as the text "null", so a missing time,
            // address or fee shows that word after its label.
            itemView.findViewById<TextView>(R.id.tvTime).text =
                String.format("时间：%s", bean.order_time)
            itemView.findViewById<TextView>(R.id.tvStartAddress).text =
                String.format("出发地：%s", bean.from)
            itemView.findViewById<TextView>(R.id.tvEndAddress).text =
                String.format("目的地：%s", bean.to)
            itemView.findViewById<TextView>(R.id.tvFee).text =
                String.format("费用：%s", bean.amount)
            // Reset on every bind because statuses 3, 4, 5 and unknown values hide this layout. A
            // holder bound again to a status with actions would otherwise keep its buttons hidden.
            itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.VISIBLE
            // Each branch that shows vCancel or vOK also sets that button's text and listener. A
            // bound holder then never keeps a label or action from an earlier order, except on
            // buttons that stay hidden.
            when (bean.status) {
                0 -> {//已取消
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.text_gray))
                    itemView.findViewById<TextView>(R.id.vCall).visibility = View.GONE
                    // Status 0 shows only the cancel button, relabelled and wired below so that it
                    // deletes the order.
                    itemView.findViewById<TextView>(R.id.vCancel).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vOK).visibility = View.GONE
                    //取消按钮在此状态下用来删除订单
                    itemView.findViewById<TextView>(R.id.vCancel).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onDel(bean.id)
                        }
                    })
                    itemView.findViewById<TextView>(R.id.vCancel).text="删除订单"
                }
                // Status 1 shows only the cancel button, which cancels the order through onCancel.
                1 -> {
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.text_red))
                    itemView.findViewById<TextView>(R.id.vCall).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.vCancel).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vOK).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.vCancel).text = "取消订单"
                    itemView.findViewById<TextView>(R.id.vCancel).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onCancel(bean.id)
                        }
                    })
                }
                // Status 2 shows all three buttons: call the driver, cancel the order, or pay the
                // fee.
                2 -> {
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.blue))
                    itemView.findViewById<TextView>(R.id.vCall).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vCancel).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vOK).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vCancel).text = "取消订单"
                    itemView.findViewById<TextView>(R.id.vCancel).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onCancel(bean.id)
                        }
                    })
                    itemView.findViewById<TextView>(R.id.vOK).text = "支付费用"
                    itemView.findViewById<TextView>(R.id.vOK).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            // Passes the amount string unchanged, so the receiver gets the same
                            // text shown after the fee label.
                            callback?.onPay(bean.id,bean.amount)
                        }
                    })
                }
                3 ->{//已完成
                    // Hiding the whole action layout is enough here, so the three buttons keep
                    // whatever visibility they had before.
                    itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.blue))
                }
                4 ->{//已评价
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.blue))
                    itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
                }
                5 ->{//已反馈
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.blue))
                    itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
                }
                // Status 6 hides cancel, so its old text and listener stay but cannot be reached.
                // OK becomes the confirm-delivery action.
                6 ->{//开始运输
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.blue))
                    itemView.findViewById<TextView>(R.id.vCall).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vCancel).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.vOK).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vOK).text = "确认送达"
                    itemView.findViewById<TextView>(R.id.vOK).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onArrived(bean.id)
                        }
                    })
                }
                // Status 7 reuses both buttons: cancel deletes the order through onDel, and OK
                // starts a comment through onComment.
                7->{//运输到达
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.text_black))
                    itemView.findViewById<TextView>(R.id.vCall).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vCancel).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vOK).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.vCancel).text="删除订单"
                    itemView.findViewById<TextView>(R.id.vCancel).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onDel(bean.id)
                        }
                    })
                    itemView.findViewById<TextView>(R.id.vOK).text="评价订单"
                    itemView.findViewById<TextView>(R.id.vOK).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            callback?.onComment(bean.id)
                        }
                    })
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tvStatus)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.text_gray))
                    itemView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
                }
            }
            // Set after the when block for every status, even where vCall is hidden. A tap dials
            // the number bound at the time of this bind.
            itemView.findViewById<TextView>(R.id.vCall).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    Utils.callPhone(view.context, bean.driver_mobile)
                }
            })
        }
    }

    /**
     * Every method gets the order id from the bound bean, so the host has to find the order by id.
     * onPay also gets the amount text.
     */
    interface Callback{
        fun onDel(id:String)
        fun onCancel(id:String)
        fun onComment(id:String)
        fun onArrived(id:String)
        fun onPay(orderId:String,fee:String)
    }
}
