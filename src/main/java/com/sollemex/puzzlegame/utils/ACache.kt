package com.sollemex.puzzlegame.utils

import android.content.Context
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Strings kept in files under the app's cache directory, one file per key (the request URL), so
 * that a reply can be shown again when the server cannot be reached.
 */
class ACache private constructor(private val dir: File) {

    fun put(key: String, value: String?) {
        if (value == null) return
        file(key).writeText(value)
    }

    /**
     * Null when nothing was stored under the key.
     */
    fun getAsString(key: String): String? {
        val file = file(key)
        return if (file.exists()) file.readText() else null
    }

    private fun file(key: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(key.toByteArray())
        return File(dir, BigInteger(1, md5).toString(16))
    }

    companion object {
        @JvmStatic
        fun get(context: Context?): ACache {
            val dir = File(context!!.cacheDir, "ACache")
            dir.mkdirs()
            return ACache(dir)
        }
    }
}
