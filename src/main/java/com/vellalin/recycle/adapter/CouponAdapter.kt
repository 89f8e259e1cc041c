/*
 * Shows coupons on item_coupon rows. Each holder looks up its four text views once, when it is
 * created. Each bind fills in the amount, the minimum spend, the name and the validity range, then
 * picks the background image from the status.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.CouponBean

class CouponAdapter : BaseAdapter<CouponBean>() {
    override fun getViewHolder(view: View): BaseViewHolder<*> = ViewHolder(view)

    override fun layoutId() = R.layout.item_coupon

    inner class ViewHolder(view: View) : BaseViewHolder<CouponBean>(view) {
        private var tvPrice: TextView

        private var tvCondition: TextView

        private var tvTitle: TextView

        private var tvTime: TextView

        init {
            tvPrice = bindView(R.id.tv_price)
            tvCondition = bindView(R.id.tv_condition)
            tvTitle = bindView(R.id.tv_title)
            tvTime = bindView(R.id.tv_time)
        }

        override fun bindData(bean: CouponBean) {
            tvPrice.text = bean.amount
            // The condition text says the coupon is usable once spending reaches limit_amount; for
            // example, 50 gives 满50元可用.
            tvCondition.text = "满%s元可用".format(bean.limit_amount)
            tvTitle.text = bean.name
            tvTime.text = "有效期限：%s-%s".format(
                bean.create_time,
                bean.end_time
            )
            // Only status "1" gets the normal background; any other value gets the expired one.
            if (bean.status == "1") {
                itemView.setBackgroundResource(R.mipmap.img_coupon_normal)
            } else {
                itemView.setBackgroundResource(R.mipmap.img_coupon_expire)
            }
        }

    }
}
