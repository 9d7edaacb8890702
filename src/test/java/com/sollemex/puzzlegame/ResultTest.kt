/*
 * Builds ResultActivity from a hand-made intent and checks what it shows and records. The gametype
 * extra holds the game and group joined by " : ". result() adds the online extras only when an
 * opponent score is given. Offline results go only to the history in prefs. Online results also
 * update the draw, lose and win counts in prefs and on the server, and push a message to the other
 * device.
 */
package com.sollemex.puzzlegame

import android.content.Intent
import android.view.View
import com.sollemex.puzzlegame.ui.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class ResultTest : AppTest() {
    /**
     * The day/month/year form the history entries start with.
     */
    private val today: String get() = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    private fun result(score: String, scoreYou: String? = null): ResultActivity {
        // The activity shows "ShadowPicture : Things" as a separate game and group.
        val intent = Intent(app, ResultActivity::class.java).putExtra("gametype", "ShadowPicture : Things").putExtra("score", score)
        if (scoreYou != null) {
            intent.putExtra("online", true).putExtra("score_you", scoreYou).putExtra("device_id_you", "other-device")
        }
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    @Test
    fun offlineShowsTheScoreAndKeepsTheGameInTheHistory() {
        main()
        prefs.userName = "Alice"
        val result = result("7")
        assertEquals("ShadowPicture", result.text(R.id.mTvGameType))
        assertEquals("Things", result.text(R.id.mTvGameGroup))
        assertEquals("7", result.text(R.id.mTvScoreMe))
        assertEquals("Alice", result.text(R.id.mTvName))
        // One history entry holds today's date, score 7, game, group and the game's icon id,
        // joined by underscores.
        assertEquals("${today}_7_ShadowPicture_Things_${R.mipmap.game_shadow}", prefs.userPlayOffline)
        result.click(R.id.btnExit)
        assertTrue(result.isFinishing)
    }

    @Test
    fun theJoinerDrawsOrLosesHereAndOnTheServer() {
        profile(deviceId, "Alice")
        profile("other-device", "Bob")
        prefs.userName = "Alice"
        // Equal scores count as a draw for both devices and push a drew-with message to the other
        // one.
        result("3", scoreYou = "3")
        assertEquals("1", prefs.userDraw)
        assertEquals(1, server.profiles[deviceId]!!.getInt("draw"))
        assertEquals(1, server.profiles["other-device"]!!.getInt("draw"))
        assertEquals("Alice drew with you in Game ShadowPicture : Things", server.pushes.last()[1])

        // 2 against 3 is a loss here and a win for the other device; the second player's column is
        // shown.
        val lost = result("2", scoreYou = "3")
        assertEquals(View.VISIBLE, lost.findViewById<View>(R.id.layout_user_2)!!.visibility)
        assertEquals("1", prefs.userLose)
        assertEquals(1, server.profiles[deviceId]!!.getInt("lose"))
        assertEquals(1, server.profiles["other-device"]!!.getInt("win"))
        assertEquals("other-device", server.pushes.last()[0])
        // Each result adds one history entry, so two plays give two.
        assertEquals(2, prefs.userPlayOffline.split(",").size)
    }
}
