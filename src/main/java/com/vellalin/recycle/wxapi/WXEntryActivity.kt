/*
 * Receives WeChat's login answer, fetches the access token and then the user profile from WeChat's
 * OAuth endpoints, and posts the result for the login screen. The activity finishes as soon as the
 * SDK has dispatched the intent. The two requests are chained, with the second using the openid
 * and token from the first. Only a successful profile reply stores the nickname and avatar in
 * UserInfo and posts a sticky WXEvent.
 */
package com.vellalin.recycle.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.event.WXEvent
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * WeChat's callback for Utils.wxLogin: trades the auth code for an openid and access token, keeps
 * the WeChat nickname and avatar for a later registration, and hands the openid to LoginActivity.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent calls back onResp for the delivered response. finish() follows at once, so
        // the network callbacks below run after the activity is finishing and toast through the
        // application context.
        WXAPIFactory.createWXAPI(this, Constants.WX_APPID).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Anything but a successful auth response, such as a cancelled or denied login, is dropped
        // without a message.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) return
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${Constants.WX_APPID}" +
                "&secret=${Constants.WX_SECRET}&code=${resp.code}&grant_type=authorization_code"
        HttpHelper.getWxAccessToken(url, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                val openid = json.optString("openid")
                val accessToken = json.optString("access_token")
                HttpHelper.getWxUserInfo("https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openid", object : StringCallback() {
                    override fun onResponse(json: JSONObject, msg: String) {
                        UserInfo.instance.nickname = json.optString("nickname")
                        UserInfo.instance.faceUrl = json.optString("headimgurl")
                        // sticky: LoginActivity picks it up when it resumes
                        EventBus.getDefault().postSticky(WXEvent(openid, accessToken))
                    }

                    override fun onFail(code: Int, msg: String) {
                        toast(applicationContext, msg)
                    }
                })
            }

            override fun onFail(code: Int, msg: String) {
                toast(applicationContext, msg)
            }
        })
    }
}
