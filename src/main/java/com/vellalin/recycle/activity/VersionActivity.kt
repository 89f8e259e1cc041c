/*
 * Shows the app's version and, on tap, asks the server for the latest one. The response's
 * newversion object is parsed with Gson into NewVersionBean, then compared with the same literal
 * shown on screen to choose between the update dialog and a toast.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.NewVersionBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.VersionUtils
import com.vellalin.recycle.util.toast
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_version.*

import org.json.JSONObject

class VersionActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, VersionActivity::class.java)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_version
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "\u7248\u672c\u68c0\u6d4b"
        // This literal must match the one in the comparison below, since the screen and the check
        // each hold their own copy.
        tvVersion.text = "0.9.5"
        vCheckVersion.setOnClickListener {
            getData()
        }
    }

    private fun getData() {
        HttpHelper.getVersion(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@VersionActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                // Only the nested newversion object is given to Gson, so the bean's fields map to
                // its keys, not to the outer response.
                val newversionJson = json.getJSONObject("newversion")
                val bean = Gson().fromJson(newversionJson.toString(), NewVersionBean::class.java)
                // The update dialog is shown only for a strictly newer version, compared part by
                // part; an equal or lower version gives the already-latest toast.
                if (VersionUtils.isNewer(bean.newversion, "0.9.5")) {
                    VersionUtils.showUpdateDialog(this@VersionActivity, bean.newversion, bean.content, bean.downloadurl)
                } else {
                    toast(this@VersionActivity, "\u5df2\u7ecf\u662f\u6700\u65b0\u7684\u7248\u672c")
                }
            }
        })
    }
}
