package com.vellalin.recycle.application

import android.app.Application
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.xutils.x

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // xUtils needs the application context before any request is made through it.
        x.Ext.init(this)
        // The same app id as Utils' WeChat calls, registered once so WeChat accepts their requests.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID")
    }

    companion object {
        /**
         * Reading this before onCreate has run throws, because the field is lateinit.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
