/*
 * Shows a full-screen banner on a transparent window, with a colour and text for a correct, wrong
 * or skipped answer. Each public method first calls show(), which runs onCreate and inflates the
 * layout on first use. It then fills the same layout_result_success container and mTvResult text.
 * The single-answer variants start a CountDownTimer that closes the dialog by itself, while the
 * two All variants leave it open for the caller to close.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.sollemex.puzzlegame.R

class DialogGameResult (context: Context) : Dialog(context, R.style.AppTheme) {

    val mContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.setBackgroundDrawableResource(R.color.transparent)
        setContentView(View.inflate(context, R.layout.dialog_result_success, null))


    }

    /**
     * Shows the green banner with the correct text and closes it after 800 ms. The 1000 ms tick
     * interval is longer than the total and onTick is empty, so only onFinish has an effect.
     */
    fun setResultSuccess(){
        show()
        findViewById<LinearLayout>(R.id.layout_result_success).setBackgroundResource(R.color.green_win)
        val mTvResult = findViewById<TextView>(R.id.mTvResult)
        mTvResult.text = context.getString(R.string.text_correct)

        object : CountDownTimer(800, 1000){
            override fun onFinish() {
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    /**
     * Looks the same as setResultSuccess but starts no timer, so the dialog stays shown until it
     * is dismissed elsewhere.
     */
    fun setResultSuccessAll(){
        show()
        findViewById<LinearLayout>(R.id.layout_result_success).setBackgroundResource(R.color.green_win)
        val mTvResult = findViewById<TextView>(R.id.mTvResult)
        mTvResult.text = context.getString(R.string.text_correct)
    }
    fun setResultSkipAll(){
        show()
        findViewById<LinearLayout>(R.id.layout_result_success).setBackgroundResource(R.color.oran)
        val mTvResult = findViewById<TextView>(R.id.mTvResult)
        mTvResult.text = context.getString(R.string.text_skip)

    }

    /**
     * Shows the red banner with the wrong text and closes it after the same 800 ms as the success
     * case.
     */
    fun setResultFailed(){
        show()
        findViewById<LinearLayout>(R.id.layout_result_success).setBackgroundResource(R.color.red)
        val mTvResult = findViewById<TextView>(R.id.mTvResult)
        mTvResult.text = context.getString(R.string.text_wrong)

        object : CountDownTimer(800, 1000){
            override fun onFinish() {
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    /**
     * Shows the orange skip banner and keeps it up longer than the others, 1500 ms, before
     * dismissing.
     */
    fun setResultSkip(){
        show()
        findViewById<LinearLayout>(R.id.layout_result_success).setBackgroundResource(R.color.oran)
        val mTvResult = findViewById<TextView>(R.id.mTvResult)
        mTvResult.text = context.getString(R.string.text_skip)

        object : CountDownTimer(1500, 1000){
            override fun onFinish() {
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }
}
