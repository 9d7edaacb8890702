/*
 * Sets up the main screen. It starts the ads SDK and popup banner, an analytics session, the CCU
 * service, the notice banner and push-token registration. It then wires a bottom navigation bar
 * that switches between a home fragment and a ranking fragment by showing and hiding them.
 * initEvent gates the fight button on a stored user name, then requests the player's profile from
 * the server and copies its fields into preferences. The back key first returns to the home tab
 * and only on home offers an exit dialog.
 */
package com.sollemex.puzzlegame.ui

import android.graphics.Color
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.flurry.android.FlurryAgent
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.sollemex.bannersdk.NoticeAds
import com.sollemex.ccusdk.SolleMexCcuSDK
import com.sollemex.puzzlegame.BannerShow
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseActivity
import com.sollemex.puzzlegame.dialog.DialogExit
import com.sollemex.puzzlegame.notification.MyFirebaseMessagingService
import com.sollemex.puzzlegame.ui.fragment.HomeFragment
import com.sollemex.puzzlegame.ui.fragment.RankingFragment
import com.sollemex.puzzlegame.utils.Sound
import com.sollemex.puzzlegame.utils.Utils

import org.json.JSONObject

class MainActivity : BaseActivity() {
		override fun getLayoutRes(): Int {
        return R.layout.activity_main
    }

    override fun beforeOncreate() {
    }

    override fun initData() {
    	MobileAds.initialize(this) {}
    	 BannerShow.loadPopupBanner(this)

			setSolleMexSDK()
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        bottomNavigationView.setOnNavigationItemSelectedListener { item: MenuItem ->
            val selectedItemTag = item.itemId.toString()
            var fragment: Fragment? = supportFragmentManager.findFragmentByTag(selectedItemTag)
            if (fragment == null) {
                // Only the home and ranking items build a fragment. Any other id leaves fragment
                // null, so no transaction runs, but the listener still returns true.
                fragment = when (item.itemId) {
                    R.id.item_home -> HomeFragment.newInstance()
                    R.id.item_ranking -> RankingFragment.newInstance()
                    else -> null
                }
            }
	
            if (fragment != null) {
                supportFragmentManager.beginTransaction().apply {
	
                    val currentFragment = supportFragmentManager.findFragmentByTag(selectedItemTag)
                    currentFragment?.let { hide(it) }
	
                    // The first selection of a tab adds its fragment under its tag. Later
                    // selections show the existing instance, so its state is kept.
                    if (!fragment.isAdded) {
                        add(R.id.fragment_container, fragment, selectedItemTag)
                    } else {
                        show(fragment)
                    }

                    // Every other added fragment is hidden. After the commit, the selected
                    // fragment is the only visible one among those added.
                    for (f in supportFragmentManager.fragments) {
                        if (f != fragment) {
                            if (f.isAdded) {
                                this.hide(f)
                            }
                        }
                    }
	
                    commit()
                }
            }
            // Returning true accepts the selection, so the bar highlights the item.
            true
        }
	
        if (savedInstanceState == null) {
            // Setting the selected id calls the listener above, which adds HomeFragment. This runs
            // only on a fresh start, not when the activity is recreated with saved state.
            bottomNavigationView.selectedItemId = R.id.item_home
        }
    }
	
