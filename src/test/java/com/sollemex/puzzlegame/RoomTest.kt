/*
 * Covers the fight rooms. A room is created from a played round. FightFragment pages through its
 * room list and refreshes it. Another player's room can be joined, while a broken room or the
 * user's own is refused. The tests move from IndexActivity to GameGuessActivity to ResultActivity
 * in the order a player would. The server keeps each room as JSON, whose datagame field carries
 * the questions as URL-safe Base64 of a JSON array.
 */
package com.sollemex.puzzlegame

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.sollemex.puzzlegame.adapter.GameMoreAdapter
import com.sollemex.puzzlegame.dialog.DialogMatchPlay
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.ui.ResultActivity
import com.sollemex.puzzlegame.ui.fragment.FightFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Base64

class RoomTest : AppTest() {
    /**
     * Answers the first right questions correctly by passing the current question's answer to
     * setResult, waiting 1500 ms after each, then exits; right = 2 ends with a score of 2.
     */
    private fun GameGuessActivity.play(right: Int) {
        idle(3000)
        repeat(right) {
            setResult(listPlayResult[positionGame].answer)
            idle(1500)
        }
        exitGame()
    }

    private fun fight(): FightFragment {
        val index = index(IndexActivity.PAGE_FIGHT)
        // The fight page holds FightFragment in fragment_container, where the test reads its rooms
        // and list.
        return index.supportFragmentManager.findFragmentById(R.id.fragment_container) as FightFragment
    }

