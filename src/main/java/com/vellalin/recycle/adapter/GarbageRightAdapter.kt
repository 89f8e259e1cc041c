/*
 * Binds classification entries into item_garbage_right rows, each with a picture, a name and a
 * price line. The price arrives as a string and is shown as given, with a ¥ prefix and a /kg
 * suffix, only when it parses to a number above zero. Zero, negative and unparsable prices all
 * show the no-price text instead.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.ClassificationBean
import com.vellalin.recycle.util.load

class GarbageRightAdapter : BaseAdapter<ClassificationBean.DataBean>() {

    override fun getViewHolder(view: View): BaseViewHolder<*> {
        return ViewHolder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_garbage_right
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<ClassificationBean.DataBean>(itemView) {

        override fun bindData(bean: ClassificationBean.DataBean) {
            itemView.findViewById<ImageView>(R.id.ivGarbage).load(bean.picture, R.mipmap.default_garbage)
            itemView.findViewById<TextView>(R.id.tvName).text = bean.name

            /**
             * 设置价格：价格大于0就设置出价
             * 否则就暂无定价
             */
            try {
                // toFloat throws on a non-numeric price; the catch then shows no price.
                if (bean.price.toFloat()>0){

                // The raw string is formatted, not the parsed float, so "2.50" shows as "¥
                // 2.50/kg" and keeps its trailing zero.
                itemView.findViewById<TextView>(R.id.tvPrice).text = String.format("¥ %s/kg", bean.price)
                }else{
                    itemView.findViewById<TextView>(R.id.tvPrice).text = "暂无定价"

                }

            } catch (e: Exception) {
                e.printStackTrace()
                itemView.findViewById<TextView>(R.id.tvPrice).text = "暂无定价"
            }

        }
    }
}