    private fun setSolleMexSDK() {
    	 FlurryAgent.onStartSession(mContext)
			val mSolleMexCcuSDK = SolleMexCcuSDK(mContext)
			mSolleMexCcuSDK.isDebug = false
			Log.e("getUUID", Utils.getUUID(mContext))
			// The CCU endpoint path carries the device UUID, followed by the package name, the
			// platform and the game name. The service is started only after this URL is assigned.
			val ccuUrl = "https://www.ccu-service.example:18443/add_ccu_all_json/" + Utils.getUUID(mContext) + "/com.sollemex.puzzlegame/Android/puzzlegame"
			mSolleMexCcuSDK.ccuUrl = ccuUrl
			mSolleMexCcuSDK.startService()
			findViewById<NoticeAds>(R.id.noticeAds).setBackgroundColor(Color.RED)
			findViewById<NoticeAds>(R.id.noticeAds).setTextColor(Color.WHITE)
			// The listener is set before loadAds runs, so the load result is caught. On success
			// the banner becomes visible; on failure or close it is set to GONE; clicks are
			// ignored.
			findViewById<NoticeAds>(R.id.noticeAds).setNoticeAdsListener(object : NoticeAds.NoticeAdsListener {
					override fun onSuccess(strJson: String) {
						findViewById<NoticeAds>(R.id.noticeAds).visibility = View.VISIBLE
					}
					
					override fun onFailed(strErrorMessage: String) {
						findViewById<NoticeAds>(R.id.noticeAds).visibility = View.GONE
					}
					
					override fun onClose() {
						findViewById<NoticeAds>(R.id.noticeAds).visibility = View.GONE
					}
					
					override fun onBannerClick(strJson: String) {
					}
			})
			findViewById<NoticeAds>(R.id.noticeAds).loadAds(Utils.getUUID(mContext))
			
			// Register the push token with the device ID on the server
			val firebaseInstanceId = FirebaseInstanceId.getInstance()
			// The instance-id lookup finishes asynchronously. On failure it only logs and returns,
			// so no token is sent to the server.
			firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
					override fun onComplete(task: Task<InstanceIdResult>) {
						if (!task.isSuccessful) {
							Log.e("FirebaseInstanceId", "getInstanceId failed " + task.exception!!)
							return
						}
						// Get new Instance ID token
						val mToken = task.result!!.token
						Log.d("token", mToken)
						// Send to server
						MyFirebaseMessagingService.sendRegistrationToServer(mToken, Utils.getUUID(mContext))
					}
					
			})
    }

	
    override fun initEvent() {
					
    	findViewById<ImageView>(R.id.item_fight).setOnClickListener {

                // An empty stored user name means no profile yet. The dialog sends the player to
                // the profile page instead of the fight page.
                if (appPreferences.getUserName()==""){
                    val dialogExit = DialogExit(mContext)
                    dialogExit.show()
                    dialogExit.setTitle(getString(R.string.text_play_game))
                    dialogExit.setDescription(getString(R.string.text_play_game_des))
    
                    dialogExit.setOnCallBackListener(object : DialogExit.OnClickListener {
                        override fun onAgree() {
                            startActivity(IndexActivity.newIntent(mContext, IndexActivity.PAGE_PROFILE))
                            dialogExit.dismiss()
                        }

                        override fun onClose() {
                            dialogExit.dismiss()
                        }

                    })
                }else{
                    Sound.onPlay(mContext, Sound.FIGHT)
                    startActivity(IndexActivity.newIntent(mContext, IndexActivity.PAGE_FIGHT))
                }
		  }

        // The listener is registered before the request at the end of initEvent is made. Responses
        // are matched against that exact request URL, so other loads through getService are
        // ignored here.
        getService.setOnCallBackListener(object : GetService.OnLoadDataListener {
           	override fun onSucceed(url: String, strResponse: String) {
                if (url == Url.view_profile+"device_id=" + Utils.getUUID(mContext)) {

                    // JSONObject.getString throws when a key is missing. The setters run in order,
                    // so if "draw" is absent, name, image and win are already saved and draw, lose
                    // and ranking keep their old values.
                    val jsonObj = JSONObject(strResponse)
                    appPreferences.setUserName(jsonObj.getString("name"))
                    appPreferences.setUserImage(jsonObj.getString("image"))
                    appPreferences.setUserWin(jsonObj.getString("win"))
                    appPreferences.setUserDraw(jsonObj.getString("draw"))
                    appPreferences.setUserLose(jsonObj.getString("lose"))
                    appPreferences.setUserRanking(jsonObj.getString("ranking"))

                }
            }

            // On failure the preferences are left as they were.
            override fun onFailed(url: String, error: String) {
                if (url == Url.view_profile+"device_id=" + Utils.getUUID(mContext)) {

                }
            }
        })

        getService.loadGetData(Url.view_profile+"device_id=" + Utils.getUUID(mContext), true)
    }


    /**
     * Back on a non-home tab switches to home through the selection listener. Back on home opens
     * the exit dialog, and only onAgree finishes the activity. Both cases return true; every other
     * key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
		
        	if(findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId != R.id.item_home){
						
        		findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.item_home
           
					}else{
						
        		val dialogExit = DialogExit(mContext)
						dialogExit.show()
        
						dialogExit.setOnCallBackListener(object : DialogExit.OnClickListener {
								override fun onAgree() {
										dialogExit.dismiss()
										
										finish()
								}
								
								override fun onClose() {
										dialogExit.dismiss()
								}
        		})
        	}

            // return true so that the activity doesn't handle `back`
            return true

        }

        return super.onKeyDown(keyCode, event)
    }
			

}
