/*
 * Binds classification entries into item_garbage_left rows, each with a picture and a name. A
 * selected entry shows the ivSelected mark, an untinted image and a bold dark name. Any other
 * entry hides the mark and gets a grey image tint and a grey regular name. The look is driven only
 * by each DataBean's isSelected flag, so whoever owns the list must change those flags and rebind
 * to move the highlight.
 */
package com.vellalin.recycle.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.ClassificationBean
import com.vellalin.recycle.util.load

class GarbageLeftAdapter : BaseAdapter<ClassificationBean.DataBean>() {

    override fun getViewHolder(view: View): BaseViewHolder<*> {
        return ViewHolder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_garbage_left
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<ClassificationBean.DataBean>(itemView) {

        override fun bindData(bean: ClassificationBean.DataBean) {
            itemView.findViewById<ImageView>(R.id.ivGarbage).load(bean.picture, R.drawable.bg_white_2dp)
            itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            // Both branches set all four properties; otherwise a reused holder would keep the look
            // of the row it last showed.
            if (bean.isSelected){
                itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivGarbage).imageTintList = null
                itemView.findViewById<TextView>(R.id.tvName).typeface = Typeface.DEFAULT_BOLD
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#333333"))
            }else{
                itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivGarbage).imageTintList = ColorStateList.valueOf(Color.parseColor("#999999"))
                itemView.findViewById<TextView>(R.id.tvName).typeface = Typeface.DEFAULT
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#999999"))
            }
        }
    }
}
