/*
 * A dialog that shows download progress as a 0–100 bar and a percent label, which setProgress
 * updates together.
 */
package com.vellalin.recycle.weight

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Download progress: a horizontal bar with the percent below it.
 */
class DownLoadDialog(context: Context) : Dialog(context) {
    /**
     * With max = 100 callers pass a percent directly; the label shows the number as given even
     * where the bar clamps it.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val tvPercent = TextView(context).apply { text = "0%" }

    init {
        setTitle("正在下载")
        // 16dp in pixels.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(bar)
            addView(tvPercent)
        })
    }

    fun setProgress(progress: Int) {
        bar.progress = progress
        tvPercent.text = "$progress%"
    }
}
