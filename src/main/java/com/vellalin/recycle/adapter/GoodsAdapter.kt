/*
 * Drives a list of goods-entry rows, each editing one AddGoodsBean in place. The name and weight
 * fields write straight into the bound bean as the user types, and a nested three-column photo
 * grid shows the bean's imageList. A row whose type is "foot" hides the form and shows only the
 * add button. Every user action goes out through callback with the row's current adapter position,
 * so the host handles type choice, adding rows and photo picking.
 */
package com.vellalin.recycle.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.AddGoodsBean
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.util.setVisibility

/**
 * Goods editor rows: type, name, weight and up to three photos. The trailing "foot" entry shows
 * only the add-goods button.
 */
class GoodsAdapter : BaseAdapter<AddGoodsBean>() {

    var callback: Callback? = null

    override fun layoutId() = R.layout.item_add_goods

    override fun getViewHolder(view: View): BaseViewHolder<*> = ViewHolder(view)

    inner class ViewHolder(itemView: View) : BaseViewHolder<AddGoodsBean>(itemView) {
        // The row's current entry; the text watchers write into it.
        private var bean = AddGoodsBean()
        private val etName = bindView<EditText>(R.id.etName)
        private val etWeight = bindView<EditText>(R.id.etWeight)
        private val imageAdapter = GoodsImageAdapter()

        init {
            etName.onText { bean.name = it }
            etWeight.onText { bean.weight = it }
            // adapterPosition is read at tap time, so the host gets the row's present index even
            // after rows above it have changed.
            bindView<View>(R.id.tvType).setOnClickListener { callback?.chooseType(adapterPosition) }
            bindView<View>(R.id.vAddGoods).setOnClickListener {
                callback?.clearFocus()
                callback?.addGoods()
            }
            bindView<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = GridLayoutManager(itemView.context, 3)
                adapter = imageAdapter
            }
            imageAdapter.callback = object : GoodsImageAdapter.Callback {
                // count comes from the photo grid and is passed on unchanged as the maximum number
                // of pictures to pick.
                override fun onPickPhoto(count: Int) {
                    callback?.clearFocus()
                    callback?.onPickPhoto(adapterPosition, count)
                }
            }
        }

        override fun bindData(data: AddGoodsBean) {
            // Must come before the setText calls below. They fire the watchers, which would
            // otherwise write this row's text into the bean bound before it.
            bean = data
            val foot = data.type == "foot"
            bindView<View>(R.id.layoutGoods).setVisibility(!foot)
            bindView<View>(R.id.vAddGoods).setVisibility(foot)
            if (foot) return
            bindView<TextView>(R.id.tvType).text = data.type
            etName.setText(data.name)
            etWeight.setText(data.weight)
            // The last photo slot is the add placeholder while fewer than three photos exist.
            if (data.imageList.size < 3 && data.imageList.none { it.url.isEmpty() }) {
                data.imageList.add(UploadPhotoBean())
            }
            imageAdapter.finalDataList = data.imageList
        }
    }

    private fun EditText.onText(set: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = set(s.toString())
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    interface Callback {
        fun onEdit(view: View)
        fun clearFocus()
        fun addGoods()
        fun onPickPhoto(position: Int, maxSelectNum: Int)
        fun chooseType(position: Int)
    }
}
