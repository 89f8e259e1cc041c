/*
 * Shows one bank card's name and number, both taken from the launching intent, and lets the user
 * unbind that card. Tapping vUnbind sends the card id through HttpHelper.unbindCard. The server's
 * message is shown as a toast on failure and on success, and only a success closes the screen
 * shortly afterwards.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_bank_card_detail.*
import org.json.JSONObject

class BankCardDetailActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "银行卡"
        tvCardName.text = intent.getStringExtra("name")
        tvCardNum.text = intent.getStringExtra("num")
        vUnbind.setOnClickListener {
            postData()
        }
    }

    /**
     * The id is read from the intent when the button is tapped and is used only for this request.
     */
    private fun postData() {
        val id = intent.getStringExtra("id")
        HttpHelper.unbindCard(id, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                this@BankCardDetailActivity.toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                this@BankCardDetailActivity.toast(msg)
                // Waits 666 ms so the success toast is seen before finish; posting on vUnbind runs
                // finish on the UI thread.
                vUnbind.postDelayed({
                    finish()
                }, 666)
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_bank_card_detail
    companion object {
        /**
         * The name and num extras are only displayed; id is what the unbind request sends.
         */
        fun newIntent(context: Context, id: String, name: String, num: String): Intent {
            return Intent().apply {
                setClass(context, BankCardDetailActivity::class.java)
                putExtra("id", id)
                putExtra("name", name)
                putExtra("num", num)
            }
        }
    }
}
