/*
 * Hosts one of several screens, picked by the "page" string extra: each known page sets the title
 * text and puts its fragment into fragment_container. newIntent is the way to build an intent that
 * carries that extra. An optional "game" extra is read first and is used only by the room page.
 * The back button closes the activity.
 */
package com.sollemex.puzzlegame.ui

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.ui.fragment.CreateRoomFragment
import com.sollemex.puzzlegame.ui.fragment.FightFragment
import com.sollemex.puzzlegame.ui.fragment.MoreFragment
import com.sollemex.puzzlegame.ui.fragment.ProfileFragment
import com.sollemex.puzzlegame.ui.fragment.SettingFragment

class IndexActivity : BaseActivity() {
		/**
		 * Holds the "game" extra read in initData. It stays empty when the intent has no extras at
		 * all.
		 */
		var game = ""
    override fun getLayoutRes(): Int {
        return R.layout.activity_index
    }

    override fun initData() {

        val bundle = intent.extras

        if(bundle != null){
            // If extras exist but hold no "game" key, getString returns null and toString() turns
            // it into the text "null", not an empty string.
            game = bundle.getString("game").toString()
        }

        // When the extra is missing, or matches none of the PAGE_ constants, no branch runs. The
        // container keeps whatever the layout puts there and the title is left unchanged.
        val page = intent.getStringExtra(INTENT_PAGE)

        BannerShow.getShowBannerSmall(this, "0")

        if (page != null) {
            when (page) {
                PAGE_SETTING -> {
                    findViewById<TextView>(R.id.mTvTitle).text = getString(R.string.setting)
                    // replace removes any fragment already in the container before adding the new
                    // one, so only the chosen page's fragment is shown.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, SettingFragment())
                            .commit()
                }
                PAGE_RESULT -> {  }
                PAGE_PROFILE -> {
                    findViewById<TextView>(R.id.mTvTitle).text = getString(R.string.profile)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, ProfileFragment())
                            .commit()
										}
                PAGE_FIGHT -> {
                    findViewById<TextView>(R.id.mTvTitle).text = getString(R.string.text_play_online)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, FightFragment())
                            .commit()
                }
                PAGE_MORE -> {
                    findViewById<TextView>(R.id.mTvTitle).text = getString(R.string.text_play_online)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, MoreFragment())
                            .commit()
                }
								 // Only this page uses game. It must be read from the extras above
								 // before this branch runs, or the fragment gets an empty string.
								 PAGE_ROOM -> {
					                  findViewById<TextView>(R.id.mTvTitle).text = getString(R.string.text_play_online)
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, CreateRoomFragment.newInstance(game))
                                .commit()
								}
            }
        }
    }

    override fun initEvent() {
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    override fun beforeOncreate() {
    }

    companion object {

        private const val INTENT_PAGE = "page"

        const val PAGE_RESULT = "result"
        const val PAGE_PROFILE = "profile"
        const val PAGE_SETTING = "setting"
        const val PAGE_FIGHT = "fight"
        const val PAGE_MORE = "more"
        const val PAGE_ROOM = "room"

        /**
         * Sets only the page extra. A caller opening the room page has to add a "game" extra to
         * the returned intent itself.
         */
        fun newIntent(context: Context, page: String): Intent {
            val intent = Intent(context, IndexActivity::class.java)
            intent.putExtra(INTENT_PAGE, page)
            return intent
        }

    }
}
