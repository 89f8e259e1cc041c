/*
 * Supplies PictureSelector with image loading through the app's GlideApp. One shared instance
 * comes from createGlideEngine, and each load method picks a Glide request according to where the
 * picture is shown.
 */
package com.vellalin.recycle.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.vellalin.recycle.application.GlideApp

/**
 * PictureSelector's image loading through Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).load(url).into(imageView)
    }

    /**
     * Previews every picture, long ones too, in the plain image view.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Hides the long-image view and shows the plain one, so tall pictures are scaled in
        // imageView like any other picture.
        longImageView?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        loadImage(context, url, imageView)
    }

    /**
     * Folder covers and grid thumbnails are center-cropped so each one fills its cell, while full
     * previews load uncropped.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        private val instance = GlideEngine()

        fun createGlideEngine(): GlideEngine = instance
    }
}
