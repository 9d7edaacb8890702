/*
 * Shows a dialog with a title and a single text field for editing a name, and returns the typed
 * text through the listener. setTitleName and setName look up views in the layout inflated by
 * onCreate, so they work only after show() has run it.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sollemex.puzzlegame.R

class DialogEditName(context: Context) : Dialog(context, R.style.AppTheme) {
    lateinit var listener: OnClickListener

    interface OnClickListener {
        fun onAgree(name: String)
        fun onClose()
    }

    fun setOnCallBackListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun setTitleName(title: String) {
        findViewById<TextView>(R.id.mTvTitle).text = title
    }

    fun setName(strName: String) {
        findViewById<EditText>(R.id.editTextName).setText(strName)
        // Moves the cursor after the last character, so for "abc" the selection index is 3.
        findViewById<EditText>(R.id.editTextName).setSelection(findViewById<EditText>(R.id.editTextName).text.length)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)

        setContentView(View.inflate(context, R.layout.dialog_edit_name, null))
        findViewById<EditText>(R.id.editTextName).hint = context.getString(R.string.text_your_name)

        // Agree passes the raw text, which may be empty, and leaves the dialog open for the caller
        // to close. Close dismisses without calling onClose.
        findViewById<Button>(R.id.btnAgree).setOnClickListener {
            listener.onAgree(findViewById<EditText>(R.id.editTextName).text.toString())
        }
        findViewById<Button>(R.id.btnClose).setOnClickListener { dismiss() }
    }

}
