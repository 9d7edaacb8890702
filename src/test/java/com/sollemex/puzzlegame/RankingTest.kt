/*
 * Exercises the ranking tab of MainActivity, reached through ranking(), which selects item_ranking
 * in the bottom navigation. Rows come from the server's profiles ordered by wins, with an "ads"
 * banner entry mixed in. The tests check the user's own rank, the medal shown in place of the
 * number for first place, and swipe refresh. They also check the two empty messages: one for an
 * unreachable server and one for no ranking.
 */
package com.sollemex.puzzlegame

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollemex.puzzlegame.adapter.RankingAdapter
import com.sollemex.puzzlegame.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RankingTest : AppTest() {
    private fun ranking(): MainActivity {
        val main = main()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.item_ranking
        idle()
        return main
    }

    private fun MainActivity.rows() = findViewById<RecyclerView>(R.id.recycler)!!

    private fun MainActivity.adapter() = rows().adapter as RankingAdapter

    @Test
    fun showsOwnRankMedalsAndRefreshes() {
        profile(deviceId, "Alice", win = 3)
        profile("b", "Bob", win = 5)
        profile("c", "Carol", win = 1)
        val main = ranking()
        // Alice's 3 wins sit behind Bob's 5 and ahead of Carol's 1, so her rank is 2.
        assertEquals("2", main.text(R.id.mTvScore))
        // The list opens with an entry named "ads", so the first player is at adapter position 1.
        assertEquals(listOf("ads", "Bob", "Alice", "Carol"), main.adapter().items.map { it.name })
        val first = main.rows().holder(1)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.img_Number)!!.visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.mTvNumber)!!.visibility)

        profile("d", "Dan", win = 9)
        main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.pull()
        // Dan's 9 wins put him first after the refresh, right after the banner at position 0.
        assertEquals("Dan", main.adapter().items[1].name)
    }

    @Test
    fun putsABannerBeforeEveryEighthEntry() {
        // Ten players with 20 down to 11 wins, so their order matches their index.
        repeat(10) { profile("p$it", "P$it", win = 20 - it) }
        val items = ranking().adapter().items
        // Ten players plus two banners, one at 0 and one at 9 after eight players, give 12
        // entries.
        assertEquals(12, items.size)
        assertEquals(listOf(0, 9), items.indices.filter { items[it].id == "ads" })
    }

    @Test
    fun tellsNoRankingFromNoData() {
        // Stopping the server gives the no-data message; the finally block restarts it so the
        // later assertions have a server.
        server.stop()
        try {
            val noServer = ranking()
            assertEquals(View.VISIBLE, noServer.findViewById<View>(R.id.loading_no_data)!!.visibility)
            assertEquals(app.getString(R.string.text_no_data), noServer.text(R.id.mTvLoading))
        } finally {
            server.start()
        }
        val main = ranking()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loading_no_data)!!.visibility)
        // A reachable server with none of this test's profiles gives the no-ranking message
        // instead.
        assertEquals(app.getString(R.string.text_no_data_rank), main.text(R.id.mTvLoading))
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        refresh.pull()
        // A refresh that still finds nothing must not leave the spinner running.
        assertFalse(refresh.isRefreshing)
    }
}
