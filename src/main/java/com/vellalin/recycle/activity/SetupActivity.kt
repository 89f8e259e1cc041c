/*
 * Settings screen with two actions: one clears Glide's disk cache in the background, the other
 * opens VersionActivity to check the app version.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.vellalin.recycle.R
import com.vellalin.recycle.application.GlideApp
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_my_setting.*

import org.jetbrains.anko.doAsync

class SetupActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SetupActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "设置"
        vClearCache.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Glide's clearDiskCache must not run on the main thread, so it goes through
                // Anko's doAsync.
                this@SetupActivity.doAsync {
                    GlideApp.get(this@SetupActivity).clearDiskCache()
                }
                // The toast is shown straight away and does not wait for the background clear to
                // end.
                toast(this@SetupActivity, "清理成功")
            }

        })
        vCheckVersion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(VersionActivity.newIntent(this@SetupActivity))
            }

        })
    }

    override fun layoutId(): Int = R.layout.activity_my_setting
}
