/*
 * Single-choice category list on item_city rows: each bean's isSelect flag sets its title view's
 * selected state, and selectIndex holds the selected position.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.CategoryBean

class CategoryAdapter : BaseAdapter<CategoryBean>() {
    override fun getViewHolder(view: View) = Holder(view)

    override fun layoutId() = R.layout.item_city

    inner class Holder(view: View) : BaseViewHolder<CategoryBean>(view) {
        override fun bindData(bean: CategoryBean) {
            if (bean.isSelect) {
                // Binding a selected bean also records its position, so a preselected item is
                // tracked once it is drawn.
                selectIndex = adapterPosition
                itemView.findViewById<TextView>(R.id.tvName).setSelected(true)
            } else {
                itemView.findViewById<TextView>(R.id.tvName).setSelected(false)
            }
            itemView.findViewById<TextView>(R.id.tvName).text = bean.title
        }
    }

    var selectIndex = -1

    /**
     * Going from 2 to 5 unsets item 2, sets item 5 and redraws every row.
     */
    fun selectView(position: Int) {
        //关闭选择
        if (selectIndex > -1) {
            dataList[selectIndex].isSelect = false
        }
        //打开选择
        dataList[position].isSelect = true

        selectIndex = position
        notifyDataSetChanged()
    }
}
