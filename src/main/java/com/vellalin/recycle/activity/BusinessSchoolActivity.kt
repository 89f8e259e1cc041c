/*
 * Plain screen that only sets its title to 商学院 on top of the shared base layout; newIntent builds
 * the explicit intent callers use to open it.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

class BusinessSchoolActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_business_school

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "商学院"
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, BusinessSchoolActivity::class.java)
    }
}
