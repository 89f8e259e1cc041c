/*
 * Parses a JSON string response with code, msg and optional data fields, and sends it to
 * onResponse or to onFail with a numeric code.
 */
package com.vellalin.recycle.net

import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.util.log
import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback

abstract class StringCallback : Callback.CommonCallback<String> {

    @Throws(JSONException::class)
    abstract fun onResponse(json: JSONObject, msg: String)

    abstract fun onFail(code: Int = 0, msg: String)

    override fun onSuccess(result: String) {
        log(result)
        try {
            val jsonObject = JSONObject(result)
            // A missing or non-numeric code reads as 0, so such a response counts as success.
            val code = jsonObject.optInt("code")
            if (code == 0) {
                val data = jsonObject.optJSONObject("data")
                // When data is absent or not a JSON object, onResponse receives the whole envelope
                // instead of the data object.
                if (data == null) {
                    //无data，取msg
                    val msg = jsonObject.optString("msg")
                    onResponse(jsonObject, msg)
                } else {
                    //有data,取msg
                    val msg = jsonObject.optString("msg")
                    onResponse(data, msg)
                }
            } else {
                //请求失败（code≠0） 取msg
                if (code == 10002) {
                    //token失效
                    UserInfo.getInstance().token  = ""
                }
                // onFail gets the server's own code here, e.g. 10002 after the token has been
                // cleared.
                val msg = jsonObject.optString("msg","没有msg这个字段")
                onFail(code, msg)
            }
        } catch (e: Exception) {
            log(e.toString())
            // Parse errors and exceptions thrown from onResponse or onFail above are reported with
            // code -2, while onError uses -1, so callers can tell a server code from a local or
            // request failure.
            onFail(-2, e.toString())
        }
    }

    override fun onError(ex: Throwable, isOnCallback: Boolean) {
        onFail(-1, ex.message.toString())
    }


    override fun onCancelled(cex: Callback.CancelledException) {

    }


    override fun onFinished() {

    }
}
