package com.vellalin.recycle.util

import android.os.Environment
import java.io.File

object FileUtils {

    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    /**
     * True when the directory exists or was created; false when a file is in the way.
     */
    fun createOrExistsDir(path: String): Boolean = File(path).let { if (it.exists()) it.isDirectory else it.mkdirs() }
}
