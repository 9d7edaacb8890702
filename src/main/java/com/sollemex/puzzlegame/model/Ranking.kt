package com.sollemex.puzzlegame.model

/**
 * One row of the ranking list; id "ads" marks a banner row.
 */
class Ranking(
    val id: String,
    val ranking: String,
    val name: String,
    val image: String,
    val win: String
)
