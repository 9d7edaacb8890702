/*
 * Shows the leaderboard, with the user's stored ranking text above a list fetched from
 * Url.ranking. onActivityCreated attaches an empty adapter and registers the service callback
 * before the first load, so the response is always handled. On success the list is rebuilt with ad
 * rows mixed in. On failure it is emptied and a no-data message is shown. Pull-to-refresh repeats
 * the same request.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.RankingAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.model.Ranking
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_ranking.*
import org.json.JSONObject

class RankingFragment : BaseFragment() {

    companion object {
        fun newInstance(): RankingFragment {
            return RankingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This text comes from preferences, not from the ranking response.
        mTvScore.text = getAppPreferences().getUserRanking()

        val rankingAdapter = RankingAdapter(activity!!)
        rankingAdapter.setAdBanner()
        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler.isNestedScrollingEnabled = false

        recycler.adapter = rankingAdapter
        recycler.onFlingListener = null
        rankingAdapter.notifyDataSetChanged()

        // The spinner is stopped in both onSucceed and onFailed, but only for Url.ranking
        // responses.
        swipeRefreshLayout.setOnRefreshListener {
            getGetService().loadGetData(Url.ranking, true)
        }

        getGetService().setOnCallBackListener(object : GetService.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                if (url == Url.ranking) {
                    val arrItem = ArrayList<Ranking>()
                    // The response must be an object with a "data" array of objects that carry the
                    // string fields ranking, name, image and win. Parse errors are not caught
                    // here.
                    val jsonObjectData = JSONObject(strResponse)
                    val jsonArrayData = jsonObjectData.getJSONArray("data")
                    val size = jsonArrayData.length()

                    // An ad row goes first and then after every eighth entry
                    var count = 0
                    for (j in 0 until size) {
                        count += 1
                        // Worked through: j=0 adds an ad and resets count. j=1..7 raise count to
                        // 7, and j=8 makes it 8, so an ad goes before entries 0, 8, 16 and so on.
                        // With 20 entries the list has 23 rows.
                        if (count == 8 || j == 0) {
                            // The ad row is marked by having "ads" in every field.
                            arrItem.add(Ranking("ads", "ads", "ads", "ads", "ads"))
                            count = 0
                        }
                        var data = jsonArrayData.getJSONObject(j)
                        val ranking = data.getString("ranking")
                        val name = data.getString("name")
                        val image = data.getString("image")
                        val win = data.getString("win")
                        // The first field is the entry's position in the response, as a string.
                        arrItem.add(Ranking(j.toString(), ranking, name, image, win))
                    }
                    rankingAdapter.setItemArray(arrItem)
                    rankingAdapter.notifyDataSetChanged()
                    progressBar.visibility = View.GONE
                    loading_no_data.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                }
            }

            override fun onFailed(url: String, error: String) {
                if (url == Url.ranking) {
                    rankingAdapter.setItemArray(ArrayList())
                    rankingAdapter.notifyDataSetChanged()
                    loading_no_data.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    // Error code "105" picks a separate message. Every other error shows the
                    // generic no-data text.
                    if (error == "105") mTvLoading.text = getString(R.string.text_no_data_rank)
                    else mTvLoading.text = getString(R.string.text_no_data)
                }
            }
        })
        // This is the first load, made after the listener is in place.
        getGetService().loadGetData(Url.ranking, true)
    }
}
