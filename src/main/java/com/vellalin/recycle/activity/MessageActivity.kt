/*
 * Shows a screen titled "消息" from the activity_message layout, and newIntent builds the Intent to
 * open it.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

class MessageActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MessageActivity::class.java)
        }
    }

    override fun layoutId(): Int = R.layout.activity_message

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "消息"
    }

}
