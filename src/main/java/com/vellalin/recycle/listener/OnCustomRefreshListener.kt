package com.vellalin.recycle.listener

/**
 * Asked for a page of data: "1" on pull-to-refresh, the next page number on load-more.
 */
interface OnCustomRefreshListener {
    /**
     * page is a decimal string, so parse it before doing arithmetic.
     */
    fun onRefreshData(page: String)
}
