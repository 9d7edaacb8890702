/*
 * Builds each server endpoint once, when the object is first used, by joining the server root, the
 * service path in sub and a script or JSON file name. The system property is read only at that
 * point. Setters are private, so the addresses stay fixed afterwards. Names ending in "?" expect
 * query text appended, as loadGetData does with url plus postBody.
 */
package com.sollemex.puzzlegame.api

object Url {

    // The server's address; the system property points the app at another server, e.g. a local one.
    private var index        = System.getProperty("puzzlegame.server", "https://www.gameserver.example/")
    var sub              = "mobileweb/appsmartdirect/guess/serverweb/services/"
        private set
    var version          = index + sub + "datajson/status_and_version_Android.json"
        private set
    var regisPush        = index + sub + "pushUiService.php?"
        private set
    var sendPush         = index + sub + "push_user.php?"
        private set
    var image_profile    = index + sub + "get_image_profile.php"
        private set
    var menu_game        = index + sub + "datajson/get_menu.json"
        private set
    var ranking          = index + sub + "datajson/get_ranking.json"
        private set
    var game_play        = index + sub + "get_detail.php?"
        private set
    var view_profile     = index + sub + "view_profile.php?"
        private set
    var add_profile      = index + sub + "add_profile.php?"
        private set
    var update_profile   = index + sub + "update_profile.php?"
        private set
    var update_score     = index + sub + "update_score.php?"
        private set
    var add_room_play    = index + sub + "add_room_play.php"
        private set
    var get_room_play    = index + sub + "get_room_play_page.php?"
        private set
    var get_room_data    = index + sub + "get_room_datagame.php?"
        private set
    var get_room_user    = index + sub + "add_user_room.php?"
        private set
    var get_room_error   = index + sub + "get_room_error.php?"
        private set



}
