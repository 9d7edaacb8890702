/*
 * Holds shared helpers: a UUID that stays the same on a device, number formatting with digit
 * grouping, the app version lookup, and scale constants. None of them keeps state between calls.
 */
package com.sollemex.puzzlegame.utils

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.UUID
import kotlin.jvm.JvmStatic

object Utils {

    var FIRST_PAGE = 0
    val LOOPS = 1000
    val BIG_SCALE = 1.0f
    val SMALL_SCALE = 0.7f
    /**
     * Evaluates to 0.3f, the difference between the full scale and the reduced scale.
     */
    val DIFF_SCALE = BIG_SCALE - SMALL_SCALE

    @JvmStatic
    fun getUUID(context: Context): String {
        // Returned unchanged, and so empty, when ANDROID_ID is null or reading it throws.
        var uuid = ""
        try {
            val rawId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // nameUUIDFromBytes makes a name-based UUID from an MD5 hash, so the same ANDROID_ID
            // always gives the same UUID string.
            uuid = UUID.nameUUIDFromBytes(rawId!!.toByteArray(Charset.forName("utf8"))).toString()
        } catch (e: NullPointerException) {
            Log.e("LOGIN SDK ", "getUUID NullPointerException")
            e.printStackTrace()
        } catch (e: Exception) {
            Log.e("LOGIN SDK ", "getUUID Exception")
            e.printStackTrace()
        }
        return uuid
    }

    @JvmStatic
    fun getNumberMoney(string: String): String {
        var strFormat: String = string
        // Text that already contains a comma is returned as it is. Other text is parsed as a
        // Double, so text that is not a number throws NumberFormatException to the caller. For
        // example, "1234567" becomes "1,234,567" in a locale that groups with commas, and "1234.5"
        // becomes "1,234" because the pattern keeps no decimals and rounds half to even.
        if (!string.contains(",")) {
            val money = string.toDouble()
            val value = DecimalFormat("#,###,###")
            strFormat = value.format(money)
        }
        return strFormat
    }

    @JvmStatic
    fun getNumberMoney(i: Int): String {
        // Same grouping as the String overload, but with no parsing step; 1500 becomes "1,500".
        return DecimalFormat("#,###,###").format(i)
    }

    fun getAppVersion(context: Context): String {
        var result = ""
        try {
            // Looks up this app's own package; if the lookup fails, the result stays an empty
            // string.
            result = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    fun Loge(string: String) {
    }
}
