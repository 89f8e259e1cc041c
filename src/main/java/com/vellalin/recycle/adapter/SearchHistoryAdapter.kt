/*
 * Lists AMap PoiItem search results in item_search_history rows, showing only each point's title.
 */
package com.vellalin.recycle.adapter

import android.view.View

import com.amap.api.services.core.PoiItem
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_search_history.view.*

class SearchHistoryAdapter : BaseAdapter<PoiItem>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_search_history
    }

    inner class Holder(itemView: View) : BaseViewHolder<PoiItem>(itemView) {

        override fun bindData(entity: PoiItem) {
            // Only the title is shown; other PoiItem fields such as the address or coordinates are
            // not used by this row.
            itemView.tvName.text = entity.title
        }
    }
}
