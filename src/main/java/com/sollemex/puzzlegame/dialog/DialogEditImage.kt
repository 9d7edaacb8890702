/*
 * Shows a full-screen dialog that fetches a list of profile image addresses and lets the user pick
 * one. onCreate builds the GetService, registers its callback, wires the cancel button and only
 * then starts the load, so the callback is in place before any response arrives. A successful
 * image_profile response is parsed into listImage and handed to SelectImageProfileAdapter in a
 * three-column grid. Tapping a cell reports that image string through onAgree and dismisses the
 * dialog. The caller must set the listener before cancel or any cell is tapped, because both paths
 * call it.
 */
package com.sollemex.puzzlegame.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.SelectImageProfileAdapter
import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.api.Url
import com.sollemex.puzzlegame.utils.Utils
import org.json.JSONObject

class DialogEditImage(context: Context) : Dialog(context, R.style.AppTheme) {
    val mContext = context
    /**
     * Set by setOnCallBackListener; because it is lateinit, a cancel or image tap before it is set
     * throws instead of doing nothing.
     */
    lateinit var listener: OnClickListener
    lateinit var getService: GetService

    var listImage = ArrayList<String>()

    interface OnClickListener {
        fun onAgree(name: String)
        fun onClose()
    }

    fun setOnCallBackListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)
        getService = GetService()

        setContentView(View.inflate(context, R.layout.dialog_image_profile, null))
        getService.setOnCallBackListener(object : GetService.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                // Only the image_profile response is handled. Each Datarow object adds its image
                // field, so a three-row array appends three strings before the grid is built.
                if (url == Url.image_profile) {
                    val obj = JSONObject(strResponse)
                    val arr = obj.getJSONArray("Datarow")
                    for (i in 0 until arr.length()) {
                        val objData = arr.getJSONObject(i)
                        listImage.add(objData.getString("image"))
                        Utils.Loge(listImage[i])
                    }
                    setProfileAdapter()
                }
            }

            // A failed load is ignored, so the grid stays empty and only cancel does anything.
            override fun onFailed(url: String, error: String) {}
        })

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            listener.onClose()
            dismiss()
        }

        loadData()
    }

    private fun loadData() {
        getService.loadGetData(Url.image_profile, true)
    }

    private fun setProfileAdapter() {
        val adapter = SelectImageProfileAdapter(mContext, listImage)
        adapter.setOnItemClickListener(object : SelectImageProfileAdapter.OnClickListener {
            override fun onClick(image: String) {
                listener.onAgree(image)
                dismiss()
            }
        })
        val myRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        with(myRecyclerView) {
            myRecyclerView.layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = false
            this.adapter = adapter
            onFlingListener = null
        }
        adapter.notifyDataSetChanged()
    }
}
