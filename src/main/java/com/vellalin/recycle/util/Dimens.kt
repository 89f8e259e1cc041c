package com.vellalin.recycle.util

import android.content.res.Resources

object Dimens {

    /**
     * Uses the system display density, since callers pass no context.
     */
    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
