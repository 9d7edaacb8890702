/*
 * Sets up process-wide state when the application starts: it keeps itself in a static reference
 * for code with no Context at hand, replaces two default typefaces with bundled fonts and starts
 * Flurry analytics with verbose logging.
 */
package com.sollemex.puzzlegame

import android.app.Application
import android.content.Context
import android.util.Log

import com.flurry.android.FlurryAgent
import com.sollemex.puzzlegame.utils.FontChanger

class App : Application() {

    companion object {
        /**
         * Null until onCreate runs, so any read before the application is created sees null.
         */
        var instance: App? = null
        val instanceContext: Context?
            get() = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        overrideDefaultTypefaces()
        // configure Flurry
        FlurryAgent.Builder().withLogLevel(Log.VERBOSE).withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY")
    }

    private fun overrideDefaultTypefaces() {
        FontChanger.overrideDefaultFont(this, "SERIF", "fonts/PSL114.TTF");
        FontChanger.overrideDefaultFont(this, "SANS_SERIF", "fonts/PSL116.TTF");
    }
}
