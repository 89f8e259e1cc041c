/*
 * Extension helpers for views, contexts and fragments: visibility toggles, a login check, toast
 * wrappers and Glide image loading. The image loaders share one piece of state, the view's
 * R.id.tag_image tag, which records the last source asked for and lets a repeat call for the same
 * source return early. URL loads attach a listener that clears the tag on failure. Resource loads
 * cancel any pending Glide request before setting the drawable directly. The avatar loader goes
 * one step further and renders the view's root into an icon for a map marker.
 */
package com.vellalin.recycle.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.vellalin.recycle.R
import com.vellalin.recycle.activity.LoginActivity
import com.vellalin.recycle.application.GlideApp
import com.vellalin.recycle.model.UserInfo

import java.io.File

/**
 * GONE also removes the view from layout, so neighbours move into its space.
 */
fun View.setVisibility(show: Boolean) {
    this.visibility = if (show) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

/**
 * INVISIBLE hides the view but keeps its space in the layout.
 */
fun View.setInvisible(show: Boolean) {
    this.visibility = if (show) {
        View.VISIBLE
    } else {
        View.INVISIBLE
    }
}

fun View.startActivity(intent: Intent) {
    context.startActivity(intent)
}

/**
 * Login state comes only from whether the UserInfo singleton's userId is empty. A non-null context
 * also opens LoginActivity when logged out; with null, the function only reports the state.
 */
fun isLogin(ctx: Context? = null): Boolean {
    if (UserInfo.getInstance().userId.isEmpty()) {
        if (ctx != null) {
            ctx.startActivity(LoginActivity.newIntent(ctx))
        }
        return false
    }
    return true
}

fun Fragment.toast(message: String) {
    ToastUtils.showToast(context, message)
}

fun Context.toast(message: String) {
    ToastUtils.showToast(this, message)
}

fun Context.toast(message: CharSequence) {
    ToastUtils.showToast(this, message.toString())
}

/**
 * Two-argument forms of the toasts above; a null context shows nothing. Here and below, @JvmName
 * keeps such a twin off its extension's JVM signature.
 */
@JvmName("toastIn")
fun toast(context: Context?, message: CharSequence?) {
    // A null message is passed through toString(), so the toast shows the text "null" rather than
    // nothing.
    context?.toast(message.toString())
}

fun toast(fragment: Fragment, message: CharSequence?) {
    fragment.toast(message.toString())
}

fun Context.debugToast(message: String) {
}

fun log(msg: String?) {
}

fun log(tag: String, msg: String?) {
}

@JvmName("logThis")
fun String?.log() = log(this)

/**
 * A null or blank url such as "" or "  " falls back to the resource; any other value goes to the
 * URL loader.
 */
fun ImageView.load(url: String?, resId: Int) {
    if (url.isNullOrBlank()) {
        load(resId)
    } else {
        load(url)
    }
}

fun ImageView.load(url: String?) {
    if (url.isNullOrBlank()) {
        return
    }
    // Returns early rather than starting a request for an activity that is already closing.
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    // Only a String tag equal to url counts as a repeat, so an Int tag left by a resource load
    // never blocks a URL.
    if (getTag(R.id.tag_image) is String && getTag(R.id.tag_image) == url) {
        return
    }
    // The tag is set before the request starts, so a repeat call made while the first is still
    // loading is already ignored; a failed load drops it, so the URL can be asked for again.
    setTag(R.id.tag_image, url)
    GlideApp.with(context).load(url).listener(untagOnFail()).into(this)
}

/** Drops the view's tag when the load of the tagged source fails. */
private fun ImageView.untagOnFail() = object : RequestListener<Drawable> {
    // Compares against model so that only a failure for the source still tagged clears it; a newer
    // URL's tag stays. Returning false lets Glide go on to its normal failure handling.
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        if (getTag(R.id.tag_image) == model) setTag(R.id.tag_image, null)
        return false
    }

    // Returning false leaves the setting of the image to the target.
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false
}

@JvmName("loadInto")
fun load(iv: ImageView, url: String?) = iv.load(url)

/**
 * Both helpers share one JVM name and differ only by parameter type.
 */
@JvmName("loadInto")
fun load(iv: ImageView, file: File) = iv.load(file)

fun ImageView.load(resId: Int) {
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    if (getTag(R.id.tag_image) is Int && getTag(R.id.tag_image) == resId) {
        return
    }
    setTag(R.id.tag_image, resId)
    // Clearing first keeps a still-running request for an earlier URL from overwriting this
    // resource when it completes.
    GlideApp.with(context).clear(this)
    this.setImageResource(resId)
}

fun ImageView.load(uri: Uri) {
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    if (getTag(R.id.tag_image) is Uri && getTag(R.id.tag_image) == uri) {
        return
    }
    setTag(R.id.tag_image, uri)
    GlideApp.with(context).load(uri).into(this)
}

fun ImageView.load(file: File) {
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    // The file is tagged by its path as a String, so load(url) with the same string as the path
    // counts as a repeat, and the reverse holds too.
    if (getTag(R.id.tag_image) is String && getTag(R.id.tag_image) == file.path) {
        return
    }
    setTag(R.id.tag_image, file.path)
    GlideApp.with(context).load(file).into(this)
}

fun ImageView.loadCircleImage(url: String?) {
    // Only null or empty is rejected here, so a blank string still reaches Glide.
    if (url.isNullOrEmpty()) {
        return
    }
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    // Shares the tag with the plain URL loader, so a circle load of a URL just loaded plainly is
    // skipped.
    if (getTag(R.id.tag_image) is String && getTag(R.id.tag_image) == url) {
        return
    }
    setTag(R.id.tag_image, url)
    GlideApp.with(context).load(url).circleCrop().listener(untagOnFail()).into(this)
}

fun ImageView.loadCircleImage(res: Int) {
    if (context is AppCompatActivity && (context as AppCompatActivity).isFinishing) {
        return
    }
    if (getTag(R.id.tag_image) is Int && getTag(R.id.tag_image) == res) {
        return
    }
    setTag(R.id.tag_image, res)
    GlideApp.with(context).clear(this)
    this.setImageResource(res)
}

/**
 * Has no finishing or repeat check, so each call starts a new request. A null marker just leaves
 * the image in the view.
 */
fun ImageView.loadAvatarImageToMarker(url: String?, marker: Marker?) {
    if (url.isNullOrBlank()) {
        GlideApp.with(context)
                .load(R.mipmap.ic_launcher_round)
                .apply(RequestOptions().circleCrop())
                .into(object : DrawableImageViewTarget(this) {
                    override fun setResource(resource: Drawable?) {
                        super.setResource(resource)
                        // rootView is rendered, so the marker shows the whole layout that holds
                        // this image, not the image alone.
                        marker?.setIcon(BitmapDescriptorFactory.fromView(view.rootView))
                    }
                })
    } else {
        // asBitmap makes the target receive a Bitmap, matching BitmapImageViewTarget.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions().circleCrop())
                .into(object : BitmapImageViewTarget(this) {
                    override fun setResource(resource: Bitmap?) {
                        super.setResource(resource)
                        marker?.let {
                            it.setIcon(BitmapDescriptorFactory.fromView(view.rootView))
                        }
                    }
                })
    }
}

@JvmName("loadAvatarInto")
fun loadAvatarImageToMarker(iv: ImageView, url: String?, marker: Marker?) = iv.loadAvatarImageToMarker(url, marker)
