/*
 * Shows a game's intro dialog, fetches that game's question rows and passes a random selection to
 * the caller as JSON when the user starts. onCreate registers the GetService callback, wires the
 * guide, back and start buttons, and disables start. setLoadData must follow show(), because the
 * callback that handles its response is registered in onCreate. A successful game_play response
 * shuffles the rows, keeps up to 10 or 20 of them depending on idm, stores them in strDataGame and
 * enables start. A failure shows mTvInternet and keeps start disabled.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.ui.GuideImageActivity
import com.sollemex.puzzlegame.utils.Utils
import org.json.JSONObject
import java.util.Collections

class DialogGameGuide(context: Context) : Dialog(context, R.style.AppTheme) {
    val mContext = context
    lateinit var listener: OnClickListener
    /**
     * JSON array of the chosen PlayGame entries. It stays empty until a game_play load succeeds.
     */
    var strDataGame = ""
    var strNameGame = ""
    val getService = GetService()
    /**
     * Sets the question count: "2" gives 20, and anything else, including the initial empty
     * string, gives 10.
     */
    var idm = ""

    interface OnClickListener {
        fun onStart(dataGame: String)
        fun onClose()
    }

    fun setOnCallBackListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setContentView(View.inflate(context, R.layout.dialog_game_guide, null))

        getService.setOnCallBackListener(object : GetService.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                if (url == Url.game_play) {
                    val obj = JSONObject(strResponse)
                    val arr = obj.getJSONArray("Datarow")
                    val list = ArrayList<PlayGame>()

                    for (i in 0 until arr.length()) {
                        val objData = arr.getJSONObject(i)
                        val answer = objData.getString("answer")
                        val number = objData.getString("number")
                        val image = objData.getString("image")
                        list.add(PlayGame(answer, number, image))

                        // Shuffling the collected rows makes the first nCount taken below a random
                        // subset rather than the server's leading rows.
                        Collections.shuffle(list)
                    }

                    // A response with fewer than nCount entries keeps them all.
                    val nCount = if (idm == "2") 20 else 10

                    val list2 = ArrayList<PlayGame>()
                    // With idm "2" and 35 rows, 20 entries are copied; with idm "1" and 6 rows,
                    // all 6 are.
                    for (i in 0 until minOf(nCount, list.size)) {
                        val answer: String = list[i].answer
                        val number: String = list[i].number
                        val image: String = list[i].image
                        list2.add(PlayGame(answer, number, image))
                    }
                    strDataGame = Gson().toJson(list2)
                    findViewById<TextView>(R.id.mTvInternet).visibility = View.GONE
                    setButtonPlay(true)
                }
            }

            override fun onFailed(url: String, error: String) {
                if (url == Url.game_play) {
                    findViewById<TextView>(R.id.mTvInternet).visibility = View.VISIBLE
                    setButtonPlay(false)
                }
            }
        })

        // Chooses the guide type by comparing the stored game name with three string resources.
        // Any other name opens GuideImageActivity without a guide_type extra.
        findViewById<Button>(R.id.btnGuide).setOnClickListener {
            val intent = Intent(mContext, GuideImageActivity::class.java)
            if (strNameGame == mContext.getString(R.string.text_pass_pic)) {
                intent.putExtra("guide_type", "quiz")
            } else if (strNameGame == mContext.getString(R.string.text_shadow_pic)) {
                intent.putExtra("guide_type", "shadow")
            } else if (strNameGame == mContext.getString(R.string.text_mute_pic)) {
                intent.putExtra("guide_type", "pic")
            }
            mContext.startActivity(intent)
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            listener.onClose()
            dismiss()
        }

        findViewById<Button>(R.id.btnStart).setOnClickListener {
            listener.onStart(strDataGame)
            dismiss()
        }

        // Start begins disabled and only a successful load enables it here, so pressing it
        // normally delivers loaded question data.
        setButtonPlay(false)
    }

    fun setImageGame(imageUrl: String) {
        Glide.with(context).load(imageUrl).placeholder(R.mipmap.img_default).into(findViewById<ImageView>(R.id.img_menu))
    }

    fun setGameType(gameType: String) {
        findViewById<TextView>(R.id.mTvDes).text = gameType
    }

    fun setGameName(gameName: String) {
        strNameGame = gameName
    }

    fun setButtonPlay(enabled: Boolean) {
        findViewById<Button>(R.id.btnStart).isEnabled = enabled
        Utils.Loge("btnStart : $enabled")
    }

    /**
     * The success callback reads idm to choose between 10 and 20 questions, so idm is set before
     * the load, which calls back before it returns.
     */
    fun setLoadData(strUrlGame: String, idm: String) {
        this.idm = idm
        getService.loadGetData(Url.game_play, strUrlGame, false)
    }

    /**
     * Leaves idm as it was last set, so without an earlier two-argument call the count is 10. It
     * passes true where the other overload passes false.
     */
    fun setLoadData(strUrlGame: String) {
        getService.loadGetData(Url.game_play, strUrlGame, true)
    }
}
