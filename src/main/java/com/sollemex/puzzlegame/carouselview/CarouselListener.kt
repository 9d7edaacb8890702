/*
 * Callback receiving a carousel's scroll offsets and its new position.
 */
package com.sollemex.puzzlegame.carouselview

interface CarouselListener {

    fun onScroll(dx: Int, dy: Int)

    fun onPositionChange(position: Int)
}
