/*
 * Runs the app once against a live server so its replies are cached, then stops the server. The
 * menu still fills from the cache, while joining a room, whose reply was not cached, shows a
 * Disconnect toast.
 */
package com.sollemex.puzzlegame

import com.sollemex.puzzlegame.adapter.GameTypeAdapter
import com.sollemex.puzzlegame.carouselview.CarouselView
import com.sollemex.puzzlegame.ui.IndexActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CacheTest : AppTest() {
    @Test
    fun repliesComeFromTheCacheWhenTheServerIsStoppedAndUncachedCallsReportDisconnect() {
        main()
        room("other-device", "Bob", "1")
        val fight = index(IndexActivity.PAGE_FIGHT)
        server.stop()
        try {
            val offline = main()
            idle(400)
            assertEquals(2, (offline.findViewById<CarouselView>(R.id.item_list)!!.adapter as GameTypeAdapter).items.size)

            fight.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)!!.holder(0).performClick()
            dialog().click(R.id.btnGo)
            assertEquals("Disconnect", ShadowToast.getTextOfLatestToast())
        } finally {
            server.start()
        }
    }
}
