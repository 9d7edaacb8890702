/*
 * Lets the player pick a round length and a game category, then fetches that category's questions
 * and starts an online game as the room creator. After its view is created it registers one
 * GetService callback and loads the category menu; that callback handles both the menu response
 * and the later game_play response, telling them apart by URL. The menu rows whose idm matches
 * this fragment's game type fill a three-column grid. Tapping a category, once audio recording is
 * allowed, requests its questions. A random subset of intNumber questions is serialized with Gson
 * and handed to GameGuessActivity, and the hosting activity is finished.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.GameMoreAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.model.GameType
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.ui.GameGuessActivity
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import java.util.Collections

import org.json.JSONObject

class CreateRoomFragment : BaseFragment() {
    /**
     * Set on a category tap just before the game_play request. It is cleared only by a game_play
     * failure; on success the activity finishes instead.
     */
    var booLoading = false
    private lateinit var gameMoreAdapter: GameMoreAdapter
    /**
     * Question count chosen by the time radio group (10, 15 or 20); it also caps how many fetched
     * rows are kept.
     */
    var intNumber = 0
    /**
     * Total round time: intNumber multiplied by timeLine, sent as the "timeLine" extra.
     */
    var intTime = 0
    var gameType = ""
    /**
     * Name of the tapped category, sent as the "type" extra.
     */
    var type = ""
    /**
     * Picks which menu entry's data_group fills the grid, and is sent both in the game_play query
     * and as an extra.
     */
    var idm = ""
    /**
     * Time per question; for example, 10 questions give 10 × 20000 = 200000, which the label shows
     * as 200 seconds.
     */
    val timeLine = 20*1000

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_room, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // idm is derived by comparing the game type with localized strings; any other value leaves
        // idm at its initial value.
        if (arguments != null) {
            gameType = requireArguments().getString(GAME_TYPE).toString()
            if(gameType == getString(R.string.text_shadow_pic)){
                idm = "5"
            }else if(gameType == getString(R.string.text_pass_pic)){
                idm = "3"
            }
        }
        gameMoreAdapter = GameMoreAdapter()
        val recyclerView: RecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns, with nested scrolling and fling handling turned off so that the grid
        // moves with its scrolling parent.
        recyclerView.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = gameMoreAdapter
        recyclerView.onFlingListener = null
        gameMoreAdapter.notifyDataSetChanged()

        // Registered before the menu load below so that its response is caught; both endpoints
        // report through this one listener.
        getGetService().setOnCallBackListener(object : GetService.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                if (url == Url.menu_game) {
                    val list = ArrayList<GameType.GameCategory>()
                    // Every outer row whose idm matches contributes all its data_group items, so
                    // two matching rows would merge into one list.
                    val array = JSONObject(strResponse).getJSONArray("Datarow")
                    for (i in 0 until array.length()) {
                        val objectjson = array.getJSONObject(i)
                        if(idm == objectjson.getString("idm")){
                            val data_group = objectjson.getJSONArray("data_group")
                            for (j in 0 until data_group.length()) {
                                val objectDatagroup = data_group.getJSONObject(j)
                                val ids = objectDatagroup.getString("ids")
                                val name = objectDatagroup.getString("name")
                                val image = objectDatagroup.getString("image")
                                val link = objectDatagroup.getString("link")
                                list.add(GameType.GameCategory(ids, name, image, link))
                                Utils.Loge(list[j].name)
                            }
                        }
                    }
                    // Replaces the adapter's items with the parsed categories, and an empty list
                    // clears the grid.
                    gameMoreAdapter.setArrayItem(list)
                    gameMoreAdapter.notifyDataSetChanged()
                } else if (url == Url.game_play) {
                    val jsonObject = JSONObject(strResponse)
                    // Each Datarow entry becomes a PlayGame of answer, number and image, all read
                    // as strings.
                    val jsonArray = jsonObject.getJSONArray("Datarow")
                    val selectGamePlay = ArrayList<PlayGame>()
                    for (i in 0 until jsonArray.length()) {
                        val objData = jsonArray.getJSONObject(i)
                        val answer = objData.getString("answer")
                        val number = objData.getString("number")
                        val image = objData.getString("image")
                        selectGamePlay.add(
                            PlayGame(
                                answer,
                                number,
                                image
                            )
                        )
                        // Shuffling makes the rows kept below a random selection rather than the
                        // first ones the server returned.
                        Collections.shuffle(selectGamePlay)
                    }

                    // Copies of the first intNumber shuffled rows; for example, a 20-row response
                    // with intNumber 15 yields 15 questions.
                    val chooseGamesPlay = ArrayList<PlayGame>()
                    // A response with fewer than intNumber rows keeps them all.
                    for (i in 0 until minOf(intNumber, selectGamePlay.size)) {
                        val answer = selectGamePlay[i].answer
                        val number = selectGamePlay[i].number
                        val images = selectGamePlay[i].image
                        chooseGamesPlay.add(
                            PlayGame(
                                answer,
                                number,
                                images
                            )
                        )
                    }

                    activity?.let { Sound.onPlay(it, Sound.CLICK_START) }
                    val gson = Gson()
                    // GameGuessActivity receives the questions as this JSON string under
                    // "data_game".
                    val dataGame = gson.toJson(chooseGamesPlay)
                    val intent = Intent(context, GameGuessActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("idm", idm)
                    intent.putExtra("game", gameType)
                    intent.putExtra("type", type)
                    intent.putExtra("timeLine", intTime)
                    intent.putExtra("number", intNumber)
                    intent.putExtra("data_game", dataGame)
                    intent.putExtra("online", true)
                    intent.putExtra("create", true)
                    startActivity(intent)
                    // Finishing the host means the player cannot go back to room creation; the !!
                    // throws if the fragment is already detached.
                    activity!!.finish()

                }
            }

            // Only game_play failures are reported and unlock further taps; a failed menu load is
            // silently ignored.
            override fun onFailed(url: String, error: String) {
                if (url == Url.game_play) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                    booLoading = false
                }
            }
        })

        // Initial menu load; its result arrives in the listener above.
        getGetService().loadGetData(Url.menu_game, true)
    }

    /**
     * Runs after onViewCreated, so the lateinit adapter is already assigned when the click
     * listener is attached here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        gameMoreAdapter.setOnItemClickListener(object :GameMoreAdapter.OnClickListener{
            override fun onClick(item: GameType.GameCategory) {
                activity?.let { Sound.onPlay(it, Sound.CLICK_START) }
                // The request is sent only when RECORD_AUDIO is already granted. Otherwise the
                // permission prompt is shown and the user must tap again. booLoading is set before
                // the request so that repeat taps are ignored until it completes or fails.
                if (allowPermission() && !booLoading) {
                    booLoading = true
                    type = item.name
                    // Query example: idm "5" and a category with ids "12" send "idm=5&ids=12".
                    getGetService().loadGetData(
                        Url.game_play, "idm=" + idm + "&ids=" + item.ids, true
                    )
                }
            }
        })
        requireView().findViewById<RadioGroup>(R.id.radio_group_time)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                    // Each option sets the question count, the total time and a label; the label's
                    // seconds equal intTime divided by 1000.
                    when (i) {
                        R.id.time_1 -> {
                            activity?.let { Sound.onPlay(it, Sound.CLICK) }
                            intNumber = 10
                            intTime = (timeLine * 10)
                            val mTvTimer = requireView().findViewById<TextView>(R.id.mTvTimer)
                            mTvTimer.text =
                                getString(R.string.text_time_left) + " 200 " + getString(R.string.text_time_second)
                        }

                        R.id.time_2 -> {
                            activity?.let { Sound.onPlay(it, Sound.CLICK) }
                            intNumber = 15
                            intTime = (timeLine * 15)
                            val mTvTimer = requireView().findViewById<TextView>(R.id.mTvTimer)
                            mTvTimer.text =
                                getString(R.string.text_time_left) + " 300 " + getString(R.string.text_time_second)
                        }

                        R.id.time_3 -> {
                            activity?.let { Sound.onPlay(it, Sound.CLICK) }
                            intNumber = 20
                            intTime = (timeLine * 20)
                            val mTvTimer = requireView().findViewById<TextView>(R.id.mTvTimer)
                            mTvTimer.text =
                                getString(R.string.text_time_left) + " 400 " + getString(R.string.text_time_second)
                        }
                    }
                }
            })
        // check fires the listener only if the selection changes, so the same defaults are also
        // set directly below.
        requireView().findViewById<RadioGroup>(R.id.radio_group_time).check(R.id.time_1)
        intNumber = 10
        intTime = (timeLine * 10)
        val mTvTimer = requireView().findViewById<TextView>(R.id.mTvTimer)
        mTvTimer.text =
            getString(R.string.text_time_left) + " 200 " + getString(R.string.text_time_second)
    }

/**
 * Below Android M the permission is granted at install, so this returns true; otherwise a missing
 * RECORD_AUDIO grant triggers a request and returns false.
 */
fun allowPermission(): Boolean {
    var result = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val list: MutableList<String> = ArrayList()
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) list.add(Manifest.permission.RECORD_AUDIO)

        if (!list.isEmpty()) {
            // Request code 2909 is matched in onRequestPermissionsResult.
            requestPermissions(list.toTypedArray(), 2909)
            result = false
        }
    }
    return result
}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // The grant results are read but not stored, so the next category tap calls
            // allowPermission again to check.
            2909 -> for (i in permissions.indices) {
                grantResults[i]
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    companion object {
        private const val GAME_TYPE = "game_type"

        /**
         * The game type String is stored as a Serializable and read back in onViewCreated with
         * getString.
         */
        fun newInstance(game: String): CreateRoomFragment {
            val args = Bundle()
            args.putSerializable(GAME_TYPE, game)
            val fragment = CreateRoomFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
