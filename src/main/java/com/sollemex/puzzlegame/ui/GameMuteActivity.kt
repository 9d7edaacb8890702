/*
 * Runs a tilt-controlled guessing round: it parses a JSON list of PlayGame items from the
 * launching intent, shows each item's answer text and image, and scores the item from the device's
 * pitch. onSensorChanged reads pitch through getDirection: while the start dialog is showing,
 * holding the device level starts the dialog's countdown; after that, one tilt band counts a
 * correct answer and the other a skip, and both go through setResult into setDataGame. The fields
 * strSensor and booSensor are shared across sensor events so that one tilt scores only once.
 * setEndGame is reached when the items run out, when the round timer finishes or from either exit
 * dialog, and it hands the score to ResultActivity.
 */
package com.sollemex.puzzlegame.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.dialog.DialogExit
import com.sollemex.puzzlegame.dialog.DialogGameResult
import com.sollemex.puzzlegame.dialog.DialogStartGame
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils
import kotlinx.android.synthetic.main.activity_game_mute.*

class GameMuteActivity : BaseActivity(), SensorEventListener {
    // Filled from the intent extras in beforeOncreate; getString(...).toString() turns a missing
    // extra into the text "null", not into a null value.
    private var idm: String = "";
    private var ids: String = "";
    private var game: String = "";
    private var type: String = "";
    // Round length in milliseconds; when it is zero, initData sets it to 60 * 2 * 1000 = 120000,
    // which is two minutes.
    private var timeLine: Int = 0;
    private var dataGame: String = "";
    lateinit var dialogGameResult: DialogGameResult
    lateinit var dialogStartGame: DialogStartGame
    private var intScore = 0;
    // numberGame counts the items answered so far and positionGame indexes listPlayResult;
    // setResult advances both together, so they stay equal.
    private var numberGame = 0
    private var positionGame = 0;
    private var timerCountDown: CountDownTimer? = null
    // Latest accelerometer and magnetometer readings; pitch is computed only once both have
    // arrived.
    var mGravity: FloatArray? = null
    var mMagnetic: FloatArray? = null
    private var mSensorManager: SensorManager? = null
    // While true, tilts are not scored; it starts true so nothing counts before the start dialog's
    // onStart clears it, and it is set again for a short lockout after each result.
    private var booSensor: Boolean = true;
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    var listPlayResult: ArrayList<PlayGame> = arrayListOf()
    override fun getLayoutRes(): Int {
        return R.layout.activity_game_mute
    }

