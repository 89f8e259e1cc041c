/*
 * Wraps a RecyclerView around a StoreAdapter with a vertical LinearLayoutManager, so callers only
 * pass StoreBean lists and a StoreListener. Item clicks from the adapter are reduced to their
 * position and forwarded to the listener, if one has been set.
 */
package com.vellalin.recycle.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.adapter.StoreAdapter
import com.vellalin.recycle.bean.StoreBean
import com.vellalin.recycle.listener.OnItemClickListener

class StoreRecycleView : RecyclerView {

    private var storeListener: StoreListener? = null
    private lateinit var storeAdapter: StoreAdapter

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    /**
     * Every constructor sets up the adapter.
     */
    init {

        this.layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, scrolling is left to an enclosing scrolling parent.
        // setHasFixedSize tells RecyclerView that its own size does not depend on the adapter
        // contents.
        this.isNestedScrollingEnabled = false
        this.setHasFixedSize(true)

        storeAdapter = StoreAdapter()
        this.adapter = storeAdapter
        storeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                storeListener?.run {
                    onItemClick(position)
                }
            }
        })

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }


    fun setDataList(list: List<StoreBean>) {
        storeAdapter.setFinalDataList(list)
    }

    fun refresh() {
        // Signals a full data change, so every row rebinds from the adapter's current list.
        storeAdapter.notifyDataSetChanged()
    }

    fun setStoreListener(listener: StoreListener) {
        this.storeListener = listener
        // The listener is also handed to the adapter itself, besides being used by the item-click
        // forwarding set up in init.
        storeAdapter.setStoreListener(listener)
    }


    interface StoreListener {
        fun onItemClick(position: Int)
    }
}