    private fun FightFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler)!!

    @Test
    fun createsARoomFromAPlayedRound() {
        main()
        prefs.userName = "Alice"
        val index = index(IndexActivity.PAGE_ROOM, "DecodePicture")
        val games = index.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Room creation offers the DecodePicture groups, 31 and 32.
        assertEquals(listOf("31", "32"), (games.adapter as GameMoreAdapter).items.map { it.ids })
        index.click(R.id.time_2)
        // time_2 sets a limit of 300 seconds.
        assertEquals("Time left 300 seconds", index.text(R.id.mTvTimer))
        games.holder(0).performClick()

        val game = follow(GameGuessActivity::class.java)
        // Choosing a group starts the game and closes the room page.
        assertTrue(index.isFinishing)
        // A created room plays 15 questions, while a joined room in the tests below plays 10.
        assertEquals(15, game.listPlayResult.size)
        game.play(right = 2)

        val result = follow(ResultActivity::class.java)
        assertEquals(app.getString(R.string.text_create_room), result.text(R.id.mTvResult))
        // The round just played becomes the only room on the server, with the player's score and
        // question count.
        val room = server.rooms.single()
        assertEquals(deviceId, room.getString("device_id"))
        assertEquals("Alice", room.getString("name"))
        assertEquals("2", room.getString("score"))
        assertEquals("15", room.getString("number"))
        assertEquals("DecodePicture", room.getString("gametype"))
        assertEquals("Animals", room.getString("gamegroup"))
        // datagame decodes from URL-safe Base64 to the JSON question array; its answers must be
        // the ones the creator played, in the same order.
        val played = Gson().fromJson(String(Base64.getUrlDecoder().decode(room.getString("datagame"))), Array<PlayGame>::class.java)
        assertEquals(game.listPlayResult.map { it.answer }, played.map { it.answer })
    }

    @Test
    fun createsARoomFromFewerQuestionsThanChosen() {
        // Category 31 has only two questions, fewer than the 15 a room asks for.
        server.files["questions.json"] = """{"31": [{"answer": "cat", "number": "1"}, {"answer": "dog", "number": "1"}]}"""
        val index = index(IndexActivity.PAGE_ROOM, "DecodePicture")
        index.findViewById<RecyclerView>(R.id.recyclerView)!!.holder(0).performClick()
        // The game gets the two questions there are instead of failing.
        assertEquals(2, follow(GameGuessActivity::class.java).listPlayResult.size)
    }

    @Test
    fun pagesThroughRoomsRefreshesAndAddsARoom() {
        // Twelve rooms from other players; the list shows ten per page.
        repeat(12) { room("other-$it", "Player $it", "1") }
        val fight = fight()
        assertEquals(10, fight.listRoom.size)
        // Scrolling to position 10, the footer, loads the second page of two rooms.
        fight.list().scrollToPosition(10)
        idle(100)
        assertEquals(12, fight.listRoom.size)
        // Past the last page the server answers False, which turns the footer off.
        fight.list().scrollToPosition(12)
        idle(100)
        // With load-more switched off, the footer row is gone and only the 12 rooms remain.
        assertEquals(12, fight.list().adapter!!.itemCount)

        room("other-12", "Player 12", "1")
        val refresh = fight.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        refresh.pull()
        // Refresh reloads from the first page, newest room first.
        assertEquals("Player 12", fight.listRoom.first().name)
        assertFalse(refresh.isRefreshing)
        // A refresh that finds no rooms stops the spinner too.
        server.rooms.clear()
        refresh.pull()
        assertFalse(refresh.isRefreshing)

        fight.requireView().findViewById<Button>(R.id.btnAddRoom)!!.performClick()
        // Without a name, adding a room first sends the user to the profile page.
        dialog().click(R.id.btnAgree)
        assertEquals(IndexActivity.PAGE_PROFILE, nextStarted()!!.getStringExtra("page"))
        prefs.userName = "Alice"
        fight.requireView().findViewById<Button>(R.id.btnAddRoom)!!.performClick()
        // With a name, picking the decode game opens the room page for DecodePicture.
        dialog().click(R.id.img_game_decode)
        val room = nextStarted()!!
        assertEquals(IndexActivity.PAGE_ROOM, room.getStringExtra("page"))
        assertEquals("DecodePicture", room.getStringExtra("game"))
    }

    @Test
    fun joinsARoomBeatsItsScoreAndTellsTheOwner() {
        main()
        profile(deviceId, "Alice")
        prefs.userName = "Alice"
        profile("other-device", "Bob")
        room("other-device", "Bob", "1")
        fight().list().holder(0).performClick()
        val match = dialog() as DialogMatchPlay
        assertEquals("Bob", match.findViewById<android.widget.TextView>(R.id.mTvName)!!.text)
        assertTrue(match.findViewById<Button>(R.id.btnGo)!!.isEnabled)
        match.click(R.id.btnGo)
        // Going into the room marks it taken on the server before the game starts.
        assertTrue(server.rooms.single().getBoolean("taken"))

        val game = follow(GameGuessActivity::class.java)
        assertEquals(10, game.listPlayResult.size)
        game.play(right = 2)
        val result = follow(ResultActivity::class.java)
        assertEquals("2", result.text(R.id.mTvScoreMe))
        // The owner scored 1 and the joiner 2, so the joiner wins: a win here, a loss for the
        // owner, and one push to the owner's device.
        assertEquals("1", result.text(R.id.mTvScoreYou))
        assertEquals("1", prefs.userWin)
        assertEquals(1, server.profiles[deviceId]!!.getInt("win"))
        assertEquals(1, server.profiles["other-device"]!!.getInt("lose"))
        assertEquals(listOf("other-device", "Alice won against you in Game DecodePicture : Animals"), server.pushes.single().toList())
        assertTrue(prefs.userPlayOffline.contains("_2_DecodePicture_Animals_"))
    }

    @Test
    fun refusesTheOwnRoomAndReportsABrokenOne() {
        main()
        room(deviceId, "Alice", "1")
        // Bob's room holds a questions string that is not JSON question data.
        room("other-device", "Bob", "1", questions = "not questions")
        val fight = fight()
        // Rooms are listed newest first, so position 1 is the user's own room, added before Bob's.
        fight.list().holder(1).performClick()
        val own = dialog()
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.mTvAlert)!!.visibility)
        // In the user's own room an alert shows and Go is disabled.
        assertFalse(own.findViewById<Button>(R.id.btnGo)!!.isEnabled)
        own.dismiss()

        fight.list().holder(0).performClick()
        dialog().click(R.id.btnGo)
        val game = follow(GameGuessActivity::class.java)
        // The broken room ends the game at once with an error toast, and the server marks that
        // room broken.
        assertTrue(game.isFinishing)
        assertEquals(app.getString(R.string.text_error_room), ShadowToast.getTextOfLatestToast())
        assertTrue(server.rooms[1].getBoolean("broken"))
    }
}
