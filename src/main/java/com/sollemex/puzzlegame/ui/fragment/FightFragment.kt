/*
 * Shows a paged two-column grid of fight rooms and lets the player join a room or create one.
 * onViewCreated wires the room adapter, pull-to-refresh, the load-more footer and one GetService
 * callback, then requests the first page. Every room request, whatever triggered it, lands in that
 * callback, which appends parsed rooms to listRoom and advances intPage. Joining a room first
 * needs the RECORD_AUDIO permission, and creating a room needs a non-empty user name in
 * appPreferences.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper
import com.google.gson.Gson
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.RoomSelectAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.dialog.DialogExit
import com.sollemex.puzzlegame.dialog.DialogMatchPlay
import com.sollemex.puzzlegame.dialog.DialogSelectRoom
import com.sollemex.puzzlegame.model.RoomFight
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.utils.Sound

class FightFragment : BaseFragment() {

    /**
     * Backing list handed to RoomSelectAdapter; it is changed in place, and the grid shows the
     * changes once notifyDataSetChanged runs.
     */
    val listRoom = arrayListOf<RoomFight.Data>()
    /**
     * Next page to request, starting at 1; it only grows on a successful room response, so after a
     * failure the same page is asked for again.
     */
    var intPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val roomSelectAdapter = RoomSelectAdapter(activity!!, listRoom)
        val layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = roomSelectAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler).onFlingListener = null
        roomSelectAdapter.setOnItemClickListener(object : RoomSelectAdapter.OnClickListener {
            override fun onClick(items: RoomFight.Data) {
                // If the permission is missing, allowPermission shows the system prompt and
                // returns false, so this tap does nothing and the player must tap again after
                // granting.
                if (allowPermission()) {
                    activity?.let { it1 -> Sound.onPlay(it1, Sound.FIGHT) }
                    DialogMatchPlay(activity!!, items).show()
                }
            }
        })
        // Refresh goes back to page 1 and empties the list before requesting, so the success
        // callback rebuilds the grid from the first page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                intPage = 1
                listRoom.clear()
                getService.loadGetData(Url.get_room_play, "page=$intPage", false)
            }
        })

        // The wrapper adds a load-more footer around the same adapter and attaches it to the
        // recycler; its request uses intPage, which already points one past the last page loaded.
        val loadMoreWrapper = LoadMoreWrapper.with(roomSelectAdapter).setLoadMoreEnabled(true).setListener(object : LoadMoreAdapter.OnLoadMoreListener {
            override fun onLoadMore(enabled: LoadMoreAdapter.Enabled?) {
                getService.loadGetData(Url.get_room_play, "page=$intPage", false)
            }
        }).into(requireView().findViewById<RecyclerView>(R.id.recycler))

        // One listener serves every GetService response, so each branch checks the URL and ignores
        // the others.
        getService.setOnCallBackListener(object : GetService.OnLoadDataListener {

            override fun onSucceed(url: String, strResponse: String) {
                if (url == Url.get_room_play) {
                    // Example: the first page=1 request succeeds, intPage becomes 2, and the next
                    // load-more asks for page=2.
                    intPage++
                    val mDataRoom = Gson().fromJson(strResponse, RoomFight::class.java)
                    // New rooms are appended, never replacing old ones; only a refresh clears the
                    // list.
                    listRoom.addAll(mDataRoom.datarow)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // Turning load-more back on here undoes a pause set by an earlier failure.
                    loadMoreWrapper.setLoadMoreEnabled(true)
                    roomSelectAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailed(url: String, error: String) {
                if (url == Url.get_room_play) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // After a failure the footer stops asking for pages, until a later successful
                    // load (such as a pull-to-refresh) turns it back on.
                    loadMoreWrapper.setLoadMoreEnabled(false)
                    roomSelectAdapter.notifyDataSetChanged()
                }
            }

        })

        // The first page is requested only after the listener above is set, so its response is
        // handled there.
        getService.loadGetData(Url.get_room_play, "page=$intPage", false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Button>(R.id.btnAddRoom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
                // An empty user name means no profile yet, so the player is offered the profile
                // page instead of the room dialog.
                if (appPreferences.userName == "") {
                    val exit = DialogExit(activity!!)
                    exit.show()
                    exit.setTitle(getString(R.string.text_play_game))
                    exit.setDescription(getString(R.string.text_play_game_des))
                    exit.setOnCallBackListener(object : DialogExit.OnClickListener {
                        override fun onAgree() {
                            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
                            startActivity(IndexActivity.newIntent(activity!!, IndexActivity.PAGE_PROFILE))
                            exit.dismiss()
                        }

                        override fun onClose() {
                            activity?.let { it1 -> Sound.onPlay(it1, Sound.CLICK) }
                            exit.dismiss()
                        }

                    })
                } else {
                    DialogSelectRoom(activity!!).show()
                }

            }

        })

    }


    /**
     * Returns true below API 23 or when RECORD_AUDIO is already granted. Otherwise it asks for the
     * permission with request code 2909 and returns false; the answer comes back through
     * onRequestPermissionsResult.
     */
    fun allowPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val listPermissionNeeded = ArrayList<String>()
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(Manifest.permission.RECORD_AUDIO)
            }
            if (listPermissionNeeded.isNotEmpty()) {
                requestPermissions(listPermissionNeeded.toTypedArray(), 2909)
                return false
            }

        }
        return true
    }
    /**
     * Only request code 2909, the one allowPermission uses, is handled here; any other code goes
     * to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            2909 -> {
                for (i in 0 until permissions.count()) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

}
