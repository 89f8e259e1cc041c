/*
 * Java-callable wrapper that loads a possibly null URL into an ImageView through GlideApp.
 */
package com.vellalin.recycle.util

import android.content.Context
import android.widget.ImageView
import com.vellalin.recycle.application.GlideApp

object GlideUtils {

    @JvmStatic
    fun load(context: Context, url: String?, imageView: ImageView) {
        GlideApp.with(context).load(url).into(imageView)
    }
}
