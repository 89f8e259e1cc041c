package com.vellalin.recycle.util

import androidx.recyclerview.widget.RecyclerView
import com.vellalin.recycle.base.BaseAdapter
import com.vellalin.recycle.base.BaseMutableAdapter
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.weight.CustomRefreshLayout

/**
 * Pages a list through a CustomRefreshLayout: pulling asks for page "1", load-more for the next
 * page. Data from a load-more is appended; any other data replaces the list. A page shorter than
 * the page size (20 unless set) ends load-more until the next replace.
 */
class RefreshHelper(
    private val refreshLayout: CustomRefreshLayout,
    private val listener: OnCustomRefreshListener
) : CustomRefreshLayout.Listener {
    private var pageSize = 20
    private var page = 1

    init {
        refreshLayout.listener = this
    }

    /**
     * This only affects the load-more check in setData.
     */
    fun setPageSize(size: Int) {
        pageSize = size
    }

    fun finishLoading() = refreshLayout.finishLoading()

    override fun onRefresh() = listener.onRefreshData("1")

    /**
     * page advances only in setData, so a load-more that never delivers data asks for the same
     * page again.
     */
    override fun onLoadMore() = listener.onRefreshData("${page + 1}")

    fun <T> setData(adapter: BaseAdapter<T>, list: List<T>?) = setData(adapter, adapter.dataList, list)

    fun <T> setData(adapter: BaseMutableAdapter<T>, list: List<T>?) = setData(adapter, adapter.dataList, list)

    private fun <T> setData(adapter: RecyclerView.Adapter<*>, data: MutableList<T>, list: List<T>?) {
        // Checked before finishLoading, which is the call that ends the load.
        if (refreshLayout.isLoadingMore) {
            page++
        } else {
            // Any result that is not a load-more resets paging, so the next load-more asks for
            // "2".
            page = 1
            data.clear()
        }
        list?.let { data.addAll(it) }
        adapter.notifyDataSetChanged()
        // Example: with pageSize 20, 20 items keep load-more on, while 19 items or a null list
        // turn it off.
        refreshLayout.loadMoreEnabled = (list?.size ?: 0) >= pageSize
        finishLoading()
    }
}
