/*
 * Builds one xUtils RequestParams through chained calls and sends it with the shared x.http()
 * client. The constructor fixes the URL, the multipart flag and headers taken from UserInfo and
 * Build. The add and set methods fill the body and return this, so calls can be chained. get,
 * post, postJson or download then sends the request and hands the response to the given callback.
 * The token header is read once here, so a token changed in UserInfo later does not reach an
 * instance that already exists.
 */
package com.vellalin.recycle.net

import android.os.Build
import com.vellalin.recycle.model.UserInfo
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams
import org.xutils.x
import java.io.File

class HttpParams {
    private val requestParams: RequestParams

    constructor(url: String, multipart: Boolean = true) {
        requestParams = RequestParams(url)
        // Multipart is the default, so body parameters go out as form parts unless false is
        // passed.
        requestParams.isMultipart = multipart
        requestParams.addHeader("token", UserInfo.getInstance().token)
        requestParams.addHeader("platform", "android")
        requestParams.addHeader("version", UserInfo.getInstance().appVersion)
        requestParams.addHeader("device", Build.MODEL)
        requestParams.addHeader("system", Build.VERSION.RELEASE)
    }

    fun addParams(key: String, value: String): HttpParams {
        requestParams.addBodyParameter(key, value)
        return this
    }

    fun addFile(file: File, key: String = "file"): HttpParams {
        // Every file is sent with the image/png content type, whatever its real type.
        requestParams.addBodyParameter(key, file, "image/png")
        return this
    }

    fun addParams(map: Map<String, String>): HttpParams {
        for ((key, value) in map.entries) {
            requestParams.addBodyParameter(key, value)
        }
        return this
    }

    fun setContent(content: String): HttpParams {
        requestParams.bodyContent = content
        return this
    }

    /**
     * Builds a flat JSON object from the map and stores its text as the body, replacing any
     * content set earlier.
     */
    fun setContent(map: Map<String, *>): HttpParams {
        val jsonObject = JSONObject()
        for ((key, value) in map.entries) {
            jsonObject.put(key, value)
        }
        requestParams.bodyContent = jsonObject.toString()
        return this
    }


    fun <T> get(callback: Callback.CommonCallback<T>) {
        x.http().get(requestParams, callback)
    }

    fun <T> post(callback: Callback.CommonCallback<T>) {
        // Logs the URI and the parameters (not the headers) at error level before sending.
        LogUtil.e(requestParams.uri + " " + requestParams.toJSONString())
        x.http().post(requestParams, callback)
    }

    fun <T> postJson(callback: Callback.CommonCallback<T>) {
        LogUtil.e(requestParams.uri + " " + requestParams.toJSONString())
        // The JSON flag is set only here, so get, post and download send the body without it.
        requestParams.isAsJsonContent = true
        x.http().post(requestParams, callback)
    }

    fun <T> download(path: String, callback: Callback.CommonCallback<T>) {
        // The save path and auto-rename are set on the shared params just before the GET, so later
        // sends from this instance keep them.
        requestParams.isAutoRename = true
        requestParams.saveFilePath = path
        x.http().get(requestParams, callback)
    }
}
