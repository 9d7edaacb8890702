/*
 * A Glide bitmap transformation that hands the circle crop to TransformationUtils and identifies
 * itself by a fixed ID string. As a result, every instance gives the same disk cache key, equals
 * any other instance and hashes alike, so Glide reuses results across them.
 */
package com.sollemex.puzzlegame.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops a picture to a circle.
 */
class GlideCircleTransform(context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is GlideCircleTransform

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.sollemex.puzzlegame.utils.GlideCircleTransform"
    }
}
