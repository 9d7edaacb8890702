/*
 * A two-button radio dialog. Each button reports a fixed language code to the listener when
 * tapped, and setLanguage marks the current choice. Nothing here dismisses the dialog, so closing
 * it is up to the caller.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup

import com.sollemex.puzzlegame.R

/**
 * Picks the speech recognition language, reporting "TH" or "EN" as the user taps one.
 */
class DialogVoiceLanguage(context: Context) : Dialog(context, R.style.AppTheme) {
    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(language: String)
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.black_tran)
        setContentView(View.inflate(context, R.layout.dialog_voice_language, null))
        // The listener is read when a button is tapped, so it may be set before or after show().
        findViewById<RadioButton>(R.id.radio_th).setOnClickListener { listener?.onClick("TH") }
        findViewById<RadioButton>(R.id.radio_en).setOnClickListener { listener?.onClick("EN") }
    }

    /**
     * Marks the current choice; call only after show().
     */
    fun setLanguage(language: String) {
        // Any code other than "TH" checks the English button.
        findViewById<RadioGroup>(R.id.radio_group_language)
            .check(if (language == "TH") R.id.radio_th else R.id.radio_en)
    }
}
