package com.sollemex.puzzlegame.carouselview

/**
 * Has no members, so instances carry no state.
 */
class CarouselModel {
}
