/*
 * Tests the settings page of IndexActivity, GuideImageActivity and the push service. The settings
 * page toggles the about text and shows the notice list. It also starts share and rate intents
 * built from the package name, and flips prefs.push. The push service shows a notification from a
 * message's data or body only while prefs.push is true, and sends a new token to the server under
 * the device id.
 */
package com.sollemex.puzzlegame

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.google.firebase.messaging.RemoteMessage
import com.sollemex.puzzlegame.notification.MyFirebaseMessagingService
import com.sollemex.puzzlegame.ui.GuideImageActivity
import com.sollemex.puzzlegame.ui.IndexActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppTest() {
    @Test
    fun settingsToggleShareRateAndSaveThePushSwitch() {
        val settings = index(IndexActivity.PAGE_SETTING)
        assertEquals("Version 1.0", settings.text(R.id.mTvVersion))
        settings.click(R.id.mTvAbout)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.mTvAboutDes)!!.visibility)
        // A second click on About hides the text again.
        settings.click(R.id.mTvAbout)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.mTvAboutDes)!!.visibility)
        settings.click(R.id.mTvPublish)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.listViewNotice)!!.visibility)

        settings.click(R.id.mTvShare)
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text ends with the store id query for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.sollemex.puzzlegame"))
        settings.click(R.id.mTvRate)
        // Rate opens the store page of the app's own package directly.
        assertEquals("https://play.google.com/store/apps/details?id=com.sollemex.puzzlegame", nextStarted()!!.dataString)

        assertTrue(prefs.push)
        settings.click(R.id.switchPush)
        assertFalse(prefs.push)
    }

    @Test
    fun guideShowsThePictureOfItsGameAndCloses() {
        // guide_type picks the picture; "shadow" gives guide_pic_shadow, just as the home guide
        // sends "quiz".
        val intent = Intent(app, GuideImageActivity::class.java).putExtra("guide_type", "shadow")
        val guide = Robolectric.buildActivity(GuideImageActivity::class.java, intent).setup().get()
        val image = guide.findViewById<ImageView>(R.id.image)!!
        assertEquals(R.mipmap.guide_pic_shadow, shadowOf(image.drawable).createdFromResId)
        guide.click(R.id.btnClose)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun pushShowsMessagesWhileOnAndRegistersNewTokens() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A message whose data has msg shows that text as the content.
        service.onMessageReceived(RemoteMessage(mapOf("msg" to "Bob won against you"), null))
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("Bob won against you", shadowOf(notifications.allNotifications[0]).contentText)
        // With no msg in its data, the message body is used and a notification still appears.
        service.onMessageReceived(RemoteMessage(emptyMap(), "From the body"))
        assertEquals(2, notifications.allNotifications.size)

        prefs.push = false
        // With push off, messages are dropped and the count stays at 2.
        service.onMessageReceived(RemoteMessage(mapOf("msg" to "Quiet"), null))
        assertEquals(2, notifications.allNotifications.size)

        service.onNewToken("new-token")
        // onNewToken passes the token to the server, keyed by this device id, the same record
        // MainActivity fills at start.
        assertEquals("new-token", server.registrations[deviceId])
    }
}
