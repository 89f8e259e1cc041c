/*
 * Shows the shop screen from activity_shop; its only logic is setting the title, and newIntent
 * gives callers the intent to open it.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

class ShopActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ShopActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "商城"
    }

    override fun layoutId(): Int = R.layout.activity_shop
}
