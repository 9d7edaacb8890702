/*
 * Shows the end-of-game result screen, either for a solo game or for an online match.
 * beforeOncreate copies the intent extras into the fields, and initData then inflates either the
 * online or the offline result layout into layout_result. In offline play the score is shown and
 * the game is saved to local play history. In online play, the room creator posts the played games
 * to the server. A joining player has the two scores compared, their local win/draw/lose counter
 * bumped, both devices' results reported and a push sent to the opponent.
 */
package com.sollemex.puzzlegame.ui

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import java.net.URLEncoder
import java.nio.charset.Charset
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

import org.json.JSONObject

class ResultActivity : BaseActivity() {

    /**
     * Game label made of two parts joined by a colon; the part before the colon is the game type
     * and the part after it is the game group.
     */
    var gameType = ""
    var score = ""
    var scoreYou = ""
    var imageYou = ""
    var number = ""
    /**
     * Own device id from Utils.getUUID, set in initData and sent as device_id when a room is
     * created.
     */
    var strUUID = ""

    private var isOnline = false
    /**
     * True when this player created the online room, so there is no opponent score to compare yet.
     */
    private var isCreate = false
    /**
     * Opponent's device id, used for their update_score call and as the push target.
     */
    private var deviceIdYou = ""

    /**
     * Games played in this round, only filled for an online creator and posted as Base64 JSON in
     * setCreateRoom.
     */
    var listPlayResult = ArrayList<PlayGame>()

    /**
     * Reads the common extras for every mode. The game list is read only for an online creator,
     * and the opponent's score, image and device id only for an online joiner; in other modes
     * those fields keep their empty defaults.
     */
    override fun beforeOncreate() {
        val extra = intent.extras
        if (extra != null) {
            gameType = "" + extra.getString("gametype").toString()
            score = "" + extra.getString("score").toString()
            number = "" + extra.getString("number").toString()
            isOnline = extra.getBoolean("online")
            isCreate = extra.getBoolean("create")

            if (isOnline) {
                if (isCreate) {
                    val list = intent.getParcelableArrayListExtra<PlayGame>("game_result")
                    listPlayResult = list!!
                } else {
                    scoreYou = "" + extra.getString("score_you").toString()
                    imageYou = "" + extra.getString("image_you").toString()
                    deviceIdYou = "" + extra.getString("device_id_you").toString()
                }
            }
        }
    }

    override fun initData() {
        // Set before setInitDataOnline runs, because setCreateRoom reads strUUID.
        strUUID = Utils.getUUID(mContext)

        val mTvTitle = findViewById<TextView>(R.id.mTvTitle)
        mTvTitle.setText(getString(R.string.text_result))

        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.visibility = View.GONE

        if (isOnline) {
            setInitDataOnline()
        } else {
            setInitDataOffline()
        }
    }

