/*
 * Shows the shop-boss screen, titled in initView, and builds it from the unregistered-shop layout
 * that layoutId returns; newIntent gives other screens the intent to start it.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.ShopBossBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.toast

class ShopBossActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ShopBossActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "店老板"
    }

    private fun getBoss(){
        HttpHelper.boss(object : MyCallback<ShopBossBean>(){
            override fun onFail(msg: String) {
                toast(this@ShopBossActivity,msg)
            }

            override fun onResponse(bean: ShopBossBean) {
                finish()
                toast(this@ShopBossActivity,bean.msg)
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_shop_boos_unregister
}
