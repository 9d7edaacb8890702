/*
 * Receives push messages, shows them as notifications that open SplashActivity, and registers new
 * push tokens with the app's server. onCreate prepares the preferences and device id that
 * onMessageReceived relies on. onMessageReceived takes the text from the data field "msg" or from
 * the notification body, and passes it to showNotification only when the push preference is on.
 * onNewToken hands the token and device UUID to the companion function, which sends a blocking
 * HTTP GET and reads a JSON status from the reply.
 */
package com.sollemex.puzzlegame.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.ui.SplashActivity
import com.sollemex.puzzlegame.utils.AppPreferences
import com.sollemex.puzzlegame.utils.Utils

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseMsgService"
    /**
     * The service is itself a Context, so mContext is simply this instance.
     */
    internal var mContext: Context = this
    var appPreferences: AppPreferences? = null
    var strDeviceId = ""

    override fun onCreate() {
        super.onCreate()
        strDeviceId = Utils.getUUID(this)
        appPreferences = AppPreferences(mContext)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "Messaging : " + remoteMessage.data)
        // The data field "msg" wins. If it is missing or empty, the notification body is used. If
        // both are absent, nothing is shown.
        var mNotif = remoteMessage.data["msg"]
        if (mNotif == null || mNotif == "") {
            mNotif = remoteMessage.notification?.body
        }
        // appPreferences is set in onCreate, which runs before any message callback, so the
        // non-null assertion holds here.
        if (appPreferences!!.push && mNotif != null) {
            showNotification(mNotif)
        }
    }

    private fun showNotification(message: String) {
        val time = System.currentTimeMillis()
        val CHANNEL_ID = "channel-puzzlegame"
        val title = getString(R.string.app_name)
        val bitmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 on, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "PuzzleGame", NotificationManager.IMPORTANCE_HIGH))
        }

        // Create an Intent for the activity you want to start
        val resultIntent = Intent(this, SplashActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, a SplashActivity already on top of the stack is reused
        // instead of stacked again.
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The request code is the current time cut to an Int, so messages in different
        // milliseconds get separate PendingIntents.
        val resultPendingIntent = PendingIntent.getActivity(this, time.toInt(), resultIntent, 0)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setContentIntent(resultPendingIntent) // Set the intent that will fire when the user taps the notification
                .setLargeIcon(bitmap)
                .setGroup("com.sollemex.puzzlegame")
                .setColor(Color.argb(255, 64, 151, 255))
        val notification = builder.build()
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // Using the same time-based id means each message adds a new notification instead of
        // replacing the last one.
        notificationManager.notify(time.toInt(), notification)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token, Utils.getUUID(mContext))
    }

    companion object {

        fun sendRegistrationToServer(token: String, strDeviceId: String) {
            // An empty device id skips registration entirely.
            if (strDeviceId != "") {

                val client = OkHttpClient()
                val url = Url.regisPush + "ui=register" + "&machineIMEI=" + strDeviceId + "&regId=" + token + "&checked=TEtWL01iU3ovQmtWdEZYd3R4OW1TZz09"
                val request = Request.Builder()
                        .url(url)
                        .build()

                try {
                    // execute() blocks the calling thread, and use closes the response afterwards.
                    client.newCall(request).execute().use { response ->
                        val body = response.body()

                        val strStatus = body?.string()

                        // A non-empty body is parsed as JSON, and only a "Status" of "True" is
                        // logged. Network and parsing exceptions fall to the catch below.
                        if (strStatus != "") {
                            val objectJSONObject = JSONObject(strStatus)

                            val status = objectJSONObject.getString("Status")

                            if (status == "True") {
                                Log.e("RegistrationToServer", "FireBaseMessage : $status")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // registration failures are ignored
                }
            }
        }
    }
}
