/*
 * Shows a grid of up to three goods photos, where an entry with an empty url acts as the add tile.
 * Tapping that tile asks the Callback to pick as many photos as there are free slots. The delete
 * button removes a photo and appends a new UploadPhotoBean when fewer than three remain and no
 * empty-url entry exists. dataList is edited in place by both the holders and getItemCount.
 */
package com.vellalin.recycle.adapter

import android.view.View
import android.widget.ImageView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.util.load
import com.vellalin.recycle.weight.RoundImageView

class GoodsImageAdapter : BaseAdapter<UploadPhotoBean>() {

    var callback: Callback? = null

    override fun getViewHolder(view: View): BaseViewHolder<*> {
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        //最多只保留三项
        if (dataList.size>=4){
            dataList.removeAt(3)
        }
        return super.getItemCount()
    }

    override fun layoutId(): Int {
        return R.layout.item_add_goods_image
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<UploadPhotoBean>(itemView) {

        override fun bindData(bean: UploadPhotoBean) {
            if (bean.url.isEmpty()){
                itemView.findViewById<RoundImageView>(R.id.ivPhoto).load(R.drawable.bg_add_goods)
                itemView.findViewById<ImageView>(R.id.vDel).visibility = View.GONE
            }else{
                // When a local path is set, it is shown instead of the url.
                if (bean.path.isEmpty()){
                    itemView.findViewById<RoundImageView>(R.id.ivPhoto).load(bean.url)
                }else{
                    itemView.findViewById<RoundImageView>(R.id.ivPhoto).load(bean.path)
                }
                itemView.findViewById<ImageView>(R.id.vDel).visibility = View.VISIBLE
            }
            //点击添加图片
            itemView.findViewById<RoundImageView>(R.id.ivPhoto).setOnClickListener {
                if (bean.url.isEmpty()){
                    val maxSize = 3
                    // For example, one photo plus the add tile gives 3 - 2 = 1, and the tile adds
                    // 1, so two more can be picked; the tile alone gives 3.
                    var size = maxSize - dataList.size
                    if (dataList.find { it.url.isEmpty() }!=null){
                        size ++
                    }
                    callback?.onPickPhoto(size)
                }
            }
            //删除图片
            itemView.findViewById<ImageView>(R.id.vDel).setOnClickListener {
                if (itemCount>1){

                    dataList.removeAt(adapterPosition)
                    if (itemCount<3){
                        if (dataList.find { it.url.isEmpty() }==null){
                            dataList.add(UploadPhotoBean())
                        }
                    }
                    notifyDataSetChanged()
                }else{
                    bean.url = ""
                    it.visibility = View.GONE
                    itemView.findViewById<RoundImageView>(R.id.ivPhoto).load(R.drawable.bg_add_goods)
                }
            }
        }
    }

    /**
     * onPickPhoto receives the number of photos that may still be added, as computed in the
     * ivPhoto click handler.
     */
    interface Callback{
        /**
         * 添加图片
         */
        fun onPickPhoto(count: Int)
    }
}
