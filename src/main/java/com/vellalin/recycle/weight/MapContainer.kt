package com.vellalin.recycle.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Hosts the map; while a finger is on it the surrounding scroll view does not take the gesture.
 */
class MapContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var scrollView: ViewGroup? = null

    fun setScrollView(scrollView: ViewGroup) {
        this.scrollView = scrollView
    }

    /**
     * Nothing is blocked until setScrollView is called.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Asked on down and on every move so the scroll view never takes over mid-gesture.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> scrollView?.requestDisallowInterceptTouchEvent(true)
            // Cleared on up or cancel so the scroll view scrolls normally on the next gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollView?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
