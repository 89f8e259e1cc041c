/*
 * Binds referrer entries into item_referrer rows, loading the avatar from headImg and showing the
 * name and an ID line; the two overrides give the base adapter its Holder factory and row layout.
 */
package com.vellalin.recycle.adapter

import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseViewHolder
import com.vellalin.recycle.bean.ReferrerBean
import com.vellalin.recycle.util.load
import kotlinx.android.synthetic.main.item_referrer.view.*

class ReferrerAdapter : BaseAdapter<ReferrerBean.Referrer>() {

    override fun getViewHolder(view: View): Holder {
        return Holder(view)
    }

    override fun layoutId(): Int {
        return R.layout.item_referrer
    }

    inner class Holder(itemView: View) : BaseViewHolder<ReferrerBean.Referrer>(itemView) {

        override fun bindData(referrer: ReferrerBean.Referrer) {
            itemView.ivAvatar.load(referrer.headImg)
            itemView.tvName.text = referrer.name
            // An id of 123 gives "ID：123" with a full-width colon.
            itemView.tvIdentifier.text = String.format("ID：%s", referrer.id)
        }
    }
}
