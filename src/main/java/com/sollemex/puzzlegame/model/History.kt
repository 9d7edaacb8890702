package com.sollemex.puzzlegame.model

/**
 * One played game from the stored history; image is a drawable resource id.
 */
class History(
    val date: String,
    val score: String,
    val game: String,
    val gameGroup: String,
    val image: Int
)
