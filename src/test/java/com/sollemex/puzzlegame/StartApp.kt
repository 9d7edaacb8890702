/*
 * Runs the app once under Robolectric against the shared game server and prints the visible view
 * tree of the main screen. The run goes from the launcher intent through SplashActivity into
 * MainActivity. The device id is set before the splash is built, so the app reads a fixed
 * ANDROID_ID. The intent SplashActivity starts is passed on to MainActivity unchanged.
 */
package com.sollemex.puzzlegame

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollemex.puzzlegame.ui.MainActivity
import com.sollemex.puzzlegame.ui.SplashActivity
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as a phone would, against the game server stand-in, and prints the main screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = GameServer.shared()
        println("Game server stand-in at ${server.url()}")
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start-app-device")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Robolectric does not launch started activities, so the intent the splash started is read
        // back and built by hand.
        val next = shadowOf(splash).nextStartedActivity
        println("SplashActivity checked the version and started ${next.component?.className}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Home shows its game carousel 300 ms after the menu arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        println("MainActivity shows:")
        print(main.window.decorView, "  ")
    }

    private fun print(view: View, indent: String) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without an id have View.NO_ID, which is -1, so only positive ids are looked up by
        // name.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView && view.text.isNotEmpty()) " \"${view.text}\"" else ""
        // Only views with an id or text print a line, such as TextView mTvWin "4", but children of
        // every visible group are still visited one indent deeper.
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
