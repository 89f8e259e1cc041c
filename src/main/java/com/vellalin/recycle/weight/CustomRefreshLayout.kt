/*
 * Turns the first child, a RecyclerView, into a list with pull-to-refresh and load-more. Touch
 * interception catches a downward drag while the list is at its top and passes the rest of the
 * gesture to onTouchEvent, which moves the content by half the finger's travel. A scroll listener
 * asks for more when a downward scroll reaches the end. The refreshing and isLoadingMore flags
 * keep the two requests apart, and both stay set until the owner calls finishLoading().
 */
package com.vellalin.recycle.weight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps one RecyclerView: pulling it down from the top past 64dp asks for a refresh, scrolling it
 * to its end asks for more. Both stay busy until finishLoading().
 */
class CustomRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Listener {
        fun onRefresh()
        fun onLoadMore()
    }

    var listener: Listener? = null
    var loadMoreEnabled = true
    var isLoadingMore = false
        private set
    private var refreshing = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Refresh threshold in pixels. The content moves half the finger's travel, so at density 3
     * this is 192px and the finger must pull more than 384px.
     */
    private val trigger = 64 * resources.displayMetrics.density
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private lateinit var content: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        // a <fragment> tag finishes its fragment's root view a second time
        if (::content.isInitialized) return
        content = getChildAt(0)
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        (content as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to scrolling toward the end, and isLoadingMore stays true
                // until finishLoading(), so reaching the end asks only once.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && loadMoreEnabled && !isLoadingMore && !refreshing) {
                    isLoadingMore = true
                    listener?.onLoadMore()
                }
            }
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        // Takes over a downward drag past the touch slop, and only while the list is at its top.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && !refreshing && !isLoadingMore &&
                ev.y - downY > touchSlop && !content.canScrollVertically(-1)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (refreshing) return true
        val pull = (ev.y - downY).coerceAtLeast(0f) / 2
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> content.translationY = pull
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pull > trigger) {
                refreshing = true
                content.translationY = trigger
                progress.visibility = View.VISIBLE
                listener?.onRefresh()
            } else {
                content.translationY = 0f
            }
        }
        return true
    }

    fun finishLoading() {
        refreshing = false
        isLoadingMore = false
        progress.visibility = View.GONE
        content.translationY = 0f
    }
}
