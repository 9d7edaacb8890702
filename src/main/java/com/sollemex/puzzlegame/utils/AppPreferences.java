/*
 * Keeps the player's name, image, win/draw/lose/ranking counters, a list of offline game results
 * and a push flag in one private SharedPreferences file. All values are strings except the push
 * flag. Every setter writes through the same editor and calls commit() right away, so each change
 * is stored before the call returns.
 */
package com.sollemex.puzzlegame.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String APP_SHARED_PREFS = "com.sollemex.puzzlegame";
    private SharedPreferences sharedPrefs;
    /**
     * Created once per instance and reused by every setter.
     */
    private SharedPreferences.Editor prefsEditor;

    public AppPreferences(Context context) {
        this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = sharedPrefs.edit();
    }

    public String getUserName() {
        return sharedPrefs.getString("user_name", "");
    }

    public void setUserName(String username) {
        prefsEditor.putString("user_name", username);
        prefsEditor.commit();
    }

    public String getUserImage() {
        return sharedPrefs.getString("user_image", "");
    }

    public void setUserImage(String userimage) {
        prefsEditor.putString("user_image", userimage);
        prefsEditor.commit();
    }

    /**
     * The counters are stored as strings and read back as "0" when never set, so callers have to
     * parse them.
     */
    public String getUserWin() {
        return sharedPrefs.getString("user_win", "0");
    }

    public void setUserWin(String userwin) {
        prefsEditor.putString("user_win", userwin);
        prefsEditor.commit();
    }

    public String getUserDraw() {
        return sharedPrefs.getString("user_draw", "0");
    }

    public void setUserDraw(String userdraw) {
        prefsEditor.putString("user_draw", userdraw);
        prefsEditor.commit();
    }

    public String getUserLose() {
        return sharedPrefs.getString("user_lose", "0");
    }

    public void setUserLose(String userlose) {
        prefsEditor.putString("user_lose", userlose);
        prefsEditor.commit();
    }

    public String getUserRanking() {
        return sharedPrefs.getString("user_ranking", "0");
    }

    public void setUserRanking(String userranking) {
        prefsEditor.putString("user_ranking", userranking);
        prefsEditor.commit();
    }

    /**
     * An empty string means no offline results are queued; addUserPlayOffline relies on this to
     * choose its branch.
     */
    public String getUserPlayOffline() {
        return sharedPrefs.getString("user_play_offline", "");
    }

    public void setUserPlayOffline(String userplayoffline) {
        prefsEditor.putString("user_play_offline", userplayoffline);
        prefsEditor.commit();
    }

    /**
     * Puts the new record in front, so the newest comes first. For example, with "3_win_40_60_7"
     * already stored, addUserPlayOffline("4","lose","20","60","9") stores
     * "4_lose_20_60_9,3_win_40_60_7". Fields are joined with "_" and records with ",", so the
     * values themselves should not contain those characters.
     */
    public void addUserPlayOffline(String levelID, String statusGame, String timePlay, String timeTotal, String partnerID) {
        if(!getUserPlayOffline().equals("")) {
            prefsEditor.putString("user_play_offline", levelID + "_" + statusGame + "_" + timePlay + "_" + timeTotal + "_" + partnerID + "," + getUserPlayOffline());
        }
        else {
            prefsEditor.putString("user_play_offline", levelID + "_" + statusGame + "_" + timePlay + "_" + timeTotal + "_" + partnerID);
        }
        prefsEditor.commit();
    }

    /**
     * Push is treated as enabled until it is explicitly set to false.
     */
    public boolean getPush() {
        return sharedPrefs.getBoolean("push_setting", true);
    }

    public void setPush(boolean settingPush) {
        prefsEditor.putBoolean("push_setting", settingPush);
        prefsEditor.commit();
    }
}
