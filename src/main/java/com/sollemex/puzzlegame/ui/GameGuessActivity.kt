/*
 * Runs one round of a picture-guessing game: it shows a puzzle image, takes a typed or spoken
 * guess, scores it, and moves on until the puzzles or the time run out. initData loads the puzzle
 * list from intent extras and shows a start dialog, and that dialog's callback starts the
 * countdown. setDataGame shows the puzzle at positionGame, and setResult checks a guess, advances
 * the counters and schedules the next setDataGame. setEndGame stops the timer and the recognizer,
 * then hands the score and any online data to ResultActivity. The listeners in initEvent feed
 * guesses into setResult, reorder the list on skip, and route both exit paths through setEndGame.
 */
package com.sollemex.puzzlegame.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.dialog.DialogExit
import com.sollemex.puzzlegame.dialog.DialogGameResult
import com.sollemex.puzzlegame.dialog.DialogStartGame
import com.sollemex.puzzlegame.dialog.DialogVoiceLanguage
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import kotlinx.android.synthetic.main.activity_game_guess.*

import java.nio.charset.Charset
import java.util.Base64
import java.util.Locale

class GameGuessActivity : BaseActivity() {
    /**
     * Correct answers so far. It is shown in mTvScore and sent as "score" to ResultActivity.
     */
    private var intScore: Int = 0
    private var intSkip: Int = 0
    private var intTime: Int = 0
    private var isCreate: Boolean = false
    internal var isOnline: Boolean = false
    /**
     * Count of answered puzzles. setDataGame ends the game once it reaches the list size. It rises
     * together with positionGame in setResult, and skips change neither counter.
     */
    private var numberGame: Int = 0
    /**
     * Index into listPlayResult of the puzzle on screen. Every read of the current puzzle's
     * answer, image and syllable count goes through it.
     */
    internal var positionGame: Int = 0
    /**
     * Set on the first call to soundEndGame so the warning sound plays at most once per activity.
     */
    var soundStart: Boolean = false
    lateinit var speechRecognizer: SpeechRecognizer
    lateinit var speechRecognizerIntent: Intent
    lateinit var dialogStartGame: DialogStartGame
    lateinit var dialogGameResult: DialogGameResult
    /**
     * Round length in milliseconds from the "timeLine" extra. initData replaces zero with 200000.
     */
    private var timeLine: Int = 0
    private var timerCountDown: CountDownTimer? = null
    /**
     * Puzzles for this round. Skipping reorders the list but never changes its size.
     */
    var listPlayResult = ArrayList<PlayGame>()
    private var idm: String = ""
    private var ids: String = ""
    private var game: String = ""
    private var type: String = ""
    private var dataGame: String = ""
    private var scoreYou: String = ""
    private var nameYou: String = ""
    private var imageYou: String = ""
    private var deviceIdYou: String = ""

    private var intNumber: Int = 10
    private var roomID: String = ""
    /**
     * "TH" selects th_TH recognition in setVoice, and any other value selects en_US. The language
     * dialog changes it.
     */
    internal var voiceLanguage = "TH"


    override fun getLayoutRes(): Int {
        return R.layout.activity_game_guess
    }

