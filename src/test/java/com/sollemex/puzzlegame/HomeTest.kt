/*
 * Drives the home screen of MainActivity under Robolectric against the test server's menu and
 * question files. Each test checks which categories the carousel lists for a game tab, how many
 * questions the guide dialog carries, and which activity and extras the guide's buttons start.
 * home() seeds prefs.userWin and builds MainActivity. openGuide() then clicks the first carousel
 * item. Tests that replace server files do so before home(), so the replaced files are in place
 * when MainActivity is built.
 */
package com.sollemex.puzzlegame

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.sollemex.puzzlegame.adapter.GameTypeAdapter
import com.sollemex.puzzlegame.carouselview.CarouselView
import com.sollemex.puzzlegame.dialog.DialogGameGuide
import com.sollemex.puzzlegame.model.GameType
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.ui.GameMuteActivity
import com.sollemex.puzzlegame.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : AppTest() {
    private lateinit var main: MainActivity

    private fun home() {
        // Seeded before the activity is built; the first test expects this same "4" back in
        // mTvWin.
        prefs.userWin = "4"
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits 400 ms, the same wait StartApp uses before it prints the home screen.
        idle(400)
    }

    private fun carousel() = main.findViewById<CarouselView>(R.id.item_list)!!

    /** Taps the carousel's first game and returns the guide dialog it opens. */
    private fun openGuide(): DialogGameGuide {
        idle(400)
        // Position 0 must already have a view holder, hence the wait above; the !! fails the test
        // at once if the carousel has not laid it out.
        carousel().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image)!!.performClick()
        return dialog() as DialogGameGuide
    }

    /**
     * Counts the questions a guide holds by parsing its strDataGame as a JSON array of PlayGame; a
     * ten-element array gives 10.
     */
    private fun DialogGameGuide.questions() = Gson().fromJson(strDataGame, Array<PlayGame>::class.java).size

    @Test
    fun showsTheCategoryGamesAndStartsAGuessGame() {
        home()
        assertEquals("4", main.findViewById<TextView>(R.id.mTvWin)!!.text.toString())
        assertEquals(View.VISIBLE, carousel().visibility)
        // The default tab lists categories 31 and 32, the same ids the short menu in the third
        // test declares under DecodePicture.
        assertEquals(listOf("31", "32"), (carousel().adapter as GameTypeAdapter).items.map { (it as GameType.GameCategory).ids })

        val guide = openGuide()
        assertTrue(guide.findViewById<Button>(R.id.btnStart)!!.isEnabled)
        assertEquals(10, guide.questions())
        guide.click(R.id.btnGuide)
        // The guide button of this game asks GuideImageActivity for the "quiz" picture.
        assertEquals("quiz", nextStarted()!!.getStringExtra("guide_type"))

        guide.click(R.id.btnStart)
        val game = nextStarted()!!
        assertEquals(GameGuessActivity::class.java.name, game.component!!.className)
        assertEquals("DecodePicture", game.getStringExtra("game"))
        assertEquals("Animals", game.getStringExtra("type"))
        // The question set handed to the game is the very string the guide parsed, so the count
        // checked above is what GameGuessActivity receives.
        assertEquals(guide.strDataGame, game.getStringExtra("data_game"))
    }

    @Test
    fun theTiltGameKeepsTwentyQuestionsAndTheGuessGameTen() {
        home()
        main.click(R.id.game_2)
        val tilt = openGuide()
        // After switching to game_2, the carousel lists categories 21 and 22 instead.
        assertEquals(listOf("21", "22"), (carousel().adapter as GameTypeAdapter).items.map { (it as GameType.GameCategory).ids })
        assertEquals(20, tilt.questions())
        tilt.click(R.id.btnStart)
        assertEquals(GameMuteActivity::class.java.name, nextStarted()!!.component!!.className)

        // Switching back to game_1 gives ten questions again, so the count follows the tab and not
        // the last guide opened.
        main.click(R.id.game_1)
        assertEquals(10, openGuide().questions())
    }

    @Test
    fun aShortMenuAndAShortQuestionListStillPlay() {
        // A menu with one game, idm 3, and a questions file with only two questions, both for
        // category 31.
        server.files["menu.json"] = """{"Status": "True", "Datarow": [{"idm": "3", "name": "DecodePicture", "image": "",
            "data_group": [{"ids": "31", "name": "Animals", "image": "", "link": ""},
            {"ids": "32", "name": "Fruit", "image": "", "link": ""}]}]}"""
        server.files["questions.json"] = """{"31": [{"answer": "cat", "number": "1"}, {"answer": "dog", "number": "1"}]}"""
        home()
        main.click(R.id.game_3)
        assertEquals(listOf("31", "32"), (carousel().adapter as GameTypeAdapter).items.map { (it as GameType.GameCategory).ids })
        val guide = openGuide()
        assertTrue(guide.findViewById<Button>(R.id.btnStart)!!.isEnabled)
        // With only two questions available, the guide still enables Start and carries exactly
        // those two.
        assertEquals(2, guide.questions())
    }
}
