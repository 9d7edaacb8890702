/*
 * Shows the home screen: the player's avatar and win/draw/lose counts, three category buttons and
 * a horizontal carousel of the games in the selected category. Once the view exists it registers a
 * callback on getService and requests the menu; the response is parsed into listGameType, one
 * GameType per category with its own game list, and category 0 is shown. setGameAdapter rebuilds
 * the carousel for a category index and stores it in positionGame, which the button taps and the
 * guide dialog's callbacks read later. Tapping a game opens dialogGameGuide, whose start callback
 * checks the microphone permission, shows a popup ad and launches a game activity once the ad
 * closes.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.GameTypeAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.carouselview.Carousel
import com.sollemex.puzzlegame.carouselview.CarouselLazyLoadListener
import com.sollemex.puzzlegame.carouselview.CarouselView
import com.sollemex.puzzlegame.dialog.DialogGameGuide
import com.sollemex.puzzlegame.model.GameType
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.ui.GameMuteActivity
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import org.json.JSONObject

class HomeFragment : BaseFragment() {
    
    companion object {
        /**
         * Takes no arguments, so the fragment gets no Bundle; all its state comes from the menu
         * request and from appPreferences.
         */
        fun newInstance() = HomeFragment()
    }

    /**
     * Created once per view in onViewCreated and reused for every game tap; the click handler
     * reconfigures and shows it only when it is not already showing.
     */
    var dialogGameGuide: DialogGameGuide? = null
    var width = 0
    /**
     * Filled in the order of the response's Datarow array, so index i is the category that button
     * game_(i+1) selects through setGameAdapter(i).
     */
    val listGameType = ArrayList<GameType>()
    /**
     * Index of the category currently in the carousel. It starts at 999, which matches none of 0,
     * 1 or 2, so the first setGameAdapter(0) passes the "not already selected" check.
     */
    var positionGame = 999

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here so the dialog is bound to the activity hosting this view; activity!! assumes
        // the fragment is attached, which it is during onViewCreated.
        dialogGameGuide = DialogGameGuide(activity!!)

        BannerShow.getShowBannerSmall(activity, "0")

        Utils.Loge("onViewCreated")

        // Registered before the request below is sent, so the menu response reaches this listener.
        getService.setOnCallBackListener(object : GetService.OnLoadDataListener{

            override fun onSucceed(url: String, strResponse: String) {

                // The listener is called for responses to any URL sent through getService, so it
                // acts only on the menu URL.
                if (url == Url.menu_game) {
                    // Expected shape: an object whose "Datarow" array holds categories with "idm",
                    // "name", "image" and a "data_group" array of games with "ids", "name",
                    // "image" and "link". A missing key or malformed text throws JSONException out
                    // of onSucceed.
                    val jsonObject = JSONObject(strResponse)
                    
                    val datarowJs = jsonObject.getJSONArray("Datarow")
                    val jsonLength = datarowJs.length()
                    for (i_rv in 0 until jsonLength) {
                        val datarow = datarowJs.getJSONObject(i_rv)

                        // A fresh list per category, so each GameType owns only its own games.
                        val listGame = ArrayList<GameType.GameCategory>()
                        val data_group = datarow.getJSONArray("data_group")

                        for (i in 0 until data_group.length()) {
                            val group = data_group.getJSONObject(i)
                            val ids = group.getString("ids")
                            val name = group.getString("name")
                            val image = group.getString("image")
                            val link = group.getString("link")
                            listGame.add(
                                GameType.GameCategory(ids, name, image, link)
                            )

                            // listGame starts empty for each category, so index i is the game just
                            // added.
                            Utils.Loge(listGame[i].name)
                        }

                        val idm = datarow.getString("idm")
                        val name = datarow.getString("name")
                        val image = datarow.getString("image")

                        listGameType.add(
                            GameType(idm, name, image, listGame)
                        )

                        Utils.Loge("idm : ${listGameType[i_rv].idm} ${listGameType[i_rv].name}")
                    }

                    // Shows the first category once parsing is done; with positionGame still 999
                    // this succeeds whenever category 0 has at least one game.
                    setGameAdapter(0)

                }

            }

            override fun onFailed(url: String, error: String) {

            }

        })
        // Sends the menu request; the parsed result arrives through onSucceed above.
        getService.loadGetData(Url.menu_game, true)

        // Fills the profile right away; onResume fills it again each time the fragment returns to
        // the foreground.
        setProfile()

    }

    override fun onResume() {
        super.onResume()
        // Re-reads the preferences, so a new avatar or changed counts show after coming back from
        // another screen.
        setProfile()
    }

    /**
     * Glide shows img_default while the avatar loads; the three counts are copied as text from
     * appPreferences. requireView throws without a view, and this is only called from
     * onViewCreated and onResume, when the view exists.
     */
    private fun setProfile() {
        Glide.with(activity!!)
            .load(appPreferences.userImage)
            .placeholder(R.mipmap.img_default)
            .into(requireView().findViewById<ImageView>(R.id.img_profile))
        requireView().findViewById<TextView>(R.id.mTvWin).text = appPreferences.userWin
        requireView().findViewById<TextView>(R.id.mTvDraw).text = appPreferences.userDraw
        requireView().findViewById<TextView>(R.id.mTvLose).text = appPreferences.userLose
    }

    /**
     * Runs after onViewCreated, so requireView is available here. Each listener plays the click
     * sound before acting.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Opens IndexActivity on its settings page.
        requireView().findViewById<Button>(R.id.btn_setting).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            startActivity(
                IndexActivity.newIntent(activity!!, IndexActivity.PAGE_SETTING)
            )
        }

        // The edit layout and the avatar both open IndexActivity on its profile page.
        requireView().findViewById<LinearLayout>(R.id.layout_edit).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            startActivity(
                IndexActivity.newIntent(activity!!, IndexActivity.PAGE_PROFILE)
            )
        }

        requireView().findViewById<ImageView>(R.id.img_profile).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            startActivity(
                IndexActivity.newIntent(activity!!, IndexActivity.PAGE_PROFILE)
            )
        }

        // Buttons game_1, game_2 and game_3 select categories 0, 1 and 2 of listGameType.
        requireView().findViewById<ImageView>(R.id.game_1).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            setGameAdapter(0)
        }
        requireView().findViewById<ImageView>(R.id.game_2).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            setGameAdapter(1)
        }
        requireView().findViewById<ImageView>(R.id.game_3).setOnClickListener {
            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
            setGameAdapter(2)
        }

        requireView().findViewById<Button>(R.id.btnMore).setOnClickListener {

        }

    }

    /**
     * Rebuilds the carousel for category position. The selected button gets its image without the
     * _1 suffix and the other two get their _1 image; for example, position 1 sets game_decode_1,
     * game_imge and game_shadow_1.
     */
    private fun setGameAdapter(position: Int) {
        Utils.Loge("setGameAdapter : $position")
        // A position with no category yet (menu not loaded or shorter) and categories with no
        // games are ignored and the current carousel stays. Tapping the already selected category
        // does not rebuild it.
        if (position < listGameType.size && listGameType[position].listGame.size > 0 && positionGame != position) {

            // Hidden while the new carousel is filled; the timer at the end shows it again.
            requireView().findViewById<CarouselView>(R.id.item_list).visibility = View.GONE

            // Stored before anything else, so the image switch and every callback created below,
            // which read positionGame when they run, see the new category.
            positionGame = position
            Utils.Loge("setGameAdapter : $positionGame = if")

            // Only indices 0 to 2 have images; a fourth category from the menu would be loaded
            // with the button images left unchanged.
            when (positionGame) {
                0 -> {
                    requireView().findViewById<ImageView>(R.id.game_1).setImageResource(R.mipmap.game_decode)
                    requireView().findViewById<ImageView>(R.id.game_2).setImageResource(R.mipmap.game_imge_1)
                    requireView().findViewById<ImageView>(R.id.game_3).setImageResource(R.mipmap.game_shadow_1)
                }
                1 -> {
                    requireView().findViewById<ImageView>(R.id.game_1).setImageResource(R.mipmap.game_decode_1)
                    requireView().findViewById<ImageView>(R.id.game_2).setImageResource(R.mipmap.game_imge)
                    requireView().findViewById<ImageView>(R.id.game_3).setImageResource(R.mipmap.game_shadow_1)
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.game_1).setImageResource(R.mipmap.game_decode_1)
                    requireView().findViewById<ImageView>(R.id.game_2).setImageResource(R.mipmap.game_imge_1)
                    requireView().findViewById<ImageView>(R.id.game_3).setImageResource(R.mipmap.game_shadow)
                }
            }

            activity?.let { Sound.onPlay(it, Sound.CLICK) }

            // A new adapter and Carousel are created on every switch, both bound to the same
            // item_list view.
            val adapter = GameTypeAdapter(activity!!)

            // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
            val carousel = Carousel(
                (activity!! as AppCompatActivity),
                requireView().findViewById<CarouselView>(R.id.item_list),
                adapter
            )

            carousel.setOrientation(RecyclerView.HORIZONTAL, false)
            carousel.scaleView(true)
            carousel.enableSlider(false)

            carousel.lazyLoad(true, object : CarouselLazyLoadListener {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: CarouselView) {

                }
            })


            // Adds a new GameCategory per game rather than the stored objects, so the carousel
            // holds its own copies of ids, name, image and link.
            for (i in 0 until listGameType[positionGame].listGame.size) {
                val ids = listGameType[positionGame].listGame[i].ids
                val name = listGameType[positionGame].listGame[i].name
                val image = listGameType[positionGame].listGame[i].image
                val link = listGameType[positionGame].listGame[i].link

                carousel.add(GameType.GameCategory(ids, name, image, link))
            }

            adapter.setOnClickListener(object : GameTypeAdapter.OnClick{
                // position is the tapped item's index in the carousel and gameType its game.
                override fun click(position: Int, gameType: GameType.GameCategory) {
                    // Moves the carousel to the tapped item even when the dialog is already open.
                    carousel.setCurrentPosition(position)
                    try {

                        // Stops a second tap from re-showing and re-configuring the dialog while
                        // it is open.
                        if (!dialogGameGuide!!.isShowing) {

                            activity?.let { Sound.onPlay(it, Sound.CLICK) }

                            dialogGameGuide?.show()
                            dialogGameGuide?.setImageGame(gameType.image)
                            // Picks the description by comparing the category name from the server
                            // with localized strings: a match with text_pass_pic gives the
                            // pass-picture text, a match with text_shadow_pic the shadow text, and
                            // any other name the mute text.
                            var des = when {
                                listGameType[positionGame].name == getString(R.string.text_pass_pic) ->
                                    getString(R.string.text_play_game_des_pass_pic)
                                listGameType[positionGame].name == getString(R.string.text_shadow_pic) ->
                                    getString(R.string.text_play_game_des_shadow)
                                else ->
                                    getString(R.string.text_play_game_des_mute)
                            }
                            dialogGameGuide?.setGameName(listGameType[positionGame].name)
                            dialogGameGuide?.setGameType(des)
                            // Builds the query as "idm=<idm>&ids=<ids>"; for idm "1" and ids "5"
                            // this gives "idm=1&ids=5". The category idm is also passed on its
                            // own.
                            dialogGameGuide?.setLoadData("idm=" + listGameType[positionGame].idm + "&ids=" + gameType.ids, listGameType[positionGame].idm)

                            dialogGameGuide?.setOnCallBackListener(object : DialogGameGuide.OnClickListener{
                                // dataGame comes from the dialog and is forwarded unchanged as the
                                // "data_game" extra.
                                override fun onStart(dataGame: String) {

                                    activity?.let { Sound.onPlay(it, Sound.CLICK_START) }

                                    // When RECORD_AUDIO is missing, allowPermission starts the
                                    // request and returns false, so no ad or game starts; the
                                    // player has to press start again after granting.
                                    if (allowPermission()) {
                                        BannerShow.showPopupBannerNow(
                                            activity,
                                            "1",
                                            object : BannerShow.onAdClosed {
                                                // The game starts only after the popup closes.
                                                // Category idm "2" opens GameMuteActivity and any
                                                // other idm opens GameGuessActivity; both receive
                                                // the same five extras.
                                                override fun onAdClosed() {
                                                    if (listGameType[positionGame].idm == "2"){
                                                        val intent = Intent(context, GameMuteActivity::class.java)
                                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        intent.putExtra("idm", listGameType[positionGame].idm)
                                                        intent.putExtra("game", listGameType[positionGame].name)
                                                        intent.putExtra("ids", gameType.ids)
                                                        intent.putExtra("type", gameType.name)
                                                        intent.putExtra("data_game", dataGame)
                                                        startActivity(intent)
                                                    }
                                                    else{
                                                        val intent = Intent(context, GameGuessActivity::class.java)
                                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        intent.putExtra("idm", listGameType[positionGame].idm)
                                                        intent.putExtra("game", listGameType[positionGame].name)
                                                        intent.putExtra("ids", gameType.ids)
                                                        intent.putExtra("type", gameType.name)
                                                        intent.putExtra("data_game", dataGame)
                                                        startActivity(intent)
                                                    }
                                                    // Dismissed only after the game activity is started,
                                                    // so the dialog stays up until the ad closes.
                                                    dialogGameGuide?.dismiss()
                                                }
                                            }
                                        )
                                    }
                                }

                                // Closing only dismisses the dialog; the carousel and selected
                                // category stay as they are.
                                override fun onClose() {
                                    dialogGameGuide?.dismiss()
                                }

                            })
                        }
                    } catch (e: Exception) {

                    }
                }
            })

            // With a 300 ms total and a 1000 ms interval, onTick never fires. Only onFinish runs,
            // 300 ms after the carousel is built; it reveals the list and moves to item 1, unless
            // the view is gone by then.
            object : CountDownTimer(300, 1000) {
                override fun onTick(l: Long) {}
                override fun onFinish() {
                    (view ?: return).findViewById<CarouselView>(R.id.item_list).visibility = View.VISIBLE
                    carousel.setCurrentPosition(1)
                }
            }.start()

        }
    }

    /**
     * Returns true on API levels below 23, where permissions are granted at install, or when
     * RECORD_AUDIO is already granted. Otherwise it starts the request with code 2909 and returns
     * false at once; the answer arrives later in onRequestPermissionsResult. The fragment's own
     * requestPermissions is used, so that result is delivered to this fragment.
     */
    fun allowPermission(): Boolean {

        var result = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val listPermissionNeeded = ArrayList<String>()
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                listPermissionNeeded.add(android.Manifest.permission.RECORD_AUDIO)

            if (!listPermissionNeeded.isEmpty()) {
                requestPermissions(listPermissionNeeded.toTypedArray(), 2909)
                result = false
            }
        }

        return result
    }

    /**
     * For request code 2909, permissions and grantResults are parallel arrays, so index i pairs
     * each permission with its result; both arrays are empty when the request is cancelled and the
     * loop then does nothing. Other codes go to the base class.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            2909 -> {
                for (i in permissions.indices) {
                    val perm = permissions[i]
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (perm == android.Manifest.permission.RECORD_AUDIO) {

                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

}
