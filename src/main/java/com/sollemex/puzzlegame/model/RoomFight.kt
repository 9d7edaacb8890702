package com.sollemex.puzzlegame.model

import com.google.gson.annotations.SerializedName

/**
 * A page of open rooms, as the room page reply holds them under "Datarow".
 */
class RoomFight(
    @SerializedName("Datarow")
    val datarow: ArrayList<Data> = ArrayList()
) {
    class Data(
        val room_id: String = "",
        val gametype: String = "",
        val gamegroup: String = "",
        val name: String = "",
        val match: String = "",
        val image: String = "",
        val number: String = "",
        val device_id: String = "",
        val score: String = "",
        var datagame: String = ""
    )
}
