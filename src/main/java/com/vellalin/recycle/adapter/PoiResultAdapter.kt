/*
 * Shows AMap POI search results, one item_poi row per PoiItem, with its title and its location
 * text.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.amap.api.services.core.PoiItem
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_poi.view.*

class PoiResultAdapter : BaseAdapter<PoiItem>() {
    override fun layoutId(): Int {
        return R.layout.item_poi
    }

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<PoiItem>(itemView) {
        override fun bindData(poi: PoiItem) {
            itemView.tvName.text = poi.title
            // Joins cityName, adName and snippet with no separator: "A", "B" and "C" become "ABC".
            itemView.tvContent.text = String.format("%s%s%s", poi.cityName, poi.adName, poi.snippet)
        }
    }
}
