/*
 * Callback that asks for more items, given page, count and CarouselView.
 */
package com.sollemex.puzzlegame.carouselview

interface CarouselLazyLoadListener {

    fun onLoadMore(page: Int, totalItemsCount: Int, view: CarouselView)
}
