/*
 * Shows goods cards with image, title, sale price and a struck-through cost price; each holder
 * sizes its image once when it is created, and bindData then fills in the fields.
 */
package com.vellalin.recycle.adapter

import android.graphics.Paint
import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.GoodsBean
import com.vellalin.recycle.util.DeviceUtils
import com.vellalin.recycle.util.Dimens
import com.vellalin.recycle.util.load
import kotlinx.android.synthetic.main.item_shop_goods.view.*

class ShopGoodsAdapter : BaseAdapter<GoodsBean>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_shop_goods
    }

    inner class Holder(itemView: View) : BaseViewHolder<GoodsBean>(itemView) {

        init {
            val lp = itemView.ivGoods.layoutParams
            // The height is half of the screen width less 40dp, scaled by 130/168 in integer
            // steps: a 1080px width with 40dp as 120px gives 960/2=480, then 480*130=62400, then
            // /168=371.
            lp.height = (DeviceUtils.getScreenWidth(itemView.context) - Dimens.dip2px(40f)) / 2 * 130 / 168
            itemView.ivGoods.layoutParams = lp
        }

        override fun bindData(bean: GoodsBean) {
            itemView.ivGoods.load(bean.image)

            itemView.tvGoodsName.text = bean.title
            // Type "2" shows the fixed free-for-members label instead of priceText.
            itemView.tvSalePrice.text = if (bean.type == "2") "会员免费领取" else bean.priceText
            itemView.tvOldPrice.text = bean.cost_price
            // OR keeps the existing paint flags and adds strikethrough, so repeating it on a
            // rebind changes nothing.
            itemView.tvOldPrice.paintFlags = itemView.tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
