/*
 * Shows a loading page with a progress bar that can switch to a no-data panel, and any touch on it
 * closes it. loadingStart shows the dialog, which runs onCreate and inflates the layout, then
 * resets the page to the spinning state. The other methods only look up views, so they expect the
 * dialog to have been created first.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.sollemex.puzzlegame.R

class DialogLoading (context: Context) : Dialog(context, R.style.AppTheme) {

    val mContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)

        val view = View.inflate(context, R.layout.item_loading_page, null)
        setContentView(view)

        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.VISIBLE
        // Any touch on the loading page closes the dialog
        view.setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN){
                dismiss()
            }
            // After dismissing on a press, the event still goes to the view's own onTouchEvent. If
            // the view is null it falls back to true, so the touch counts as consumed.
            view?.onTouchEvent(motionEvent) ?: true}

    }

    fun setTextLoading(text: String){
        val mTvLoading = findViewById<TextView>(R.id.mTvLoading)
        mTvLoading.text=text
    }

    fun loadingStart() {
        show()
        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.VISIBLE
        val mNoData = findViewById<LinearLayout>(R.id.loading_no_data)
        mNoData.visibility = View.GONE
    }

    /**
     * Replaces the spinner with the no-data panel without showing the dialog or changing the
     * message.
     */
    fun loadingFailed() {
        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.GONE
        val mNoData = findViewById<LinearLayout>(R.id.loading_no_data)
        mNoData.visibility = View.VISIBLE
    }

    /**
     * Makes the same swap as loadingFailed(), but sets the loading text first.
     */
    fun loadingFailed(text: String) {
        val mTvLoading = findViewById<TextView>(R.id.mTvLoading)
        mTvLoading.text=text
        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.GONE
        val mNoData = findViewById<LinearLayout>(R.id.loading_no_data)
        mNoData.visibility = View.VISIBLE
    }
}
