/*
 * Asks a server for the latest app version and tells a listener whether the user may go on.
 * isCheck fetches the version JSON synchronously and caches a non-empty reply through ACache under
 * the request URL. On an empty reply it falls back to that cache, then compares the installed
 * version with the server's. Only an older install with a priority flag calls onFailed and shows a
 * dialog that sends the user to the Play Store. Every other outcome, errors included, calls
 * onSuccess, so the listener must be set before isCheck runs.
 */
package com.sollemex.puzzlegame

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ContextThemeWrapper

import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.utils.ACache
import com.sollemex.puzzlegame.utils.Utils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class CheckServer(val context: Activity) {

    private var callVersionListener: CallVersionListener? = null

    fun setCallListener(callListener: CallVersionListener){
        callVersionListener = callListener
    }

    fun isCheck() {
        // The installed version name is read as a number, e.g. "1.5" becomes 1.5; a name that does
        // not parse throws here, outside the try, so the exception reaches the caller rather than
        // the listener.
        val currentVersion = Utils.getAppVersion(context).toDouble()
        val client: OkHttpClient = OkHttpClient().newBuilder()
            .readTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build()
        val request: Request = Request.Builder()
            .url(Url.version)
            .build()
        try {
            // execute() is synchronous and blocks the calling thread for up to the five-second
            // timeouts; use closes the response when the block ends.
            client.newCall(request).execute().use { response ->
                val strResponse: String? = response.body()?.string()
                Utils.Loge("url : $strResponse")
                val c = ACache.get(App.instanceContext)
                // fall back to the cached response when the server returns nothing
                val out = if (strResponse != "") {
                    c.put(Url.version, strResponse)
                    strResponse
                } else {
                    val out = c.getAsString(Url.version)
                    if (out != null && out != "") {
                        out
                    } else {
                        ""
                    }
                }
                // An empty string means neither the server nor the cache had data, so the check
                // passes.
                if (out != "") {
                    val reader = JSONObject(out!!)
                    // Only the exact string "True" counts; any other Status value lets the user
                    // through.
                    val status = reader.getString("Status")
                    if (status == "True") {
                        val item = reader.getJSONArray("Version").getJSONObject(0)
                        val newVersion =
                            item.getDouble("current_version")
                        val priority = item.getBoolean("priority")
                        val message = item.getString("message_alert_update_version")
                        var link = item.getString("link")
                        // Same or newer passes: current 1.6 or 1.5 against server 1.5 goes on;
                        // only an older installed version reaches the priority check.
                        if (currentVersion >= newVersion) {
                            callVersionListener?.onSuccess()
                        } else {
                            // With priority set, onFailed is called before the dialog is shown;
                            // without it an older install still passes.
                            if (priority) {
                                callVersionListener?.onFailed()
                                alertDialogActive(message, link)
                            } else {
                                callVersionListener?.onSuccess()
                            }
                        }
                    } else {
                        callVersionListener?.onSuccess()
                    }
                } else {
                    callVersionListener?.onSuccess()
                }
            }
        } catch (e: Exception) {
            callVersionListener?.onSuccess()
        }
    }

    interface CallVersionListener {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Shows a non-cancelable dialog with the server's message; its only button opens the store
     * page for this package, then finishes the activity. If building or showing the dialog throws,
     * nothing is shown.
     */
    private fun alertDialogActive(message: String, link: String) {
        try {
            val mAlertDialog =
                AlertDialog.Builder(
                    ContextThemeWrapper(
                        context,
                        R.style.AppTheme
                    )
                )
            mAlertDialog.setMessage(message)
            mAlertDialog.setPositiveButton("OK") { dialogInterface, i ->
                try {
                    // With the Play Store app present, the market URI goes straight to its handler
                    // activity; otherwise the web store page is opened.
                    if (appInstalledOrNot(
                            context, "com.android.vending"
                        )
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("market://details?id=" + context.packageName)
                        intent.setClassName(
                            "com.android.vending",
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                        )
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + context.packageName
                        )
                        context.startActivity(intent)
                    }
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(link)
                        )
                    )
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after either branch, so the activity closes whenever OK is pressed.
                context.finish()
            }
            mAlertDialog.setCancelable(false)
            mAlertDialog.create()
            mAlertDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Asks PackageManager for the package's info; NameNotFoundException means it is not installed.
     */
    private fun appInstalledOrNot(mContext: Context, packageName: String): Boolean {
        val pm = mContext.packageManager
        var appInstalled = false
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            appInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            appInstalled = false
        }
        return appInstalled
    }
}
