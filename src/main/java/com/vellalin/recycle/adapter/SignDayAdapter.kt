/*
 * Fills a month grid of day cells, hiding cells whose day is zero or less and marking signed days
 * with a green circle and white text.
 */
package com.vellalin.recycle.adapter

import android.graphics.Color
import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.SignDayBean
import kotlinx.android.synthetic.main.item_day_of_month.view.*

class SignDayAdapter : BaseAdapter<SignDayBean.DataBean.DayBean>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_day_of_month
    }

    inner class Holder(itemView: View) : BaseViewHolder<SignDayBean.DataBean.DayBean>(itemView) {

        override fun bindData(entity: SignDayBean.DataBean.DayBean) {
            // day is text, so toInt throws on a non-numeric value.
            if (entity.day.toInt() > 0) {
                // Set back to visible because a recycled view may have been hidden for an empty
                // cell.
                itemView.visibility = View.VISIBLE
                itemView.tvDay.text = entity.day
                if (entity.isSign) {
                    itemView.tvDay.setBackgroundResource(R.drawable.shape_green_circle)
                    itemView.tvDay.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    // A plain white background replaces the circle drawable that a recycled cell
                    // may still carry.
                    itemView.tvDay.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    itemView.tvDay.setTextColor(Color.parseColor("#333333"))
                }
            } else {
                itemView.visibility = View.GONE
            }
        }
    }
}
