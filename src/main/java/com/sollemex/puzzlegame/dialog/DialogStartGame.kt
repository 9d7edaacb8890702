package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.widget.TextView

import com.sollemex.puzzlegame.R

/**
 * Shown before a round: counts 3, 2, 1, then dismisses itself and calls onStart. The tilt game
 * first waits with an instruction until the phone is held upright. Back cannot dismiss it.
 */
class DialogStartGame(context: Context) : Dialog(context, R.style.AppTheme) {
    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun onStart()
    }

    fun setOnCallBackListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.black_tran)
        setContentView(View.inflate(context, R.layout.dialog_start_game, null))
        setCancelable(false)
    }

    /**
     * Call only after show().
     */
    fun setOnline(online: Boolean) {
        findViewById<TextView>(R.id.mTvOnline).text =
            context.getString(if (online) R.string.text_online else R.string.text_offline)
    }

    fun startTime() {
        val mTvTime = findViewById<TextView>(R.id.mTvTime)
        object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTvTime.text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                dismiss()
                listener?.onStart()
            }
        }.start()
    }

    fun startMute() {
        findViewById<TextView>(R.id.mTvTime).text = context.getString(R.string.text_hold_upright)
    }

    /**
     * Called once the phone is upright: the same countdown as startTime.
     */
    fun startTimeMute() {
        startTime()
    }
}
