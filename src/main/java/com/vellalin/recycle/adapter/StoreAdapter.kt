/*
 * Binds StoreBean items into item_store rows through BaseAdapter, which takes its layout from
 * layoutId and its holders from getViewHolder. Each Holder sizes its goods image once when it is
 * created, and bindData then fills the image and text views for each item. The StoreListener is
 * held in a field that setStoreListener replaces.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.StoreBean
import com.vellalin.recycle.util.DeviceUtils
import com.vellalin.recycle.util.Dimens
import com.vellalin.recycle.util.load
import com.vellalin.recycle.weight.StoreRecycleView

class StoreAdapter : BaseAdapter<StoreBean>() {

    private var storeListener: StoreRecycleView.StoreListener? = null

    fun setStoreListener(listener: StoreRecycleView.StoreListener?) {
        this.storeListener = listener
    }

    override fun layoutId(): Int {
        return R.layout.item_store
    }

    override fun getViewHolder(view: View): BaseViewHolder<StoreBean> {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<StoreBean>(itemView) {
        /**
         * Runs once per created holder, so recycled rows keep this height and later binds do not
         * resize the image again.
         */
        init {
            val ivGoods = itemView.findViewById<ImageView>(R.id.ivGoods)
            val layoutParams = ivGoods.layoutParams
            // Keeps a 355:150 width-to-height ratio over the screen width minus 20dp. For example,
            // a 1080px screen with dip2px(20f)=60 gives 1020*150/355 = 430 after integer
            // truncation. Multiplying before dividing keeps that precision.
            layoutParams.height =
                (DeviceUtils.getScreenWidth(itemView.context) - Dimens.dip2px(20f)) * 150 / 355
            ivGoods.layoutParams = layoutParams
        }

        override fun bindData(bean: StoreBean) {
            itemView.findViewById<ImageView>(R.id.ivGoods).load(bean.images)
            itemView.findViewById<TextView>(R.id.tvGoodsName).text = bean.name
            // Appends the 折 character to the raw field value. A null field formats as "null".
            itemView.findViewById<TextView>(R.id.tvVipOff).text =
                String.format("%s折", bean.food_gratis)
            itemView.findViewById<TextView>(R.id.tvPayOff).text =
                String.format("%s折", bean.food_charge)
            itemView.findViewById<TextView>(R.id.tvDistance).text = bean.distance
            itemView.findViewById<TextView>(R.id.tvSale).text = bean.sold_num
        }
    }

}
