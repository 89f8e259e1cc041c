/*
 * The same single-choice list as for categories, but over CategoryBean.ContentBean items on
 * item_city rows; isSelect drives each title view's selected state and selectIndex holds the
 * selected position.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.CategoryBean

class ContentAdapter : BaseAdapter<CategoryBean.ContentBean>() {
    override fun getViewHolder(view: View) = Holder(view)

    override fun layoutId() = R.layout.item_city

    inner class Holder(view: View) : BaseViewHolder<CategoryBean.ContentBean>(view) {
        override fun bindData(bean: CategoryBean.ContentBean) {
            if (bean.isSelect) {
                // A bound selected item updates selectIndex, which keeps a preselected entry
                // trackable.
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
     * With selectIndex at -1 nothing is unset; for example, a first pick at 0 just sets item 0 and
     * redraws.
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