    /**
     * requestWindowFeature must be called before any content view is set, so this hook has to run
     * before the layout is inflated.
     */
    override fun beforeOncreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        Sound.onPlay(mContext, Sound.START)
    }

    override fun initData() {
        BannerShow.getShowBannerSmallSize(this, "0", 360)
        val extras = intent.extras
        // Every mode reads the common keys, and only a player joining an online room (online true,
        // create false) also reads the opponent's score, image, name, device id and room id. A
        // missing string key yields the text "null", because toString is called on a nullable
        // String.
        if (extras != null) {
            idm = extras.getString("idm").toString()
            ids = extras.getString("ids").toString()
            game = extras.getString("game").toString()
            type = extras.getString("type").toString()
            timeLine = extras.getInt("timeLine")
            isOnline = extras.getBoolean("online")
            isCreate = extras.getBoolean("create")
            dataGame = extras.getString("data_game").toString()
            if (isOnline) {
                intNumber = extras.getInt("number")
                if (!isCreate) {
                    scoreYou = extras.getString("score_you").toString()
                    imageYou = extras.getString("image_you").toString()
                    nameYou = extras.getString("name_you").toString()
                    roomID = extras.getString("device_room").toString()
                    deviceIdYou = extras.getString("device_id_you").toString()
                }
            }
        }
        // The countdown is not started here. It starts only when the start dialog reports onStart,
        // so time spent on that dialog is not counted against the round.
        try {
            mTvScore.text = "" + intScore
            if (timeLine == 0) {
                timeLine = 200000
            }
            dialogGameResult = DialogGameResult(mContext)
            dialogStartGame = DialogStartGame(mContext)
            dialogStartGame.show()
            dialogStartGame.setOnline(isOnline)
            dialogStartGame.startTime()
            dialogStartGame.setOnCallBackListener(object : DialogStartGame.OnClickListener {
                override fun onStart() {
                    setTimeEnd()
                }
            })
        } catch (e: Exception) {

        }
        // Only a player joining an online room receives dataGame as URL-safe Base64 text wrapping
        // JSON. A decode or parse failure closes the start dialog, shows an error, reports room_id
        // to Url.get_room_error and finishes the activity.
        if (dataGame != "" && isOnline && !isCreate) {

            try {
                val jsonDe = String(
                    Base64.getUrlDecoder().decode(dataGame),
                    Charset.forName("UTF-8")
                )
                val obj = Gson().fromJson(jsonDe, Array<PlayGame>::class.java).asList()
                listPlayResult.addAll(obj)
                setDataGame()
            } catch (e: Exception) {
                dialogStartGame.dismiss()
                Toast.makeText(
                    mContext,
                    getString(R.string.text_error_room),
                    Toast.LENGTH_SHORT
                ).show()
                getService.loadGetData(Url.get_room_error, "room_id=$roomID", false)
                finish()
            }

        } else {
            // Creators and offline play receive dataGame as a plain JSON array of PlayGame, parsed
            // here without a catch.
            val obj = Gson().fromJson(dataGame, Array<PlayGame>::class.java).asList()
            listPlayResult.addAll(obj)
            setDataGame()

        }
    }

    override fun initEvent() {
        // speechRecognizer is lateinit, so setVoice must run before any click, exit or end-of-game
        // path touches it.
        setVoice()
        btnVoice.setOnClickListener {
            try {
                // Listening disables the button and shows the spinner. onEndOfSpeech, onResults,
                // or a timeout or permission error restores them.
                speechRecognizer.startListening(speechRecognizerIntent)
                editTextResult.setText("")
                btnVoice.isEnabled = false
                spinVoice.visibility = View.VISIBLE
                editTextResult.hint = getString(R.string.text_play_pud)
            } catch (e: Exception) {
                Toast.makeText(mContext, "again", Toast.LENGTH_SHORT).show()
            }
        }
        btnVoice.setOnLongClickListener {
            // A long press picks a language. The chosen value is stored, the old recognizer is
            // destroyed, and setVoice builds a new one for the next listen.
            val dialog = DialogVoiceLanguage(mContext)
            dialog.setOnClickListener(object : DialogVoiceLanguage.OnClickListener{
                override fun onClick(language: String) {
                    voiceLanguage = language
                    dialog.dismiss()
                    speechRecognizer.destroy()
                    setVoice()
                }

            })
            dialog.show()
            dialog.setLanguage(voiceLanguage)
            return@setOnLongClickListener true
        }
        // Typing is the only path that re-enables editTextResult after setResult or the Enter
        // handler disables it.
        btnChat.setOnClickListener {
            editTextResult.setText("")
            editTextResult.isEnabled = true
            val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(editTextResult, InputMethodManager.SHOW_FORCED)
            editTextResult.hint = getString(R.string.text_play_pim)
        }
        editTextResult.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter on key-down submits a non-empty guess. The field is disabled either way,
                // and the handler returns true so the key is consumed.
                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    if (editTextResult.text.toString().isNotEmpty()) {
                        setResult(editTextResult.text.toString())
                    }
                    editTextResult.isEnabled = false
                    return true
                }
                return false
            }

        })
        // Skipping moves the current puzzle to the end of the list and leaves positionGame
        // unchanged, so the next puzzle slides into the same index. The list size stays the same,
        // so a skipped puzzle comes back until it is answered or time runs out. Once the last puzzle
        // is answered there is nothing left to skip.
        mTvSkip.setOnClickListener {
            if (positionGame >= listPlayResult.size) return@setOnClickListener
            // The copy is appended before the original is removed so that positionGame still
            // points at it. Example: with [A, B, C] and position 0, adding gives [A, B, C, A] and
            // removing gives [B, C, A], so B is now shown.
            listPlayResult.add(
                PlayGame(
                    listPlayResult[positionGame].getAnswer(),
                    listPlayResult[positionGame].getNumber(),
                    listPlayResult[positionGame].getImage()
                )
            )
            listPlayResult.removeAt(positionGame)
            Sound.onPlay(mContext, Sound.SKIP)
            dialogGameResult.setResultSkip()
            // Waits 1.5 s so the skip result can be seen before setDataGame loads the puzzle now
            // at the same index. onTick does nothing.
            object : CountDownTimer(1500, 1000) {
                override fun onFinish() {
                    setDataGame()
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        }
        btnExit.setOnClickListener {
            Sound.onPlay(mContext, Sound.CLICK)
            val exit = DialogExit(mContext)
            exit.show()
            exit.setTitle(getString(R.string.text_exit_game))
            if (isOnline) {
                exit.setDescription(getString(R.string.text_exit_game_des_online))
            } else {
                exit.setDescription(getString(R.string.text_exit_game_des))
            }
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

    private fun setTimeEnd() {
        var i = timeLine / 1000
        val line = i
        progressBarTime.max = 100
        timerCountDown = object : CountDownTimer(
            timeLine.toLong(),
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                i--
                progressBarTime.progress = i * 100 / line
                Utils.Loge("progressBarTime: " + i + " = " + progressBarTime.progress)
                // With five seconds left the warning sound plays through soundEndGame, which
                // guards against repeats.
                if (i == 5) {
                    soundEndGame()
                }
            }

            // When time runs out, the bar is emptied and the round ends the same way as a manual
            // exit.
            override fun onFinish() {
                progressBarTime.progress = 0
                setEndGame()
            }
        }
        timerCountDown?.start()
    }

    /**
     * The soundStart flag turns repeated calls into no-ops after the first one.
     */
    fun soundEndGame() {
        if (!soundStart) {
            soundStart = true
            Sound.onPlay(mContext, Sound.END_GAME)
        }
    }

    /**
     * Reached from the timer finishing, either exit dialog, or setDataGame once every puzzle is
     * answered. The round timer and the recognizer are stopped first so no further tick or speech
     * result can change the score.
     */
    fun setEndGame() {
        timerCountDown?.cancel()
        speechRecognizer.cancel()
        speechRecognizer.destroy()
        // After a 1.5 s delay, ResultActivity is launched and this activity finishes.
        object : CountDownTimer(
            1500,
            1000
        ) {
            override fun onFinish() {
                val intent = Intent(mContext, ResultActivity::class.java)
                intent.putExtra("gametype", game + " : " + type)
                intent.putExtra("score", "" + intScore)
                intent.putExtra("number", "" + intTime)
                intent.putExtra("online", isOnline)
                intent.putExtra("create", isCreate)
                // A creator sends the played puzzle list, which putParcelableArrayListExtra
                // requires to be Parcelable. A joining online player sends the opponent's device
                // id, score and image. Offline play sends neither.
                if (isCreate) {
                    intent.putParcelableArrayListExtra("game_result", ArrayList(listPlayResult))
                } else {
                    if (isOnline) {
                        intent.putExtra("device_id_you", deviceIdYou)
                        intent.putExtra("score_you", scoreYou)
                        intent.putExtra("image_you", imageYou)
                    }

                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }

    /**
     * A new recognizer and intent are built on every call (a language change destroys the old one
     * first), so a language change takes effect on the next listen. "TH" maps to th_TH, and
     * anything else maps to en_US.
     */
    internal fun setVoice() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext)
        speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        if (voiceLanguage == "TH") {
            speechRecognizerIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                "th_TH"
            )
        } else {
            speechRecognizerIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                Locale.US.toString()
            )
        }
        mTvLanguage.text = voiceLanguage
        // The listener captures the recognizer built in this call, so a later setVoice gives each
        // recognizer its own listener.
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onBeginningOfSpeech() {
            }

            // The button and spinner are reset as soon as speech ends, before results arrive.
            override fun onEndOfSpeech() {
                speechRecognizer.stopListening()
                btnVoice.isEnabled = true
                spinVoice.visibility = View.GONE
            }

            override fun onBufferReceived(buffer: ByteArray) {
            }

            override fun onEvent(eventType: Int, params: Bundle) {
            }

            override fun onRmsChanged(rmsdB: Float) {
            }

            // Only the first candidate in the results list is used as the guess.
            override fun onResults(results: Bundle) {
                val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (matches != null) {
                    val strResult = matches[0]
                    speechRecognizer.stopListening()
                    btnVoice.isEnabled = true
                    spinVoice.visibility = View.GONE
                    setResult(strResult)

                }
            }

            override fun onError(error: Int) {
                Log.e("speechRecognizer", "onError : " + error.toString())
                // Only a speech timeout or missing permission resets the button and spinner here.
                // For other codes, nothing in this handler resets them.
                if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                    || error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS
                ) {
                    speechRecognizer.stopListening()
                    btnVoice.isEnabled = true
                    spinVoice.visibility = View.GONE
                }
            }

            override fun onPartialResults(partialResults: Bundle) {
            }

            override fun onReadyForSpeech(params: Bundle) {
            }
        })
    }

    /**
     * Shows the puzzle at positionGame while numberGame is below the list size, and otherwise ends
     * the game. The field is reset to the normal colour and hint, the syllable count is shown, and
     * the image is loaded with Glide.
     */
    fun setDataGame() {
        val sizeList = listPlayResult.size
        Utils.Loge(numberGame.toString() + " : " + sizeList + " : " + positionGame)
        if (numberGame < sizeList) {
            editTextResult.setText("")
            editTextResult.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.text_color
                )
            )
            editTextResult.hint = mContext.getString(R.string.text_play_hint)
            mTvSyllable.text =
                "" + listPlayResult[positionGame].getNumber() + " : " + getString(R.string.text_syllable)
            Glide.with(mContext).load(listPlayResult[positionGame].getImage()).into(img_quiz)
            // In the shadow-picture game the image is tinted gray to hide its details. Other games
            // use a transparent filter, which also clears a tint left by an earlier puzzle.
            if (game == getString(R.string.text_shadow_pic)) {
                img_quiz.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.gray
                    )
                )
            } else {
                img_quiz.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.transparent
                    )
                )
            }
        } else {
            setEndGame()
        }
    }

    /**
     * Both sides are lowercased with the default locale and stripped of spaces before comparing.
     * Example: the answer "Ice Cream" and the guess "ice cream" both become "icecream" and match.
     */
    fun setResult(strResult: String) {
        editTextResult.isEnabled = false
        Utils.Loge(listPlayResult[positionGame].getAnswer().length.toString() + " : " + listPlayResult[positionGame].getAnswer())
        Utils.Loge(strResult.length.toString() + " : " + strResult)
        val strQuiz = listPlayResult[positionGame].getAnswer().lowercase(Locale.getDefault())
            .replace(" ", "")
        val strGuess = strResult.lowercase(Locale.getDefault()).replace(" ", "")
        if (checkMatches(strQuiz, strGuess)) {
            editTextResult.setText(strResult)
            // A correct guess advances numberGame and positionGame together, so the next
            // setDataGame shows the following puzzle or ends the game when none remain.
            numberGame++
            intScore++
            positionGame++
            editTextResult.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.green
                )
            )
            mTvScore.text = "" + intScore
            // In shadow mode, removing the gray tint reveals the real picture once it has been
            // guessed.
            if (game == getString(R.string.text_shadow_pic)) {
                img_quiz.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.transparent
                    )
                )
            }
            Sound.onPlay(mContext, Sound.TRUE)
            dialogGameResult.setResultSuccess()
            // Waits 1.5 s so the success result can show before the next puzzle loads.
            object : CountDownTimer(1500, 1000
            ) {
                override fun onFinish() {
                    setDataGame()
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        } else {
            // A wrong guess leaves the puzzle and all counters unchanged and shows the guess in
            // red. The player may retry by voice or by typing.
            Sound.onPlay(mContext, Sound.FALSE)
            dialogGameResult.setResultFailed()
            editTextResult.setText(strResult)
            editTextResult.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.red
                )
            )
        }
    }

    /**
     * Compares the result literally against the answer, or against each
     * comma-separated answer when several are allowed.
     */
    private fun checkMatches(strQuiz: String, strGuess: String): Boolean {
        if (strQuiz.contains(",")) {
            // Example: the stored answer "cat,kitty" becomes ["cat", "kitty"], so either word
            // alone is accepted. Spaces were already removed by setResult.
            val strings = strQuiz.split(",")
            for (string in strings) {
                if (Regex.fromLiteral(strGuess).matches(string)) {
                    return true
                }
            }
            return false
        } else {
            return Regex.fromLiteral(strGuess).matches(strQuiz)
        }

    }

    override fun onDestroy() {
        // Cancelling the round timer stops its onFinish from calling setEndGame after the activity
        // is gone.
        timerCountDown?.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while the start dialog is open, so the round cannot be exited
            // before it begins.
            if (dialogStartGame.isShowing) {
                return true
            }
            // Any other back press opens the same exit confirmation as btnExit and consumes the
            // key. Agreeing ends the round through setEndGame.
            val exit = DialogExit(mContext)
            exit.show()
            exit.setTitle(getString(R.string.text_exit_game))
            if (isOnline) {
                exit.setDescription(getString(R.string.text_exit_game_des_online))
            } else {
                exit.setDescription(getString(R.string.text_exit_game_des))
            }
            exit.setOnCallBackListener(object : DialogExit.OnClickListener {
                override fun onAgree() {
                    exit.dismiss()
                    Sound.onPlay(mContext, Sound.CLICK)
                    setEndGame()
                }

                override fun onClose() {
                    Sound.onPlay(mContext, Sound.CLICK)
                    exit.dismiss()
                }
            })
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
