/*
 * Sets up the view once, at construction, with a layout manager, the adapter, a snap helper and a
 * single scroll listener. On each scroll that listener rescales the children when scaling is on
 * and asks for more items when lazy loading is on. The slider runnable and setCurrentPosition
 * share currentPosition: each slide advances it by one and smooth-scrolls there. The runnable then
 * posts itself again every SLIDE_DELAY milliseconds until enableSlider(false) removes it.
 */
package com.sollemex.puzzlegame.carouselview

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sollemex.puzzlegame.utils.Utils
import kotlin.math.abs
import kotlin.math.min

/**
 * Lays the adapter's items out in a row on the view, snaps the nearest item to the centre and
 * optionally scales, slides and loads more. A new Carousel on the same view replaces the old one.
 */
class Carousel(
    private val activity: AppCompatActivity,
    private val view: CarouselView,
    private val adapter: CarouselAdapter
) {
    private val layoutManager = LinearLayoutManager(activity)
    private var scale = false
    private var currentPosition = 0
    private var lazyLoadListener: CarouselLazyLoadListener? = null
    private var page = 0
    private var loadedCount = 0
    private val slider = object : Runnable {
        override fun run() {
            // Wraps round: with 5 items, position 4 goes to 0. With no items nothing scrolls, but
            // the loop keeps running.
            if (adapter.itemCount > 0) setCurrentPosition((currentPosition + 1) % adapter.itemCount)
            view.postDelayed(this, SLIDE_DELAY)
        }
    }

    init {
        view.layoutManager = layoutManager
        view.adapter = adapter
        // Clearing the fling listener is required because LinearSnapHelper refuses to attach to a
        // view that already has one, which an earlier Carousel on the same view would have left.
        view.clearOnScrollListeners()
        view.onFlingListener = null
        LinearSnapHelper().attachToRecyclerView(view)
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scale) scaleChildren()
                val listener = lazyLoadListener ?: return
                val total = adapter.itemCount
                // Fires once per item count. With 10 items, the last visible position reaching 8
                // calls onLoadMore with page 1 and total 10; later scrolls stay quiet until the
                // adapter holds more than 10.
                if (total > loadedCount && layoutManager.findLastVisibleItemPosition() >= total - 2) {
                    loadedCount = total
                    page++
                    listener.onLoadMore(page, total, view)
                }
            }
        })
    }

    /**
     * 0 lays the items out horizontally, 1 vertically.
     */
    fun setOrientation(orientation: Int, reverse: Boolean) {
        layoutManager.orientation = orientation
        layoutManager.reverseLayout = reverse
    }

    fun scaleView(enabled: Boolean) {
        scale = enabled
    }

    fun enableSlider(enabled: Boolean) {
        // Removing first keeps repeated enableSlider(true) calls from running two loops at once.
        view.removeCallbacks(slider)
        if (enabled) view.postDelayed(slider, SLIDE_DELAY)
    }

    fun lazyLoad(enabled: Boolean, listener: CarouselLazyLoadListener) {
        lazyLoadListener = if (enabled) listener else null
    }

    fun add(model: CarouselModel) {
        adapter.items.add(model)
        adapter.notifyItemInserted(adapter.items.size - 1)
    }

    /**
     * Scrolls so that the item at position stands in the centre.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
        val scroller = object : LinearSmoothScroller(activity) {
            // Returns the distance from the item's centre to the box's centre, so the target lands
            // in the middle: box 0..1000 and item 700..900 give 500 - 800 = -300.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
    }

    /**
     * The item nearest the centre gets Utils.BIG_SCALE; the others shrink towards
     * Utils.SMALL_SCALE as they move half the view's size away.
     */
    private fun scaleChildren() {
        val horizontal = layoutManager.orientation == RecyclerView.HORIZONTAL
        val half = (if (horizontal) view.width else view.height) / 2f
        // Before layout the size is 0, which would make the ratio below NaN or infinite.
        if (half == 0f) return
        for (i in 0 until view.childCount) {
            val child: View = view.getChildAt(i)
            val childCenter = if (horizontal) (child.left + child.right) / 2f else (child.top + child.bottom) / 2f
            // In a view 1000 wide, half is 500. A child centred at 750 is 250 away, a ratio of
            // 0.5, so it gets BIG_SCALE minus half of DIFF_SCALE. Any child 500 or more away gets
            // the full reduction.
            val factor = Utils.BIG_SCALE - Utils.DIFF_SCALE * min(1f, abs(half - childCenter) / half)
            child.scaleX = factor
            child.scaleY = factor
        }
    }

    companion object {
        private const val SLIDE_DELAY = 3000L
    }
}
