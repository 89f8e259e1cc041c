/*
 * Shows one row per spec group, each with a flexbox of selectable option chips. Clicking a chip
 * toggles it and keeps the group's index on the bean in step. It also writes the chosen option id
 * into selectedList at the row's position and passes the whole list to listener.
 */
package com.vellalin.recycle.adapter

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.SpecDetailsBean
import com.vellalin.recycle.util.Dimens
import com.google.android.flexbox.FlexboxLayout
import kotlinx.android.synthetic.main.item_spec.view.*

class SpecAdapter : BaseAdapter<SpecDetailsBean>() {
    // One entry per spec group; "-1" means nothing selected in that group
    val selectedList: MutableList<String> by lazy {
        // Sized by itemCount on first access, so it must not be read before the adapter holds its
        // data; later changes in size do not resize it.
        mutableListOf<String>().apply {
            (0 until itemCount).forEach { _ ->
                add("-1")
            }
        }
    }

    var listener: SpecSelectListener? = null

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_spec
    }

    inner class Holder(itemView: View) : BaseViewHolder<SpecDetailsBean>(itemView) {

        override fun bindData(bean: SpecDetailsBean) {
            itemView.tvSpecName.text = bean.key_name
            // Clears the chips left over from the group this recycled row showed before.
            itemView.flexbox.removeAllViews()
            bean.specList.forEachIndexed { i, spec ->
                TextView(itemView.context).apply {
                    setBackgroundResource(R.drawable.bg_flexbox_spec)
                    text = spec.value_name
                    // The option id kept here is what gets stored in selectedList when the chip is
                    // selected.
                    tag = spec.id
                    // A rebound row shows the option this group keeps chosen.
                    isSelected = bean.index == i
                    textSize = 14f
                    minWidth = Dimens.dip2px(60f)
                    minHeight = Dimens.dip2px(30f)
                    gravity = Gravity.CENTER
                    setPadding(
                            Dimens.dip2px(11f),
                            Dimens.dip2px(8f),
                            Dimens.dip2px(11f),
                            Dimens.dip2px(8f)
                    )
                    setTextColor(itemView.context.resources.getColorStateList(R.color.black_white_selector))
                    // Added before layoutParams is read, since the flexbox supplies its own params
                    // only on addView.
                    itemView.flexbox.addView(this)
                    (layoutParams as? FlexboxLayout.LayoutParams)?.apply {
                        setMargins(0, 0, Dimens.dip2px(15f), Dimens.dip2px(10f))
                    }
                    setOnClickListener {
                        if (bean.index == i) {
                            it.isSelected = false
                            bean.index = -1
                            selectedList[adapterPosition] = "-1"
                        } else {
                            // getChildAt relies on the chips being added in specList order, so a
                            // child's index equals its option index.
                            if (bean.index > -1) {
                                itemView.flexbox.getChildAt(bean.index).isSelected = false
                            }
                            it.isSelected = true
                            bean.index = i
                            // Picking the chip with id 7 in the second group turns ["-1","-1"]
                            // into ["-1","7"].
                            selectedList[adapterPosition] = it.tag.toString()
                        }
                        // Called after both selecting and deselecting.
                        listener?.onSpecSelected(selectedList)
                    }
                }
            }
        }
    }

    interface SpecSelectListener {
        fun onSpecSelected(list: List<String>)
    }
}
