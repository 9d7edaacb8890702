/*
 * Plays sound effects through one shared MediaPlayer held in mp, so starting a new effect normally
 * cuts off the one before it. onPlay disposes of or hands off the previous player, maps the key to
 * a raw resource, then creates and starts a new player. onStop stops and releases the current
 * player and clears mp.
 */
package com.sollemex.puzzlegame.utils

import android.content.Context
import android.media.MediaPlayer
import com.sollemex.puzzlegame.R

object Sound {

    /**
     * These keys are what onPlay accepts; == on Kotlin strings compares their contents, so equal
     * literals from elsewhere also match.
     */
    val WIN = "win"
    val DRAW = "draw"
    val LOSE = "lose"
    val CLICK = "click"
    val CLICK_START = "click_start"
    val TRUE = "true"
    val FALSE = "false"
    val SKIP = "skip"
    val START = "start"
    val FIGHT = "fight"
    val END_GAME = "end_game"

    /**
     * Shared by all callers; it is null before the first play and after onStop.
     */
    var mp: MediaPlayer? = null

    fun onPlay(context: Context, string: String) {
        // If END_GAME is requested while a sound is playing, the old player is not stopped and
        // keeps playing alongside the new one, released once it finishes. A finished player is
        // released before it is replaced.
        if (mp != null && mp!!.isPlaying) {
            if (string != END_GAME) {
                mp?.stop()
                mp?.release()
            } else {
                mp?.setOnCompletionListener { it.release() }
            }
        } else {
            // A player that is not playing, such as one that has finished, is released here; when
            // mp is null the safe call skips this.
            mp?.release()
        }
        // For example, onPlay(context, Sound.WIN) matches the first branch and loads R.raw.win.
        if (string == WIN) {
            mp = MediaPlayer.create(context, R.raw.win)
        } else if (string == DRAW) {
            mp = MediaPlayer.create(context, R.raw.draw)
        } else if (string == LOSE) {
            mp = MediaPlayer.create(context, R.raw.lose)
        } else if (string == CLICK) {
            mp = MediaPlayer.create(context, R.raw.click_zap)
        } else if (string == CLICK_START) {
            mp = MediaPlayer.create(context, R.raw.click_sweeper)
        } else if (string == TRUE) {
            mp = MediaPlayer.create(context, R.raw.success)
        } else if (string == FALSE) {
            mp = MediaPlayer.create(context, R.raw.fail)
        } else if (string == SKIP) {
            mp = MediaPlayer.create(context, R.raw.skip)
        } else if (string == START) {
            mp = MediaPlayer.create(context, R.raw.start_game)
        } else if (string == FIGHT) {
            mp = MediaPlayer.create(context, R.raw.fight)
        } else if (string == END_GAME) {
            mp = MediaPlayer.create(context, R.raw.end_game_ef)
        }

        // MediaPlayer.create returns null when it cannot prepare the resource, and the safe call
        // then skips starting.
        mp?.start()
    }

    fun onStop() {
        // Stops and releases the player, then clears mp so that the next onPlay call finds nothing
        // left to release.
        mp?.stop()
        mp?.release()
        mp = null
    }
}
