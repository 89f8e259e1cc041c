/*
 * Empty AppGlideModule whose annotation lets Glide generate its app API.
 */
package com.vellalin.recycle.application

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule() {
}
