/*
 * Feeds fake accelerometer and magnetometer readings into GameMuteActivity to play a tilt round.
 * The start dialog shows an instruction until the phone is held upright, then counts down. Tilting
 * down scores and shows the next word, tilting up skips, and the phone returns upright between
 * tilts. After exit, a further tilt must neither score nor start a second result screen.
 */
package com.sollemex.puzzlegame

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import com.sollemex.puzzlegame.dialog.DialogStartGame
import com.sollemex.puzzlegame.ui.GameMuteActivity
import com.sollemex.puzzlegame.ui.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

class GameMuteTest : AppTest() {
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)

    /** Holds the phone at pitch degrees: 0 upright, negative tilted down, positive tilted up. */
    private fun tilt(pitch: Double) {
        val rad = Math.toRadians(pitch)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(floatArrayOf(0f, 0f, -40f)).build())
        // Splits gravity between the y and z axes. Pitch 0 gives (0, 9.8, 0), all along the long
        // edge; pitch -60 gives about (0, 4.9, -8.49).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(0f, (9.8 * cos(rad)).toFloat(), (9.8 * sin(rad)).toFloat())).build())
    }

    @Test
    fun startsUprightScoresOnTiltDownSkipsOnTiltUpAndEndsOnExit() {
        // Both sensors are registered before the activity is built, so they exist when it is set
        // up.
        shadowOf(sensors).addSensor(accelerometer)
        shadowOf(sensors).addSensor(magnetometer)
        val intent = Intent(app, GameMuteActivity::class.java).putExtra("game", "MutePicture").putExtra("type", "Jobs")
            .putExtra("data_game", questions(20))
        val game = Robolectric.buildActivity(GameMuteActivity::class.java, intent).setup().get()
        val start = dialog() as DialogStartGame
        assertEquals(app.getString(R.string.text_hold_upright), start.findViewById<android.widget.TextView>(R.id.mTvTime)!!.text)
        // A tilt while the instruction is showing does not score.
        tilt(-60.0)
        assertEquals("0", game.text(R.id.mTvScore))
        tilt(0.0)
        idle(3000)
        assertFalse(start.isShowing)
        assertEquals("word0", game.text(R.id.mTvResult))

        tilt(-60.0)
        assertEquals("1", game.text(R.id.mTvScore))
        assertEquals("word1", game.text(R.id.mTvResult))
        // The phone comes back upright before the next tilt. A tilt up then moves to word2 without
        // scoring and shows a dialog.
        idle(500)
        tilt(0.0)
        idle(1000)
        tilt(60.0)
        assertEquals("1", game.text(R.id.mTvScore))
        assertEquals("word2", game.text(R.id.mTvResult))
        assertTrue(dialog().isShowing)

        // A tilt after leaving neither scores nor ends the game a second time.
        game.click(R.id.btnExit)
        dialog().click(R.id.btnAgree)
        idle(500)
        tilt(-60.0)
        idle(1000)
        val result = nextStarted()!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("1", result.getStringExtra("score"))
        assertEquals("MutePicture : Jobs", result.getStringExtra("gametype"))
        // Only one result screen was started.
        assertNull(nextStarted())
    }
}
