package com.sollemex.puzzlegame.carouselview

/**
 * Has no members, so instances carry no state; the carousel's items extend it.
 */
open class CarouselModel {
}
