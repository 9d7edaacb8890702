/*
 * Runs blocking OkHttp requests against JSON endpoints and reports each outcome through one
 * registered OnLoadDataListener, optionally caching the raw reply in ACache keyed by the request
 * URL. A load call runs on the calling thread and stores the body when booCache is set. It then
 * reads the reply's "Status" field: "True" goes to onSucceed, and anything else goes to onFailed
 * with the reply's "ErrorCode". When the live path cannot deliver, setCacheShow replays the stored
 * reply instead. The listener must be set before loading, because with none set no callback is
 * made.
 */
package com.sollemex.puzzlegame.api

import com.sollemex.puzzlegame.App
import com.sollemex.puzzlegame.utils.ACache
import com.sollemex.puzzlegame.utils.Utils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class GetService {

    /**
     * Only one listener is held; a later setOnCallBackListener call replaces it, and while it is
     * null the ?. calls skip every callback.
     */
    private var onLoadDataListener : OnLoadDataListener? = null
    /**
     * Set to "noData" by setCacheShow when no cached reply exists; nothing here clears it, so it
     * keeps that value after a later success.
     */
    var strError : String = ""

    fun setOnCallBackListener(listener: OnLoadDataListener) {
        this.onLoadDataListener = listener
    }

    interface OnLoadDataListener{
        fun onSucceed(url : String , strResponse : String)
        fun onFailed(url : String , error : String)
    }



    /**
     * postBody is appended to the URL as query text, not sent as a body: url "…get_detail.php?"
     * plus "id=3" requests "…get_detail.php?id=3". That combined string is the cache key, while
     * live callbacks receive url alone.
     */
    fun loadGetData(url : String,postBody : String,booCache : Boolean) {
        Utils.Loge("url : $url$postBody")

        val okHttpClient = OkHttpClient()
        val request = Request.Builder()
                .url(url+postBody)
                .build()

        try {
            okHttpClient.newCall(request).execute().use { response ->
                val strResponse = response.body()?.string()
                Utils.Loge("url : $strResponse")

                if (booCache){
                    // An empty body is not stored, so an earlier good entry under the same key
                    // survives.
                    if (strResponse != ""){
                        ACache.get(App.instance).put(url + postBody,strResponse)
                    }
                }

                val jsonObjStatus = JSONObject(strResponse)
                // If the body is not JSON or lacks "Status", getString throws and control passes
                // to the catch below.
                if (jsonObjStatus.getString("Status") == "True") {
                    if (strResponse != null) {
                        if (onLoadDataListener != null) onLoadDataListener!!.onSucceed(url, strResponse)
                        else setCacheShow(url+postBody)
                    }else{
                        setCacheShow(url+postBody)
                    }
                }else{
                    if (strResponse != null) {
                        if (onLoadDataListener != null) onLoadDataListener!!.onFailed(url, jsonObjStatus.getString("ErrorCode"))
                        else setCacheShow(url+postBody)
                    }else{
                        setCacheShow(url+postBody)
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure here, whether network, parsing or a missing key, replays the cached
            // reply when caching is on and otherwise reports "Disconnect".
            if (booCache){
                setCacheShow(url+postBody)
            }else{
                onLoadDataListener?.onFailed(url, "Disconnect")
            }

        }
    }

    /**
     * Same flow for a complete URL, which is both the cache key and the callback URL; here a null
     * body is checked before parsing.
     */
    fun loadGetData(url : String,booCache : Boolean) {
        Utils.Loge("url : $url")

        val okHttpClient = OkHttpClient()
        val request = Request.Builder()
                .url(url)
                .build()

        try {
            okHttpClient.newCall(request).execute().use { response ->
                val strResponse = response.body()?.string()
                Utils.Loge("newCall : $strResponse")

                if (booCache){
                    if (strResponse != ""){
                        ACache.get(App.instance).put(url,strResponse)
                    }
                }

                if (strResponse != null) {
                    Utils.Loge("newCall : strResponse != null")
                    val jsonObjStatus = JSONObject(strResponse)
                    if (jsonObjStatus.getString("Status") == "True") {
                        Utils.Loge("newCall : status = true")
                        if (onLoadDataListener != null) onLoadDataListener!!.onSucceed(url, strResponse)
                        else setCacheShow(url)
                    }else{
                        Utils.Loge("newCall : status = false")
                        if (onLoadDataListener != null) onLoadDataListener!!.onFailed(url, jsonObjStatus.getString("ErrorCode"))
                        else setCacheShow(url)
                    }
                }else{
                    Utils.Loge("newCall : strResponse = null")
                    if (booCache){
                        setCacheShow(url)
                    }else{
                        onLoadDataListener?.onFailed(url, "Disconnect")
                    }
                }
            }
        } catch (ex: Exception) {
            if (booCache){
                setCacheShow(url)
            }else{
                onLoadDataListener?.onFailed(url, "Disconnect")
            }

        }
    }

    /**
     * Serves only the stored reply; url must equal the key used when storing, such as url plus
     * postBody for the query-string loadGetData.
     */
    fun loadGetCacheData(url : String) {
        Utils.Loge("url : " + url);
        setCacheShow(url);
    }

    /**
     * Reads the stored string for the key; a missing or empty entry becomes onFailed with
     * "noData".
     */
    private fun setCacheShow(url : String) {
        val strJson = ACache.get(App.instance).getAsString(url)
        if (strJson != null && strJson != "") {
            Utils.Loge("CacheData : " + strJson)
            // A cached non-"True" reply is served as the failure it was, with its ErrorCode.
            val jsonObjStatus = JSONObject(strJson)
            if (jsonObjStatus.optString("Status") == "True") onLoadDataListener?.onSucceed(url, strJson)
            else onLoadDataListener?.onFailed(url, jsonObjStatus.optString("ErrorCode"))
        } else {
            strError = "noData"
            Utils.Loge("CacheData : " + strError)
            onLoadDataListener?.onFailed(url, strError)
        }
    }


    /**
     * Unlike the GET variants, this has no catch, so IOException and JSONException reach the
     * caller. postBody is sent as a JSON request body and the cache key is url alone, so replies
     * to different bodies at one url overwrite each other.
     */
    @Throws(IOException::class, JSONException::class)
    fun loadPostData(url : String,postBody : String,booCache : Boolean) {
        Utils.Loge("url : $url$postBody")


        val MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
        val okHttpClient = OkHttpClient()
        val requestBody = RequestBody.create(MEDIA_TYPE,postBody)
        val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

        okHttpClient.newCall(request).execute().use { response ->
            val strResponse = response.body()?.string()
            // Stored without the empty-body check the GET variants make.
            if (booCache) ACache.get(App.instance).put(url,strResponse)
            val jsonObjStatus = JSONObject(strResponse)
            if (jsonObjStatus.getString("Status") == "True") {
                if (strResponse != null && onLoadDataListener != null) {
                    onLoadDataListener!!.onSucceed(url, strResponse)
                } else {
                    setCacheShow(url)
                }
            } else if (strResponse != null && onLoadDataListener != null) {
                onLoadDataListener!!.onFailed(url, jsonObjStatus.getString("ErrorCode"))
            } else {
                setCacheShow(url)
            }
        }
    }
}
