/*
 * Sets Glide's disk cache to app-internal cache storage, capped at 100 * 1024 * 1024 bytes, which
 * is 100 MiB.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.AppGlideModule

class MyGlideApp : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024))
    }

}
