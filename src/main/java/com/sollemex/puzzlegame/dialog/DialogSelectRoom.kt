/*
 * Lets the player pick one of two game kinds, then opens IndexActivity on its room page for that
 * kind. Each image click passes a different string resource to setGoGame, which plays the click
 * sound and puts the string in the game extra before starting the activity. The dialog is then
 * dismissed.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.utils.AppPreferences
import com.sollemex.puzzlegame.utils.Sound

class DialogSelectRoom (context: Context) : Dialog(context, R.style.AppTheme) {

    val mContext: Context = context
    lateinit var appPreferences: AppPreferences
    lateinit var getService: GetService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.black_tran)
        setContentView(View.inflate(context, R.layout.dialog_select_room, null))
        appPreferences = AppPreferences(mContext)
        getService = GetService()

        findViewById<ImageView>(R.id.img_game_decode).setOnClickListener {
           setGoGame(mContext.getString(R.string.text_pass_pic))
            dismiss()
        }
        findViewById<ImageView>(R.id.img_game_shadow).setOnClickListener {
            setGoGame(mContext.getString(R.string.text_shadow_pic))
            dismiss()
        }

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            Sound.onPlay(context,Sound.CLICK)
            dismiss()
        }
    }

    /**
     * The game extra holds the label text itself, resolved for the current locale, rather than a
     * resource id.
     */
    private fun setGoGame(string: String){
        Sound.onPlay(context,Sound.CLICK)
        val intent = IndexActivity.newIntent(mContext, IndexActivity.PAGE_ROOM)
        intent.putExtra("game", string)
        mContext.startActivity(intent)
    }
}
