/*
 * Builds GameGuessActivity straight from an Intent carrying a JSON question list, then plays it
 * through clicks, key events, recognizer results and main-looper idling. Most tests first idle
 * 3000 ms so that DialogStartGame's countdown ends and the round begins. The tests cover scoring,
 * answer matching, skipping, sound release, shadow mode with its time limit, and the voice
 * language switch.
 */
package com.sollemex.puzzlegame

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.sollemex.puzzlegame.dialog.DialogStartGame
import com.sollemex.puzzlegame.dialog.DialogVoiceLanguage
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.ui.ResultActivity
import com.sollemex.puzzlegame.utils.Sound
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class GameGuessTest : AppTest() {
    private fun game(data: String, game: String = "DecodePicture", timeLine: Int = 0): GameGuessActivity {
        val intent = Intent(app, GameGuessActivity::class.java).putExtra("game", game).putExtra("type", "Animals")
            .putExtra("data_game", data).putExtra("timeLine", timeLine)
        return Robolectric.buildActivity(GameGuessActivity::class.java, intent).setup().get()
    }

    /**
     * Opens the text input, then submits through an Enter key-down event.
     */
    private fun GameGuessActivity.type(answer: String) {
        click(R.id.btnChat)
        val edit = findViewById<EditText>(R.id.editTextResult)!!
        edit.setText(answer)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * The expected answer of the question on screen.
     */
    private fun GameGuessActivity.answer() = listPlayResult[positionGame].answer

    @Test
    fun countsDownThenTakesTypedAndSpokenAnswersSkipsAndEndsOnExit() {
        val game = game(questions(10))
        val start = dialog() as DialogStartGame
        assertTrue(start.isShowing)
        // Back during the countdown leaves the dialog up, since it is not cancelable.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(start.isShowing)
        idle(3000)
        assertFalse(start.isShowing)
        idle(1000)
        assertEquals(99, game.findViewById<ProgressBar>(R.id.progressBarTime)!!.progress)

        // The stored answer is word0, so the match ignores letter case and spaces.
        game.type("Word 0")
        assertEquals("1", game.text(R.id.mTvScore))
        assertEquals(app.getString(R.string.text_correct), dialog().findViewById<android.widget.TextView>(R.id.mTvResult)!!.text)
        // Waits out the result step before the next question is shown.
        idle(1500)
        assertEquals("word1", game.answer())

        game.type("nope")
        assertEquals("1", game.text(R.id.mTvScore))
        // A wrong answer leaves the score at 1 and turns the input red.
        assertEquals(ContextCompat.getColor(app, R.color.red), game.findViewById<EditText>(R.id.editTextResult)!!.currentTextColor)

        game.click(R.id.mTvSkip)
        idle(1500)
        assertEquals("word2", game.answer())
        // The skipped question, word1, is appended to the end of the list.
        assertEquals("word1", game.listPlayResult.last().answer)

        game.click(R.id.btnVoice)
        val spoken = Bundle()
        spoken.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("word2"))
        // A recognizer result is scored like a typed answer.
        shadowOf(game.speechRecognizer).triggerOnResults(spoken)
        assertEquals("2", game.text(R.id.mTvScore))

        game.exitGame()
        val result = nextStarted()!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("2", result.getStringExtra("score"))
        // The result screen receives the game and the type joined by " : ".
        assertEquals("DecodePicture : Animals", result.getStringExtra("gametype"))
    }

    @Test
    fun acceptsAnyCommaSeparatedAlternativeButOnlyWhole() {
        val game = game(questions(3) { listOf("car,auto", "cat", "dog")[it] })
        idle(3000)
        // A prefix of an alternative does not count.
        game.type("ca")
        assertEquals("0", game.text(R.id.mTvScore))
        // Matches the second alternative of "car,auto", ignoring case.
        game.type("Auto")
        assertEquals("1", game.text(R.id.mTvScore))
        idle(1500)
        // The dot is taken literally, not as a wildcard, so c.t does not match cat.
        game.type("c.t")
        assertEquals("1", game.text(R.id.mTvScore))
    }

    @Test
    fun aSkipAfterTheLastAnswerStillEndsTheGame() {
        val game = game(questions(1))
        idle(3000)
        game.type("word0")
        // Skip is pressed right after the only question is answered, and the game must still reach
        // the result screen.
        game.click(R.id.mTvSkip)
        idle(1500)
        idle(1500)
        assertEquals(ResultActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aFinishedSoundIsReleasedWhenTheNextPlays() {
        // Every sound lasts 100 ms, so the start sound has finished before the wrong-answer sound
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val game = game(questions(10))
        val start = Sound.mp!!
        idle(3000)
        game.type("nope")
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(start).state)
        // Sound holds its player outside the activity, so it is stopped here to keep it out of
        // later tests.
        Sound.onStop()
    }

    @Test
    fun shadowModeGreysThePictureAndTimeOutEndsTheGame() {
        val game = game(questions(10), game = "ShadowPicture", timeLine = 5000)
        val gray = ContextCompat.getColor(app, R.color.gray)
        // Shadow mode shows the picture as a grey silhouette through an SRC_ATOP filter.
        assertEquals(PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_ATOP), game.findViewById<ImageView>(R.id.img_quiz)!!.colorFilter)
        // These waits are the 3000 ms countdown, the 5000 ms time line, and then 1500 ms for the
        // result step.
        idle(3000)
        idle(5000)
        idle(1500)
        assertEquals(ResultActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun longPressSwitchesTheVoiceLanguage() {
        val game = game(questions(10))
        idle(3000)
        val recognizer = game.speechRecognizer
        // A long press opens the language dialog with Thai checked by default.
        game.findViewById<View>(R.id.btnVoice)!!.performLongClick()
        val languages = dialog() as DialogVoiceLanguage
        assertTrue(languages.findViewById<RadioButton>(R.id.radio_th)!!.isChecked)
        languages.click(R.id.radio_en)
        assertFalse(languages.isShowing)
        assertEquals("EN", game.text(R.id.mTvLanguage))
        // Switching language replaces the recognizer and puts en_US into its intent.
        assertNotSame(recognizer, game.speechRecognizer)
        assertEquals("en_US", game.speechRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    }
}
