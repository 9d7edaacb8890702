/*
 * Checks the version gate of SplashActivity against a version.json written by version(). A newer
 * current_version with priority set stops MainActivity from starting and shows an update dialog
 * that cannot be cancelled. An equal, older or non-priority version goes straight on to
 * MainActivity. The blocking reply is kept, so a later empty reply from the server still blocks.
 */
package com.sollemex.puzzlegame

import android.app.AlertDialog
import android.content.DialogInterface
import com.sollemex.puzzlegame.ui.MainActivity
import com.sollemex.puzzlegame.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class StartTest : AppTest() {
    private fun version(current: Double, priority: Boolean) {
        server.files["version.json"] = """{"Status": "True", "Version": [{"current_version": $current,
            "priority": $priority, "message_alert_update_version": "Update now", "link": "{base}app"}]}"""
    }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun sameVersionOpensMainEvenWithPriority() {
        // 1.0 matches the version the settings page shows, so priority alone does not block.
        version(1.0, true)
        splash()
        follow(MainActivity::class.java)
    }

    @Test
    fun newerPriorityVersionBlocksEvenFromTheCache() {
        version(1.5, true)
        splash()
        assertNull(nextStarted())
        // The server now answers nothing: the cached reply still asks for the update.
        server.files["version.json"] = ""
        val activity = splash()
        assertNull(nextStarted())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable)
        // The update button finishes the splash and opens the link with a VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals("android.intent.action.VIEW", nextStarted()!!.action)
    }

    @Test
    fun olderOrNonPriorityVersionGoesOn() {
        // 0.9 is older than the app, so priority has no effect.
        version(0.9, true)
        splash()
        follow(MainActivity::class.java)
        // A far newer version without priority does not block either.
        version(2.0, false)
        splash()
        follow(MainActivity::class.java)
    }
}
