/*
 * Splash screen that plays the start sound, asks CheckServer to check the server, and moves to
 * MainActivity only when that check reports success.
 */
package com.sollemex.puzzlegame.ui

import android.content.Intent

import com.sollemex.puzzlegame.CheckServer
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.utils.Sound

class SplashActivity : BaseActivity() {

    override fun beforeOncreate() {
        Sound.onPlay(mContext, Sound.START)
    }

    override fun initData() {
        val checkServer: CheckServer = CheckServer(this)
        checkServer.setCallListener(object : CheckServer.CallVersionListener {
            // On failure nothing happens, so the app stays on the splash screen.
            override fun onFailed() {

            }

            override fun onSuccess() {
                goMainActivity()
            }
        })
        checkServer.isCheck()
    }

    fun goMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Finishing the splash means Back from MainActivity does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_splash
    }

    override fun initEvent() {

    }
}
