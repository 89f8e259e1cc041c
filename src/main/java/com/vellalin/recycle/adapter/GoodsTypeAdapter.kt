/*
 * Binds goods type entries into the reservation-time item layout. The selected entry gets a blue
 * name and a visible ivSelected icon; the others get a dark name and no icon.
 */
package com.vellalin.recycle.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.ClassificationBean
import com.vellalin.recycle.util.setVisibility

class GoodsTypeAdapter : BaseAdapter<ClassificationBean.DataBean>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_reservation_time
    }
    /**
     * Written only while a selected row is bound, so it stays 0 until then and holds the position
     * of the last selected row bound, not necessarily the current flags.
     */
    var selectedIndex = 0
    inner class Holder(itemView: View) : BaseViewHolder<ClassificationBean.DataBean>(itemView) {

        override fun bindData(bean: ClassificationBean.DataBean) {
            if (bean.isSelected){
                selectedIndex = adapterPosition;
                itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.parseColor("#3CBAFF"));
            }else{
                itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.parseColor("#333333"));
            }
            itemView.findViewById<ImageView>(R.id.ivSelected).setVisibility(bean.isSelected)

            itemView.findViewById<TextView>(R.id.tvTime).text = bean.name
        }
    }
}
