/*
 * Opens the balance screen, which uses the activity_balance layout and sets its title bar text;
 * newIntent builds the explicit intent that launches it.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity

class BalanceActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "余额"
    }

    override fun layoutId(): Int = R.layout.activity_balance
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, BalanceActivity::class.java)
        }
    }
}
