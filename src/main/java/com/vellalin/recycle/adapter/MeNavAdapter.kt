/*
 * Lists NavBean entries: layoutId names item_me_nav as the row layout and getViewHolder wraps each
 * row view in Holder, which binds the entry's name, icon and dot.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.NavBean
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.setInvisible
import kotlinx.android.synthetic.main.item_me_nav.view.*

class MeNavAdapter : BaseAdapter<NavBean>() {
    override fun layoutId(): Int {
        return R.layout.item_me_nav
    }

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<NavBean>(itemView) {
        override fun bindData(entity: NavBean) {
            itemView.name.text = entity.name
            itemView.icon.load(entity.icon)
            // The show flag goes to setInvisible unchanged, so a recycled row always takes the dot
            // state of its new entry.
            itemView.dot.setInvisible(entity.show)
        }
    }
}
