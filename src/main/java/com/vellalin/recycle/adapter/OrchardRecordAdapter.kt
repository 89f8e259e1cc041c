/*
 * Binds a list of String entries to item_orchard_record rows. bindData ignores the entry, so each
 * row shows the layout as inflated.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder

class OrchardRecordAdapter : BaseAdapter<String>() {
    override fun layoutId(): Int {
        return R.layout.item_orchard_record
    }

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    inner class Holder(itemView: View) : BaseViewHolder<String>(itemView) {
        override fun bindData(entity: String) {

        }
    }
}
