/*
 * Shows an invitation to an online match in another player's room and starts the game once the
 * room's data has been fetched. onCreate fills both players' names and avatars from roomFight and
 * AppPreferences, along with the game type, group, count and total time. It also registers one
 * GetService listener for both requests. Pressing Go requests get_room_data and closes the dialog
 * at once. The listener then stores the returned datagame, requests get_room_user, and on that
 * success setGoGame shows a banner and opens GameGuessActivity. A failed request on either URL
 * only shows its error in a toast.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.model.RoomFight
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.utils.AppPreferences
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import org.json.JSONObject

class DialogMatchPlay (context: Activity, private val roomFight: RoomFight.Data) : Dialog(context, R.style.AppTheme) {

    val mContext: Activity = context
    lateinit var appPreferences: AppPreferences
    /**
     * Base time in milliseconds for each unit of roomFight.number, which onCreate multiplies. For
     * example "15" gives 20000 × 15 = 300000, which matches the 300 seconds shown.
     */
    val timeLine:Int = 20000
    /**
     * Total time passed to the game as the timeLine extra. It is set in onCreate and read later in
     * setGoGame.
     */
    var intTime:Int = 0
    lateinit var getService: GetService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.black_tran)
        setContentView(View.inflate(context, R.layout.dialog_match_play, null))
        appPreferences = AppPreferences(mContext)
        getService = GetService()

        // Both requests share this listener and are told apart by the url argument. Go dismisses
        // the dialog right after starting the request, so these callbacks can arrive after the
        // dialog has closed.
        getService.setOnCallBackListener(object : GetService.OnLoadDataListener{
            override fun onSucceed(url: String, strResponse: String) {
                if(url == Url.get_room_user){
                    Utils.Loge("Url.get_room_user onSucceed")
                    setGoGame()

                }else if(url == Url.get_room_data){
                    Utils.Loge("Url.get_room_data onSucceed")
                    // Copies datagame into roomFight so that setGoGame can pass it on as
                    // data_game.
                    val dataJson = JSONObject(strResponse)
                    roomFight.datagame = dataJson.getString("datagame")

                    // An empty datagame ends the chain here: get_room_user is not requested and
                    // the user sees nothing.
                    if (roomFight.datagame != "") {
                            getService.loadGetData(
                                Url.get_room_user,
                                "room_id=${roomFight.room_id}",
                                false
                            )
                    }
                }
            }

            override fun onFailed(url: String, error: String) {
                if(url == Url.get_room_user){
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show()

                }else if(url == Url.get_room_data){
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show()
                }
            }

        })

        val mTvName = findViewById<TextView>(R.id.mTvName)
        mTvName.text = roomFight.name
        Glide.with(context)
            .load(roomFight.image)
            .placeholder(R.mipmap.img_default)
            .into(findViewById<ImageView>(R.id.img_profile))

        val mTvNameMe = findViewById<TextView>(R.id.mTvNameMe)
        mTvNameMe.text = appPreferences.userName
        Glide.with(context)
            .load(appPreferences.userImage)
            .placeholder(R.mipmap.img_default)
            .into(findViewById<ImageView>(R.id.img_profile_me))

        val mTvType = findViewById<TextView>(R.id.mTvGameType)
        mTvType.text = context.getString(R.string.text_game)+" "+roomFight.gametype
        val mTvGameGroup = findViewById<TextView>(R.id.mTvGameGroup)
        mTvGameGroup.text = context.getString(R.string.text_group)+" "+roomFight.gamegroup
        val mTvNumber = findViewById<TextView>(R.id.mTvNumber)
        mTvNumber.text = context.getString(R.string.text_number_c)+" "+roomFight.number
        // Only "15" and "20" are matched. Any other value, including "10" or an unexpected string,
        // falls to 10 × 20000 = 200000, labelled 200 seconds.
        if (roomFight.number == "15"){
            intTime = timeLine*15
            val mTvTimer = findViewById<TextView>(R.id.mTvTimer)
            mTvTimer.text = context.getString(R.string.text_time_left)+" 300 "+context.getString(R.string.text_time_second)
        }else if (roomFight.number == "20") {
            intTime = timeLine*20
            val mTvTimer = findViewById<TextView>(R.id.mTvTimer)
            mTvTimer.text = context.getString(R.string.text_time_left)+" 400 "+context.getString(R.string.text_time_second)
        }else {
            intTime = timeLine*10
            val mTvTimer = findViewById<TextView>(R.id.mTvTimer)
            mTvTimer.text = context.getString(R.string.text_time_left)+" 200 "+context.getString(R.string.text_time_second)
        }

        // The creator of the room cannot join it
        if (roomFight.device_id == Utils.getUUID(mContext)){
            val mTvAlert = findViewById<TextView>(R.id.mTvAlert)
            mTvAlert.visibility = View.VISIBLE
            val mBtnGo = findViewById<Button>(R.id.btnGo)
            mBtnGo.isEnabled = false
        }else{
            // Both branches set the alert's visibility and the button's enabled state explicitly,
            // rather than relying on the layout's defaults.
            val mTvAlert = findViewById<TextView>(R.id.mTvAlert)
            mTvAlert.visibility = View.GONE
            val mBtnGo = findViewById<Button>(R.id.btnGo)
            mBtnGo.isEnabled = true
        }

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            Sound.onPlay(mContext,Sound.CLICK)
            dismiss()
        }
        findViewById<Button>(R.id.btnGo).setOnClickListener {
            Sound.onPlay(mContext,Sound.CLICK_START)
            // The game starts only after this request and the follow-up get_room_user request have
            // both succeeded.
            getService.loadGetData(Url.get_room_data, "room_id=${roomFight.room_id}", false)

            dismiss()
        }
    }

    private fun setGoGame(){
        // The activity is launched only from the banner's onAdClosed callback, so the game does
        // not open until that callback runs.
        BannerShow.showPopupBannerNow(mContext, "1", object : BannerShow.onAdClosed{
            override fun onAdClosed() {
                val intent = Intent(context, GameGuessActivity::class.java)
                intent.putExtra("game", roomFight.gametype)
                intent.putExtra("type", roomFight.gamegroup)
                intent.putExtra("timeLine", intTime)
                intent.putExtra("online", true)
                intent.putExtra("create", false)
                // The extras ending in _you carry the room owner's score, image, name and device
                // id taken from roomFight.
                intent.putExtra("score_you", roomFight.score)
                intent.putExtra("image_you", roomFight.image)
                intent.putExtra("name_you", roomFight.name)
                intent.putExtra("device_id_you", roomFight.device_id)
                intent.putExtra("device_room", roomFight.room_id)
                intent.putExtra("data_game", roomFight.datagame)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(intent)
            }
        })
    }
}
