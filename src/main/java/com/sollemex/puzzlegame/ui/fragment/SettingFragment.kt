/*
 * Builds the settings screen and routes every tap on it through one click handler. onViewCreated
 * creates AppPreferences, registers this fragment as the click listener on the about, publish,
 * share and rate rows and on the push switch, sets the switch from the stored push flag, shows the
 * version text and starts loading the notice list. onClick then toggles the about text and the
 * notice list, opens the store page or a share chooser, or saves the push flag. appPreferences
 * stays null until onViewCreated runs, so onClick checks it before writing.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.sollemex.bannersdk.NoticeAdsListView
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.utils.AppPreferences
import com.sollemex.puzzlegame.utils.Utils
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : Fragment(), View.OnClickListener {

    var appPreferences: AppPreferences? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created per view, so the preference object belongs to this view's lifetime and is
        // rebuilt when the view is recreated.
        appPreferences = AppPreferences(activity)
        mTvAbout.setOnClickListener(this)
        mTvPublish.setOnClickListener(this)
        mTvShare.setOnClickListener(this)
        mTvRate.setOnClickListener(this)
        switchPush.setOnClickListener(this)
        // Shows the saved flag; later taps on the switch write the new state back through onClick.
        switchPush.isChecked = appPreferences!!.push
        // Builds text such as "Version 1.2"; if the version lookup fails, only "Version " is
        // shown, because getAppVersion returns an empty string.
        mTvVersion.text = if (activity == null) null else "Version " + Utils.getAppVersion(activity!!)
        // All three callbacks are empty, so success, failure and item taps on the notice list have
        // no effect here.
        listViewNotice.setNoticeAdsListener(object : NoticeAdsListView.NoticeAdsListViewListener {
            override fun onSuccess(s: String) {}

            override fun onFailed(s: String) {}

            override fun onNoticeClick(s: String) {}
        })
        // The key passed in comes from getUUID, which is the same for each device and is empty
        // when ANDROID_ID cannot be read.
        listViewNotice.loadAds(Utils.getUUID(activity!!))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Switches the about text between VISIBLE and GONE; any state other than VISIBLE,
            // including INVISIBLE, turns it VISIBLE.
            R.id.mTvAbout -> if (mTvAboutDes.visibility == View.VISIBLE) mTvAboutDes.visibility =
                View.GONE
            else mTvAboutDes.visibility = View.VISIBLE

            R.id.mTvRate -> try {
                if (appInstalledOrNot(activity!!, "com.android.vending")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=" + activity!!.packageName)
                    intent.setClassName(
                        "com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                    )
                    startActivity(intent)
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity!!.packageName)
                        )
                    )
                }
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + activity!!.packageName
                        )
                    )
                )
                anfe.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.mTvShare -> {
                val intentShare = Intent(Intent.ACTION_SEND)
                intentShare.type = "text/plain"
                val shareText =
                    getString(R.string.app_name) + " " + "https://play.google.com/store/apps/details?id=" + activity!!.packageName
                intentShare.putExtra(Intent.EXTRA_TEXT, shareText)
                // The chooser lets the user pick the receiving app, and the toast appears at once
                // without waiting for that choice.
                startActivity(Intent.createChooser(intentShare, "Share App"))
                Toast.makeText(activity, "Share App...", Toast.LENGTH_SHORT).show()
            }

            // Same toggle as the about text, applied to the notice list loaded in onViewCreated.
            R.id.mTvPublish -> if (listViewNotice.visibility == View.VISIBLE) listViewNotice.visibility =
                View.GONE
            else listViewNotice.visibility = View.VISIBLE

            // A switch flips its checked state before its click listener runs, so both branches
            // save the new state.
            R.id.switchPush -> if (switchPush.isChecked) {
                if (appPreferences != null) appPreferences!!.setPush(switchPush.isChecked)
            } else {
                if (appPreferences != null) appPreferences!!.setPush(switchPush.isChecked)
            }
        }
    }

    // Returns true only when the package manager finds
    // that package.
    fun appInstalledOrNot(mContext: Context, packageName: String): Boolean {
        val manager = mContext.packageManager
        return try {
            // The returned PackageInfo is ignored; only whether the lookup throws decides the
            // result.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
