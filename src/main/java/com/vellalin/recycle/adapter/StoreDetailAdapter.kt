/*
 * Shows a list of plain strings, with each Holder handing its item to the load extension for the
 * single ivContent image view in item_store_detail.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.ImageView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.util.load

class StoreDetailAdapter : BaseAdapter<String>() {

    override fun layoutId(): Int {
        return R.layout.item_store_detail
    }

    override fun getViewHolder(view: View): BaseViewHolder<String> {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<String>(itemView) {
        override fun bindData(bean: String) {
            // Every bind reloads the image, which replaces whatever the recycled view showed
            // before.
            itemView.findViewById<ImageView>(R.id.ivContent).load(bean)
        }
    }

}
