/*
 * Lists news entries: each item_news row shows the title, the first label, the creation date and
 * the cover image of its NewsListBean.DataBean.
 */
package com.vellalin.recycle.adapter

import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.NewsListBean
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.setVisibility
import kotlinx.android.synthetic.main.item_news.view.*

class NewsAdapter : BaseAdapter<NewsListBean.DataBean>() {
    override fun getViewHolder(view: View): BaseViewHolder<*> {
        return ViewHolder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_news
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<NewsListBean.DataBean>(itemView) {
        override fun bindData(bean: NewsListBean.DataBean) {
            // Only the top row passes false; an adapterPosition of -1 (no position) also gives
            // false.
            itemView.line.setVisibility(adapterPosition > 0)
            itemView.title.text = bean.newsTitle
            // Shows only the first comma-separated label: "a,b" gives "a", and a label without
            // commas is shown whole.
            itemView.classification.text = bean.label.split(",")[0]
            itemView.time.text = bean.createDate
            itemView.image.load(bean.coverPhoto)
        }
    }
}
