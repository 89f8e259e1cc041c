package com.vellalin.recycle.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View

/**
 * An apple on the orchard tree, drawn as a red disc filling the view.
 */
class AppleView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    var index = 0
        private set
    val position = Point()

    /**
     * Stores the slot index and the point only; it neither moves the view nor redraws it.
     */
    fun setPosition(index: Int, x: Int, y: Int) {
        this.index = index
        position.set(x, y)
    }

    override fun onDraw(canvas: Canvas) {
        // Radius is half the shorter side, so a view that is not square still draws a centred
        // circle.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
