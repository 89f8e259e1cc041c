package com.vellalin.recycle.other

import android.content.Context
import android.widget.ImageView
import com.vellalin.recycle.bean.BannerBean
import com.vellalin.recycle.util.load
import com.youth.banner.loader.ImageLoader

/**
 * Banner pages: a BannerBean.DataBean shows its pictureUrl, anything else (an image URL string)
 * shows itself.
 */
class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // A null path reaches Glide as a null model, which Glide treats as a failed load.
        imageView.load(if (path is BannerBean.DataBean) path.pictureUrl else path?.toString())
    }
}