    // Goes full screen with no title bar and copies the round settings out of the extras; with no
    // extras every field keeps its default.
    override fun beforeOncreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        intent.extras?.let {
            idm = it.getString("idm").toString()
            ids = it.getString("ids").toString()
            game = it.getString("game").toString()
            type = it.getString("type").toString()
            timeLine = it.getInt("timeLine")
            dataGame = it.getString("data_game").toString()
        }
    }

    override fun initEvent() {
        // Asks for confirmation first; agreeing ends the round through setEndGame with the score
        // reached so far.
        btnExit.setOnClickListener {
            Sound.onPlay(mContext, Sound.CLICK)
            var exit = DialogExit(mContext)
            exit.show()
            exit.setTitle(getString(R.string.text_exit_game))
            exit.setDescription(getString(R.string.text_exit_game_des))
            exit.setOnCallBackListener(object : DialogExit.OnClickListener {
                override fun onAgree() {
                    Sound.onPlay(mContext, Sound.CLICK)
                    exit.dismiss()
                    setEndGame()
                }

                override fun onClose() {
                    Sound.onPlay(mContext, Sound.CLICK)
                    exit.dismiss()
                }
            })

        }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        BannerShow.getShowBannerSmallSize(this, "0", 360)
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager?
        accelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        initListeners()
        mTvScore.text = "" + intScore;
        // A zero or missing timeLine falls back to two minutes.
        if (timeLine == 0) {
            timeLine = 60 * 2 * 1000
        }
        dialogGameResult = DialogGameResult(mContext)
        dialogStartGame = DialogStartGame(mContext)
        // Until the dialog's onStart fires, the round timer is not running and booSensor stays
        // true, so tilts cannot score.
        dialogStartGame.show()
        dialogStartGame.setOnline(false)
        dialogStartGame.startMute()
        dialogStartGame.setOnCallBackListener(object : DialogStartGame.OnClickListener {
            override fun onStart() {
                setTimeEnd()
                booSensor = false;
            }
        })
        val gson = Gson()
        // Item order from the JSON is kept; an empty array leaves the list empty, so setDataGame
        // ends the game at once.
        val playGame = gson.fromJson(dataGame, Array<PlayGame>::class.java)
        listPlayResult.addAll(playGame.toList())
        setDataGame()
    }

    private fun initListeners() {
        mSensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        mSensorManager?.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST)
    }

    override fun onDestroy() {
        mSensorManager?.unregisterListener(this)
        timerCountDown?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        mSensorManager?.unregisterListener(this)
        super.onBackPressed()
    }

    override fun onResume() {
        // Sensors are registered again on each resume, because onPause unregisters them.
        initListeners()
        super.onResume()
    }

    override fun onPause() {
        // No sensor events arrive while the activity is paused.
        mSensorManager?.unregisterListener(this)
        super.onPause()
    }

    @SuppressLint("SetTextI18n")
    fun setDataGame() {
        val sizeList = listPlayResult.size
        Utils.Loge("" + numberGame + " : " + sizeList + " : " + positionGame)
        // Example: with 3 items, the third setResult raises numberGame to 3, so this check fails
        // and the game ends instead of reading past the list.
        if (numberGame < sizeList) {
            mTvResult.text = listPlayResult.get(positionGame).answer
            Glide.with(mContext).load(listPlayResult.get(positionGame).image).into(img_quiz)
        } else {
            setEndGame()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setResult(booResult: Boolean) {
        Utils.Loge("" + numberGame + " : " + listPlayResult.size)
        // Once every item is used, further results are ignored; only a true result raises the
        // score, and a skip still advances to the next item.
        if (numberGame < listPlayResult.size) {
            if (booResult) {
                intScore++
            }
            numberGame++;
            positionGame++
            mTvScore.text = "" + intScore
            // For the shadow-picture game only, img_quiz gets the R.color.transparent color filter
            // before the next image loads.
            if (game == getString(R.string.text_shadow_pic)) {
                img_quiz.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.transparent
                    )
                );
            }
            setDataGame()
        }
    }

    private fun setTimeEnd() {
        // i counts the remaining whole seconds, and progress is the remaining share in percent
        // using integer division; for example, 120000 ms gives i = 120, and the first tick shows
        // 119 * 100 / 120 = 99.
        var i: Int = (timeLine / 1000)
        val defaultProgress = i
        progressBarTime!!.max = 100
        timerCountDown = object : CountDownTimer(timeLine.toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millis: Long) {
                --i;
                progressBarTime!!.progress = i * 100 / (defaultProgress)
                Utils.Loge("progressBarTime: $i = ${progressBarTime!!.progress}")
            }

            override fun onFinish() {
                progressBarTime!!.progress = 0
                setEndGame()
            }
        }
        timerCountDown?.start()
    }

    fun setEndGame() {
        // Stops the round timer so its onFinish cannot run setEndGame a second time, and the
        // sensors so a late tilt neither scores nor ends the game again.
        timerCountDown?.cancel()
        mSensorManager?.unregisterListener(this)
        // Waits 1.5 s, then opens ResultActivity with "game : type" and the score as text, and
        // finishes this activity.
        object : CountDownTimer(1500, 1000) {
            override fun onTick(millis: Long) {}
            override fun onFinish() {
                val intent = Intent(mContext, ResultActivity::class.java)
                intent.putExtra("gametype", "$game : $type")
                intent.putExtra("score", "" + intScore)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        }.start()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        // Events from any other sensor type return before any pitch work; each reading is cloned
        // so the stored vector is this activity's own copy.
        when (sensorEvent!!.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> mGravity = sensorEvent.values.clone()
            Sensor.TYPE_MAGNETIC_FIELD -> mMagnetic = sensorEvent.values.clone()
            else -> return
        }
        if (mGravity != null && mMagnetic != null) {
            val direction = getDirection()
            // Before the round starts, a level pitch between -10 and 40 starts the dialog's
            // countdown; strSensor becomes "CENTER", so this fires only once while the dialog
            // stays up.
            if (dialogStartGame.isShowing) {
                if (direction < 40 && direction > -10 && strSensor != "CENTER") {
                    Sound.onPlay(mContext, Sound.START)
                    strSensor = "CENTER"
                    dialogGameResult.dismiss()
                    dialogStartGame.startTimeMute()
                }
            } else {
                // Pitch bands: 40 to 90 is a skip, -90 to -30 is correct, and -10 to 40 is centre.
                // Values between -30 and -10, and exact boundary values, match nothing and keep
                // the previous strSensor; for example, a pitch of -20 does nothing.
                when {
                    (direction > 40 && direction < 90) -> {
                        // The same result cannot repeat until strSensor changes, for example by
                        // passing through centre; a different result may follow once the 500 ms
                        // lockout ends.
                        if (strSensor != "SKIP") {
                            if (!booSensor) {
                                strSensor = "SKIP"
                                setResult(false)
                                Sound.onPlay(mContext, Sound.SKIP)
                                dialogGameResult.setResultSkipAll()
                                booSensor = true;
                                // Blocks all tilt scoring for 500 ms after a skip; the
                                // correct-answer branch does the same.
                                object : CountDownTimer(500, 1000) {
                                    override fun onTick(millis: Long) {}
                                    override fun onFinish() {
                                        booSensor = false;
                                    }
                                }.start()
                            }
                        }
                    }
                    (direction < -30 && direction > -90) -> {
                        if (!booSensor) {
                            if (strSensor != "TRUE") {
                                strSensor = "TRUE"
                                setResult(true)
                                Sound.onPlay(mContext, Sound.TRUE)
                                dialogGameResult.setResultSuccessAll()
                                booSensor = true;
                                object : CountDownTimer(500, 1000) {
                                    override fun onTick(millis: Long) {}
                                    override fun onFinish() {
                                        booSensor = false;
                                    }
                                }.start()
                            }
                        }
                    }
                    (direction < 40 && direction > -10) -> {
                        // Returning to centre hides the result dialog and locks scoring for 1000
                        // ms, which sets the pause before the next answer.
                        if (!booSensor) {
                            if (strSensor != "CENTER") {
                                booSensor = true;
                                strSensor = "CENTER"
                                dialogGameResult.dismiss()
                                object : CountDownTimer(1000, 1000) {
                                    override fun onTick(millis: Long) {}
                                    override fun onFinish() {
                                        booSensor = false;
                                    }
                                }.start()
                            }

                        }
                    }
                }
            }
        }
    }

    // Pitch of the device in degrees, from the accelerometer and magnetometer readings
    private fun getDirection(): Float {
        val R = FloatArray(9)
        val outR = FloatArray(9)
        SensorManager.getRotationMatrix(R, null, mGravity, mMagnetic)
        // Remapping swaps the Y and Z axes before orientation[1], pitch in radians, is converted
        // to degrees.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR)

        val orientation = FloatArray(3)
        SensorManager.getOrientation(outR, orientation)
        val pitch = orientation[1] * 180.0 / Math.PI
        return pitch.toFloat()
    }

    var orientation = FloatArray(3)
    // Last band acted on: "CENTER", "SKIP" or "TRUE"; it starts empty, so the first level reading
    // counts as a change.
    var strSensor = ""
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the start dialog is showing, the back key is consumed and does nothing.
            if (dialogStartGame.isShowing) {
                return true
            } else {
                // Otherwise back opens the same exit confirmation as btnExit, and returning true
                // means the key is not handled further.
                var dialogExit = DialogExit(mContext)
                dialogExit.show()
                dialogExit.setTitle(getString(R.string.text_exit_game))
                dialogExit.setDescription(getString(R.string.text_exit_game_des))
                dialogExit.setOnCallBackListener(object : DialogExit.OnClickListener {
                    override fun onAgree() {
                        dialogExit.dismiss()
                        Sound.onPlay(mContext, Sound.CLICK)
                        setEndGame()
                    }

                    override fun onClose() {
                        Sound.onPlay(mContext, Sound.CLICK)
                        dialogExit.dismiss()
                    }
                })
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
