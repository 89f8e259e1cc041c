package com.vellalin.recycle.weight

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Places each child added after setChildPosition at that (x, y) in px from the top left.
 */
class AppleContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var next: Point? = null

    fun setChildPosition(x: Int, y: Int) {
        next = Point(x, y)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // The cast requires FrameLayout.LayoutParams on the child.
        next?.let { (child.layoutParams as LayoutParams).setMargins(it.x, it.y, 0, 0) }
        // Cleared so that each position applies to exactly one child.
        next = null
    }
}
