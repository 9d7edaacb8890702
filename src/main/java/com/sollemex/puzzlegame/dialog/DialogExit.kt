/*
 * Shows a yes/no dialog over a translucent background and reports the user's choice through the
 * listener. Its title and description are set by the caller after show().
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.sollemex.puzzlegame.R

class DialogExit(context: Context) : Dialog(context, R.style.AppTheme) {
    val mContext = context
    lateinit var listener: OnClickListener

    interface OnClickListener {
        fun onAgree()
        fun onClose()
    }

    fun setOnCallBackListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.black_tran)

        setContentView(View.inflate(context, R.layout.dialog_yes_no, null))

        // Agree only notifies the listener and keeps the dialog open, while close notifies and
        // then dismisses.
        findViewById<Button>(R.id.btnAgree).setOnClickListener { listener.onAgree() }
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            listener.onClose()
            dismiss()
        }
    }

    /**
     * Looks up the view in the layout inflated by onCreate, so this works only after show().
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.mTvTitle).text = title
    }

    fun setDescription(description: String) {
        findViewById<TextView>(R.id.mTvDescription).text = description
    }
}
