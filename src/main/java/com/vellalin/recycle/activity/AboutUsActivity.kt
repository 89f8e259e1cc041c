package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

/**
 * Static "about us" screen; it only sets its title, and the rest of the content comes from the
 * layout.
 */
class AboutUsActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AboutUsActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "关于我们"
    }

    override fun layoutId(): Int = R.layout.activity_my_info_about_us

}
