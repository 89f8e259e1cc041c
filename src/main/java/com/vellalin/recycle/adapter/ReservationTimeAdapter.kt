/*
 * Lists appointment times, turning the text of the selected entry blue and showing ivSelected for
 * it, and records the selected row's position while binding.
 */
package com.vellalin.recycle.adapter

import android.graphics.Color
import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.AppointmentTimeBean
import com.vellalin.recycle.util.setVisibility
import kotlinx.android.synthetic.main.item_reservation_time.view.*

class ReservationTimeAdapter : BaseAdapter<AppointmentTimeBean.DataBean.ListBean>() {
    // Written only from bindData, so it holds the position of the last selected row that was bound
    // and stays 0 until one is.
    var selectedIndex = 0

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_reservation_time
    }

    inner class Holder(itemView: View) : BaseViewHolder<AppointmentTimeBean.DataBean.ListBean>(itemView) {

        override fun bindData(bean: AppointmentTimeBean.DataBean.ListBean) {
            if (bean.isSelected) {
                // Read at bind time, so a selected row that has not been bound yet does not update
                // selectedIndex.
                selectedIndex = adapterPosition
                itemView.tvTime.setTextColor(Color.parseColor("#3CBAFF"))
            } else {
                itemView.tvTime.setTextColor(Color.parseColor("#333333"))
            }
            itemView.ivSelected.setVisibility(bean.isSelected)
            itemView.tvTime.text = bean.appointmentTime
        }
    }
}
