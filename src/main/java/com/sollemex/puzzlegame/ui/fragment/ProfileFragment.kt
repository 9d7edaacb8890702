/*
 * Shows the user's stored name, picture and offline play history, and lets the user change the
 * name and picture before sending them to the server. onViewCreated builds the loading dialog,
 * reads the device id, registers the single service callback and fills the view. onActivityCreated
 * then wires the click listeners. Edits are kept only in strName and strImage until Save sends one
 * request. On success those values are written to preferences and the hosting activity is closed.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.HistoryAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.dialog.DialogEditImage
import com.sollemex.puzzlegame.dialog.DialogEditName
import com.sollemex.puzzlegame.dialog.DialogLoading
import com.sollemex.puzzlegame.model.History
import com.sollemex.puzzlegame.utils.Utils
import java.net.URLEncoder
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : BaseFragment() {
    // Pending name edit. An empty string means "unchanged", so blank values are never sent or
    // stored.
    var strName = ""
    // Pending image edit, with the same empty-means-unchanged rule as strName.
    var strImage = ""
    // Sent as device_id with every profile request, whether it is an update or an add.
    var strDeviceID = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }
    lateinit var dialogLoading: DialogLoading
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is lateinit because the service callback and the Save button use it, and both exist
        // only once this line has run.
        dialogLoading = DialogLoading(activity!!)
        dialogLoading.setCancelable(true)
        strDeviceID = Utils.getUUID(activity!!)
        // Both success branches do the same work: they store only the non-empty edits and then
        // finish the activity. Responses for any other URL just dismiss the dialog. A failure
        // leaves the dialog open with a message instead of closing it.
        getGetService().setOnCallBackListener(object : GetService.OnLoadDataListener{
            override fun onSucceed(url: String, strResponse: String) {
                if(url == Url.update_profile){
                    if(strName != "")getAppPreferences().setUserName(strName)
                    if(strImage != "")getAppPreferences().setUserImage(strImage)
                    Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show()
                    if (activity != null) activity!!.finish()
                }else if(url == Url.add_profile){
                    if(strName != "")getAppPreferences().setUserName(strName)
                    if(strImage != "")getAppPreferences().setUserImage(strImage)
                    Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show()
                    if (activity != null) activity!!.finish()
                }
                dialogLoading.dismiss()
            }

            override fun onFailed(url: String, error: String) {
                dialogLoading.loadingFailed(getString(R.string.text_not_data))
            }
        })

        // These are the stored values. Pending edits replace them on screen only after the dialogs
        // return.
        mTvName.text = getAppPreferences().getUserName()
        Glide.with(activity!!)
            .load(getAppPreferences().getUserImage())
            .placeholder(R.mipmap.img_default)
            .into(img_profile)

        setHistory()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        layout_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is pre-filled with the stored name. Agreeing changes only the label
                // and strName, and nothing is saved until btnSave is pressed.
                val dialogEditName = DialogEditName(activity!!)
                dialogEditName.show()
                dialogEditName.setTitleName(getString(R.string.text_edit_name))
                val name = getAppPreferences().getUserName()
                dialogEditName.setName(name)
                dialogEditName.setOnCallBackListener(object : DialogEditName.OnClickListener {
                    override fun onAgree(name: String) {
                        strName = name
                        mTvName.text = strName
                        dialogEditName.dismiss()
                    }

                    override fun onClose() {
                    }
                })
            }
        })

        img_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The string the dialog returns is both loaded by Glide as the picture source and
                // kept as the pending image.
                val image = DialogEditImage(activity!!)
                image.show()
                image.setOnCallBackListener(object : DialogEditImage.OnClickListener{
                    override fun onAgree(name: String) {
                        strImage = name
                        Glide.with(activity!!)
                            .load(name)
                            .placeholder(R.mipmap.img_default)
                            .into(img_profile)
                    }

                    override fun onClose() {
                    }

                })
            }
        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When neither field was edited, a toast is shown and no request is made.
                if(strName == "" && strImage==""){
                    Toast.makeText(activity, getString(R.string.text_edit_not_data), Toast.LENGTH_SHORT).show()
                }else{
                    // A stored name that is not empty selects update_profile. Otherwise
                    // add_profile is used. For example, a user who never saved a name goes through
                    // add_profile even when only the picture changed.
                    if(getAppPreferences().getUserName() != ""){
                        // With only the name edited this gives "device_id=<id>&name=<name>", the
                        // name URL-encoded; the image part is left out.
                        var param = "device_id=$strDeviceID"

                        if(strName != ""){
                            param += "&name=" + URLEncoder.encode(strName, "UTF-8")
                        }

                        if(strImage != ""){
                            param += "&image=" + URLEncoder.encode(strImage, "UTF-8")
                        }

                        dialogLoading.loadingStart()
                        getGetService().loadGetData(Url.update_profile,param,false)
                    }else{
                        // The parameter string is built exactly as in the update branch. Only the
                        // URL differs.
                        var param = "device_id=$strDeviceID"

                        if(strName != ""){
                            param += "&name=" + URLEncoder.encode(strName, "UTF-8")
                        }

                        if(strImage != ""){
                            param += "&image=" + URLEncoder.encode(strImage, "UTF-8")
                        }

                        dialogLoading.loadingStart()
                        getGetService().loadGetData(Url.add_profile,param,false)
                    }
                }
            }
        })
    }

    // Builds the history list from one stored string of comma-separated records. Each record is
    // split on "_" into at least five parts, and the fifth must be an integer. For example,
    // "a_b_c_d_12" becomes History("a","b","c","d",12). Any record with fewer parts or a
    // non-integer fifth part throws. The catch then clears the whole stored history, and no
    // adapter is attached. An empty stored string also lands there, because "".split("_") has only
    // one element.
    private fun setHistory() {
        try {
            val userPlayOffline = getAppPreferences().getUserPlayOffline()
            val arrScore = userPlayOffline.split(",")
            val arrHistory: ArrayList<History> = ArrayList()
            for (i in arrScore.indices) {
                val item = arrScore[i].split("_")
                arrHistory.add(
                    History(
                        item[0],
                        item[1],
                        item[2],
                        item[3],
                        item[4].toInt(),
                    )
                )
            }

            val adapter = HistoryAdapter()
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.adapter = adapter
            recyclerView.onFlingListener = null
            adapter.setItemArray(arrHistory)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            getAppPreferences().setUserPlayOffline("")
        }
    }
}
