/*
 * Stores the app's version name, then decides how to continue from the saved protocol flag. If the
 * protocols were already accepted, it waits two seconds, opens MainActivity and closes itself.
 * Otherwise it shows ProtocolsDialog first. Accepting saves the flag so later launches skip the
 * dialog, and cancelling closes the app.
 */
package com.vellalin.recycle.activity

import android.os.Bundle
import android.os.Handler

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.weight.ProtocolsDialog

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        val packInfo = packageManager.getPackageInfo(packageName, 0)
        UserInfo.instance.appVersion = packInfo.versionName
        if (UserInfo.instance.protocol) {
            // Handler() with no argument uses the current thread's looper, which here is the main
            // thread, so the delayed launch runs on the UI thread.
            Handler().postDelayed({
                startActivity<MainActivity>()
                finish()
            }, 2000)
        } else {
            ProtocolsDialog.getInstance("").setListener(supportFragmentManager, "protocols", object : ProtocolsDialog.Callback {
                override fun onOk() {
                    UserInfo.instance.protocol = true
                    startActivity<MainActivity>()
                    finish()
                }

                override fun onCancel() {
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, so refusing the protocols leaves the app.
                    finishAffinity()
                }

            })
        }
    }

    override fun getBarLayout() = 0
}
