/*
 * Binds tab entries into item_main_tab rows. The selected tab gets a visible underline and green
 * bold text; the others get a hidden underline and grey normal text. selectIndex is set as a side
 * effect of binding the selected row.
 */
package com.vellalin.recycle.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.MainTabBean

class MainTabAdapter : BaseAdapter<MainTabBean>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }
    /**
     * Starts at 0 and changes only when a selected row is bound, taking that holder's
     * adapterPosition.
     */
    var selectIndex = 0
    override fun layoutId(): Int {
        return R.layout.item_main_tab
    }

    inner class Holder(itemView: View) : BaseViewHolder<MainTabBean>(itemView) {

        override fun bindData(entity: MainTabBean) {
            if (entity.isSelected){
                selectIndex = adapterPosition;
                itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#53d983"))
                itemView.findViewById<TextView>(R.id.tvName).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

            }else{
                // INVISIBLE rather than GONE keeps the underline's space in the layout when it is
                // hidden.
                itemView.findViewById<View>(R.id.line).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#323232"))
                itemView.findViewById<TextView>(R.id.tvName).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

            }
            itemView.findViewById<TextView>(R.id.tvName).text = entity.name
        }
    }
}
