package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.NavBean
import kotlinx.android.synthetic.main.item_nav.view.*

class NavAdapter : BaseAdapter<NavBean>() {
    override fun layoutId(): Int {
        return R.layout.item_nav
    }

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<NavBean>(itemView) {
        override fun bindData(entity: NavBean) {
            itemView.tvNav.text = entity.name
            // Ids of zero or below are not resources, so a top drawable is set only for a positive
            // icon; 0 clears one a recycled row showed.
            itemView.tvNav.setCompoundDrawablesWithIntrinsicBounds(0, if (entity.icon > 0) entity.icon else 0, 0, 0)
        }
    }
}
