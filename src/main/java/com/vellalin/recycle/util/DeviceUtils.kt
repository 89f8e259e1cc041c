/*
 * Screen, unit and clipboard helpers.
 */
package com.vellalin.recycle.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DeviceUtils {

    /**
     * Without a context the system display is measured.
     */
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    /**
     * Converts dp using the context's display density. For example, 16 dp at density 2.0 gives
     * 32.0 px, with no rounding.
     */
    fun dpToPixel(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun copyTextToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current clipboard content; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
