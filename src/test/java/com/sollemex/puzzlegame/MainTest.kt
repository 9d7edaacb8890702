/*
 * Checks the start-up work and navigation of MainActivity. At start it copies the server profile
 * into prefs and registers the push token. The fight tab either opens IndexActivity or asks for a
 * profile first. The test also covers the fragments that bottom navigation hides and shows, and
 * the back key, which returns to home before asking to exit.
 */
package com.sollemex.puzzlegame

import android.view.KeyEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainTest : AppTest() {

    /**
     * Sends a back key-down straight to onKeyDown, as the hardware key would.
     */
    private fun MainActivity.back() = onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun fetchesTheProfileRegistersThePushTokenAndOpensTheFightPage() {
        profile(deviceId, "Alice", win = 3)
        val main = main()
        assertEquals("Alice", prefs.userName)
        assertEquals("3", prefs.userWin)
        // With Alice the only profile this test adds, her ranking is 1.
        assertEquals("1", prefs.userRanking)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, server.registrations[deviceId])
        main.click(R.id.item_fight)
        val fight = nextStarted()!!
        assertEquals(IndexActivity::class.java.name, fight.component!!.className)
        assertEquals(IndexActivity.PAGE_FIGHT, fight.getStringExtra("page"))
    }

    @Test
    fun asksForAProfileKeepsTheTabsAndAsksBeforeExit() {
        val main = main()
        main.click(R.id.item_fight)
        // With no profile in prefs, the fight tab shows a dialog; agreeing opens the profile page
        // instead of the fight page.
        dialog().click(R.id.btnAgree)
        assertEquals(IndexActivity.PAGE_PROFILE, nextStarted()!!.getStringExtra("page"))

        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        nav.selectedItemId = R.id.item_ranking
        idle()
        // Fragments are tagged with their menu item id as a string, which is how the test finds
        // them.
        val home = main.supportFragmentManager.findFragmentByTag(R.id.item_home.toString())!!
        val ranking = main.supportFragmentManager.findFragmentByTag(R.id.item_ranking.toString())!!
        assertTrue(home.isHidden)
        assertFalse(ranking.isHidden)

        // The first back press, on a tab other than home, returns to home rather than leaving.
        main.back()
        idle()
        assertEquals(R.id.item_home, nav.selectedItemId)
        assertFalse(home.isHidden)
        assertTrue(ranking.isHidden)

        // The second back press, on home, asks for confirmation; agreeing finishes the activity.
        main.back()
        dialog().click(R.id.btnAgree)
        assertTrue(main.isFinishing)
    }
}
