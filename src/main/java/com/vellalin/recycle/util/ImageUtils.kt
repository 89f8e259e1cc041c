package com.vellalin.recycle.util

import android.graphics.Bitmap
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * Writes the bitmap at full quality; false for a null bitmap or a failed write.
     */
    fun save(bitmap: Bitmap?, path: String, format: Bitmap.CompressFormat): Boolean {
        if (bitmap == null) return false
        return try {
            // use closes the stream even when compress throws. A bad path throws
            // FileNotFoundException, an IOException, so it returns false.
            FileOutputStream(path).use { bitmap.compress(format, 100, it) }
        } catch (e: IOException) {
            false
        }
    }
}
