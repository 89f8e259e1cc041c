package com.vellalin.recycle.util

import android.app.Activity

/**
 * Gallery pickers without cropping; results come back to the activity with request code 188
 * (PictureConfig.CHOOSE_REQUEST), read through PictureSelector.obtainMultipleResult.
 */
class ImagePickHelper private constructor(private val activity: Activity) {

    fun pickSinglePicture() {
        PickMediaHelper.with(activity).pickPicture(isCrop = false)
    }

    fun pickMulPicture(max: Int) {
        // max caps how many pictures can be selected.
        PickMediaHelper.with(activity).pickPicture(max, isCrop = false)
    }

    companion object {
        /**
         * Makes a new helper on every call; it keeps only the activity.
         */
        fun with(activity: Activity): ImagePickHelper = ImagePickHelper(activity)
    }
}
