package com.sollemex.puzzlegame.model

import com.sollemex.puzzlegame.carouselview.CarouselModel

/**
 * One category of the server's menu (a "Datarow" entry) with its games, the "data_group" entries.
 */
class GameType(
    val idm: String,
    val name: String,
    val image: String,
    val listGame: ArrayList<GameCategory>
) {
    /**
     * One game of a category; the carousel holds these.
     */
    class GameCategory(
        val ids: String,
        val name: String,
        val image: String,
        val link: String
    ) : CarouselModel()
}
