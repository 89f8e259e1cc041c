/*
 * Collects bank card details and a phone number, and lets the user request an SMS code for that
 * number. When the code request succeeds, the code button disables itself and its text counts down
 * once a second. Commit sends the form fields with the stored token and closes the screen on
 * success. The countdown keeps its state in `time`, which every tick shares.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_bank_card_add.*

import org.json.JSONObject
import org.xutils.common.util.LogUtil

class AddBankCardActivity : BaseActivity() {
    /**
     * Seconds left before another code can be requested. It is reset to 60 when it reaches zero,
     * so the next request starts a full countdown.
     */
    private var time = 60
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AddBankCardActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "添加银行卡"
        vGetCode.setOnClickListener {
            getCode()
        }
        vCommit.setOnClickListener {
            postData()
        }
    }

    private fun getCode() {
        val phone = etPhone.text.toString()
        // Only the length is checked, which must be exactly 11 characters, so non-digit input
        // still passes.
        if (phone.isEmpty() || phone.length!= 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        HttpHelper.authCode(phone, "bankcart", object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                LogUtil.e(msg)
                toast(this@AddBankCardActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@AddBankCardActivity, msg)
                // The button is disabled before the countdown starts, so another tap cannot start
                // a second chain of ticks that would lower `time` twice per second.
                vGetCode.isClickable = false
                countdown()
            }
        })
    }

    // Ticks the resend button once a second until the countdown reaches zero
    private fun countdown() {
        // Each tick re-posts itself. Starting from 60, the first tick shows "59s" and the 59th
        // shows "1s". The 60th tick hits zero and restores the button.
        vGetCode.postDelayed({
            time--
            if (time == 0) {
                time = 60
                vGetCode.text = "发送验证码"
                vGetCode.isClickable = true
                return@postDelayed
            }
            vGetCode.text = String.format("%ss", time)
            countdown()
        },1000)
    }

    private fun postData() {
        val params = HashMap<String, String>()
        // The "openid" field carries the user's stored token.
        params.put("openid", UserInfo.getInstance().token)
        params.put("name", etName.text.toString())
        params.put("ID_card", etIdCardNum.text.toString())
        params.put("bank_name", etBankName.text.toString())
        params.put("card_number", etBankCardNum.text.toString())
        params.put("mobile", etPhone.text.toString())

        HttpHelper.addCard(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@AddBankCardActivity, msg)
            }

            // The screen closes only on success, so after a failure the user can correct the
            // fields.
            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@AddBankCardActivity, msg)
                finish()
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_bank_card_add
}
