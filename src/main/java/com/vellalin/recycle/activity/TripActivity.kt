/*
 * Shows a screen whose only behavior beyond the base activity is setting the inherited title text.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

class TripActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, TripActivity::class.java)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_trip
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "\u65c5\u6e38"
    }
}
