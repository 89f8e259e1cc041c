/*
 * Shows a list of images, one per string item, on item_car_image rows; each string is passed to
 * the load helper together with the row's image view.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.ImageView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.util.load

class CarImageAdapter : BaseAdapter<String>() {
    override fun getViewHolder(view: View): BaseViewHolder<*> = ViewHolder(view)

    override fun layoutId() = R.layout.item_car_image

    inner class ViewHolder(view: View) : BaseViewHolder<String>(view) {
        override fun bindData(bean: String) {
            itemView.findViewById<ImageView>(R.id.image).apply {
                load(this, bean)
            }
        }

    }
}
