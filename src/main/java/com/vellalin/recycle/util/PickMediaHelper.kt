/*
 * Wraps a PictureSelector bound to one activity or fragment and launches preset image or video
 * pickers. Each method chains its options onto the selector and ends with forResult, so the picked
 * media returns through the result callback of the host passed to with(). All pickers load
 * thumbnails through the shared Glide engine. A helper can launch any number of pickers, since no
 * state changes after construction.
 */
package com.vellalin.recycle.util

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Built only through with(); every picker reports back with request code
 * PictureConfig.CHOOSE_REQUEST (188), so callers must check that code in their result handler.
 */
class PickMediaHelper {

    /**
     * Set once by whichever private constructor with() chose.
     */
    private var pictureSelector: PictureSelector

    private constructor(activity: Activity) {
        pictureSelector = PictureSelector.create(activity)
    }

    private constructor(fragment: Fragment) {
        pictureSelector = PictureSelector.create(fragment)
    }

    /**
     * Takes a single photo. Crop is on by default at 1:1, and ratioX and ratioY only shape the
     * crop when isCrop is true.
     */
    fun takePicture(isCrop: Boolean = true, ratioX: Int = 1, ratioY: Int = 1) {
        pictureSelector.openCamera(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(true)
                .enableCrop(isCrop)
                .withAspectRatio(ratioX, ratioY)
                .rotateEnabled(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * num caps how many images may be chosen, 1 by default. isCamera adds a camera entry inside
     * the gallery.
     */
    fun pickPicture(
            num: Int = 1,
            isCamera: Boolean = false,
            isCrop: Boolean = true,
            ratioX: Int = 1,
            ratioY: Int = 1
    ) {
        pictureSelector.openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isCamera(isCamera)
                .isWeChatStyle(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                .maxSelectNum(num)
                .isZoomAnim(false)
                .enableCrop(isCrop)
                .withAspectRatio(ratioX, ratioY)
                .rotateEnabled(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Records a video of at most 30 seconds.
     */
    fun getVideo() {
        pictureSelector.openCamera(PictureMimeType.ofVideo())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .recordVideoSecond(30)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The gallery is limited to videos between 5 and 30 seconds long.
     */
    fun pickVideo(isCamera: Boolean = false) {
        pictureSelector.openGallery(PictureMimeType.ofVideo())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isCamera(isCamera)
                .isWeChatStyle(true)
                .videoMinSecond(5)
                .videoMaxSecond(30)
                .isZoomAnim(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    companion object {
        /**
         * Not used by any picker below, which all pass PictureConfig.CHOOSE_REQUEST.
         */
        private const val REQUEST_CODE_CAPTURE = 24

        /**
         * The activity given here is the one whose result handler receives the picks.
         */
        fun with(activity: Activity): PickMediaHelper {
            return PickMediaHelper(activity)
        }

        fun with(fragment: Fragment): PickMediaHelper {
            return PickMediaHelper(fragment)
        }
    }

}