    /**
     * Builds the online result view with both players' pictures and scores. It then either creates
     * a room (creator) or settles the match against the opponent's score (joiner).
     */
    private fun setInitDataOnline() {
        val inflater =
            applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view: View = inflater.inflate(R.layout.layout_result_online, null)

        val layoutUser2 = view.findViewById<LinearLayout>(R.id.layout_user_2)
        val img_me = view.findViewById<ImageView>(R.id.img_me)
        val img_you = view.findViewById<ImageView>(R.id.img_you)
        val img_result = view.findViewById<ImageView>(R.id.img_result)
        val mTvGameType = view.findViewById<TextView>(R.id.mTvGameType)
        val mTvScoreMe = view.findViewById<TextView>(R.id.mTvScoreMe)
        val mTvCenter = view.findViewById<TextView>(R.id.mTvCenter)
        val mTvResult = view.findViewById<TextView>(R.id.mTvResult)
        val mTvScoreYou = view.findViewById<TextView>(R.id.mTvScoreYou)

        Glide.with(mContext)
            .load(imageYou)
            .placeholder(R.mipmap.img_default)
            .into(img_you)

        Glide.with(mContext)
            .load(getAppPreferences().getUserImage())
            .placeholder(R.mipmap.img_default)
            .into(img_me)

        val layout_result = findViewById<LinearLayout>(R.id.layout_result)
        layout_result.addView(view)

        mTvScoreMe.setBackgroundResource(R.mipmap.bg_score_online)
        mTvGameType.text = "${getString(R.string.text_play_online)} \n $gameType"
        mTvScoreMe.text = "" + score

        // Registered before any request in this method is issued. Only a successful add_room_play
        // reply changes the screen, and failures are ignored.
        getGetService().setOnCallBackListener(object : GetService.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                if (url.equals(Url.add_room_play)) {
                    mTvResult.setText(getString(R.string.text_create_room))
                }
            }

            override fun onFailed(url: String, error: String) {
            }
        })

        // A creator has no opponent yet, so the opponent's half and the result badge are hidden.
        // The text reads "sending" until the add_room_play reply arrives.
        if (isCreate) {
            img_result.visibility = View.GONE
            layoutUser2.visibility = View.GONE
            mTvCenter.visibility = View.GONE

            mTvResult.setText(getString(R.string.text_send_data_url))

            setCreateRoom()
            Sound.onPlay(mContext, Sound.WIN)
        } else {
            mTvScoreYou.setBackgroundResource(R.mipmap.bg_score_online)
            mTvScoreYou.text = "" + scoreYou

            // Spaces are stripped before splitting. For example, "Shadow Pic : Group 3" becomes
            // ["ShadowPic", "Group3"], so games[0] is compared against the space-free string
            // resources.
            val games = gameType.replace(" ", "").split(":")
            val dateTime =
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

            // Chooses the game icon by type, with game_imge for any type that matches neither
            // known string. The integer resource id is then stored as text.
            val img = if (games[0] == getString(R.string.text_pass_pic)) R.mipmap.game_decode
            else if (games[0] == getString(R.string.text_shadow_pic)) R.mipmap.game_shadow
            else R.mipmap.game_imge

            // A joiner's match is also saved to the same local history used by offline play, with
            // the date formatted as day/month/four-digit year.
            getAppPreferences().addUserPlayOffline(
                dateTime, score, games[0], games[1], img.toString()
            )

            // Both scores are parsed as integers. For example, score "7" against scoreYou "5"
            // takes the win branch, and "5" against "5" takes the draw branch.
            if (scoreYou != "") {
                if (score.toInt() > scoreYou.toInt()) {
                    Sound.onPlay(mContext, Sound.WIN)

                    img_result.setImageResource(R.mipmap.img_you_win)
                    // Counters are stored as strings, so each one is parsed, incremented and
                    // written back; for example, "3" becomes "4".
                    val mUserWin = getAppPreferences().getUserWin()
                    var intUserWin = mUserWin.toInt()
                    intUserWin = intUserWin + 1
                    getAppPreferences().setUserWin(intUserWin.toString())

                    // Reports mirrored results for both devices: a win for this device and a loss
                    // for the opponent's device.
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=${Utils.getUUID(mContext)}&type=win",
                        false
                    )
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=$deviceIdYou&type=lose",
                        false
                    )

                    // The message is URL-encoded so that the spaces and the colon in gameType
                    // survive inside the query string; id targets the opponent.
                    getGetService().loadGetData(
                        Url.sendPush,
                        "message=" + URLEncoder.encode("${getAppPreferences().getUserName()} ${getString(R.string.text_win_s)} ${getString(
                            R.string.text_game
                        )} $gameType", "UTF-8") + "&id=$deviceIdYou",
                        false
                    )
                } else if (score.toInt() == scoreYou.toInt()) {
                    // A draw is reported as "draw" for both devices.
                    Sound.onPlay(mContext, Sound.DRAW)

                    img_result.setImageResource(R.mipmap.img_you_draw)
                    val mUserDraw = getAppPreferences().getUserDraw()
                    var intUserDraw = mUserDraw.toInt()
                    intUserDraw = intUserDraw + 1
                    getAppPreferences().setUserDraw(intUserDraw.toString())
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=${Utils.getUUID(mContext)}&type=draw",
                        false
                    )
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=$deviceIdYou&type=draw",
                        false
                    )

                    getGetService().loadGetData(
                        Url.sendPush,
                        "message=" + URLEncoder.encode("${getAppPreferences().getUserName()} ${getString(R.string.text_draw_s)} ${getString(
                            R.string.text_game
                        )} $gameType", "UTF-8") + "&id=$deviceIdYou",
                        false
                    )
                } else {
                    // A loss here is reported as "lose" for this device and "win" for the
                    // opponent.
                    Sound.onPlay(mContext, Sound.LOSE)

                    img_result.setImageResource(R.mipmap.img_you_lose)
                    val mUserLose = getAppPreferences().getUserLose()
                    var intUserLose = mUserLose.toInt()
                    intUserLose = intUserLose + 1
                    getAppPreferences().setUserLose(intUserLose.toString())
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=${Utils.getUUID(mContext)}&type=lose",
                        false
                    )
                    getGetService().loadGetData(
                        Url.update_score,
                        "device_id=$deviceIdYou&type=win",
                        false
                    )

                    getGetService().loadGetData(
                        Url.sendPush,
                        "message=" + URLEncoder.encode("${getAppPreferences().getUserName()} ${getString(R.string.text_lose_s)} ${getString(
                            R.string.text_game
                        )} $gameType", "UTF-8") + "&id=$deviceIdYou",
                        false
                    )
                }
            }
        }
    }

    /**
     * Packs the played games and the player's profile into a JSON body and posts it to
     * add_room_play. gameType is split the same way as in the caller, so gametype and gamegroup
     * hold its two parts.
     */
    private fun setCreateRoom() {
        val games = gameType.replace(" ", "").split(":")
        val json = Gson().toJson(listPlayResult)
        var base64 = ""

        // The played games are sent to the server as URL-safe Base64-encoded JSON without line
        // breaks on every version, as GameGuessActivity decodes it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            base64 =
                String(Base64.getUrlEncoder().encode(json.toByteArray(Charset.forName("UTF-8"))))
        } else {
            base64 = android.util.Base64.encodeToString(
                json.toByteArray(Charset.forName("UTF-8")),
                android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
            )
        }

        val jObject = JSONObject()
        jObject.put("device_id", strUUID)
        jObject.put("name", getAppPreferences().getUserName())
        jObject.put("score", score)
        jObject.put("image", getAppPreferences().getUserImage())
        // The room's game count comes from the size of the list, not from the number extra.
        jObject.put("number", "" + listPlayResult.size)
        jObject.put("gametype", games[0])
        jObject.put("gamegroup", games[1])
        jObject.put("datagame", base64)

        // The reply reaches the listener registered in setInitDataOnline, which swaps the result
        // text to the create-room message.
        getGetService().loadPostData(Url.add_room_play, jObject.toString(), false)
    }

    /**
     * Shows the solo result with the player's name and picture, then saves the game to local play
     * history. It always ends by playing the win sound.
     */
    private fun setInitDataOffline() {
        val inflater =
            applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view: View = inflater.inflate(R.layout.layout_result_offline, null)

        val img_me = view.findViewById<ImageView>(R.id.img_me)
        val mTvGameType = view.findViewById<TextView>(R.id.mTvGameType)
        val mTvGameGroup = view.findViewById<TextView>(R.id.mTvGameGroup)
        val mTvScoreMe = view.findViewById<TextView>(R.id.mTvScoreMe)
        val mTvName = view.findViewById<TextView>(R.id.mTvName)

        val layout_result = findViewById<LinearLayout>(R.id.layout_result)
        layout_result.addView(view)

        val games = gameType.replace(" ", "").split(":")
        mTvGameType.text = games[0]
        mTvGameGroup.text = games[1]
        mTvScoreMe.text = "" + score
        mTvScoreMe.setBackgroundResource(R.mipmap.bg_score)

        // An empty stored name hides the name label instead of showing a blank line.
        if (getAppPreferences().getUserName() != "") {
            mTvName.text = getAppPreferences().getUserName()
        } else {
            mTvName.visibility = View.GONE
        }

        // With no stored profile picture, the ic_yes image is shown in place of a Glide load.
        if (getAppPreferences().getUserImage() != "") {
            Glide.with(mContext)
                .load(getAppPreferences().getUserImage())
                .placeholder(R.mipmap.img_default)
                .into(img_me)
        } else {
            img_me.setImageResource(R.mipmap.ic_yes)
        }

        val img = if (games[0] == getString(R.string.text_pass_pic)) R.mipmap.game_decode
        else if (games[0] == getString(R.string.text_shadow_pic)) R.mipmap.game_shadow
        else R.mipmap.game_imge

        val dateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

        getAppPreferences().addUserPlayOffline(
            dateTime, score, games[0], games[1], img.toString()
        )

        Sound.onPlay(mContext, Sound.WIN)
    }

    /**
     * The exit click plays a sound and shows a banner ad. finish runs only inside onAdClosed, so
     * the screen stays until the banner is closed.
     */
    override fun initEvent() {
        val btnExit = findViewById<Button>(R.id.btnExit)
        btnExit.setOnClickListener {
            Sound.onPlay(mContext, Sound.CLICK)

            BannerShow.showPopupBannerNow(
                this@ResultActivity,
                "1",
                object : BannerShow.onAdClosed {
                    override fun onAdClosed() {
                        finish()
                    }
                })
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_result
    }
}
