/*
 * Receives the WeChat payment result and forwards its error code as a WXPayEvent before closing.
 */
package com.vellalin.recycle.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellalin.recycle.event.WXPayEvent
import org.greenrobot.eventbus.EventBus

/** Called back by the WeChat SDK after a payment: posts the result as WXPayEvent and closes. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Unlike the login event this one is not sticky, so only subscribers registered at this
        // moment get it. The code is passed on as is, whether or not it is a success.
        EventBus.getDefault().post(WXPayEvent(resp.errCode))
    }
}
