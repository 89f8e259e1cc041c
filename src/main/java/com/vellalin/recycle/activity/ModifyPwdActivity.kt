/*
 * Drives one screen for both changing and recovering a password, with the mode picked by the
 * "type" extra that newIntent writes: "1" means change, anything else means forgot. A tap on the
 * code button checks the phone number and asks HttpHelper.authCode for a code. If that succeeds,
 * the button is disabled and a one-second countdown starts that re-enables it later. A tap on the
 * confirm view checks the form fields in order, builds one parameter map and sends it to modify or
 * forget by the same type test. Either path closes the activity on success and only shows a toast
 * on failure.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_modify_password.*
import org.json.JSONObject

class ModifyPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Seconds left before the code button re-enables. countdown decrements it and sets it back to
     * 60 when it reaches 0, so the next request starts a fresh 60-second run.
     */
    private var time = 60
    /**
     * A missing extra gives null, which never equals "1", so it selects the forgot-password path
     * everywhere.
     */
    private val type by lazy { intent.getStringExtra("type") } //1-修改密码；其他-忘记密码

    companion object {
        fun newIntent(context: Context, type: String): Intent {
            val intent = Intent()
            intent.setClass(context, ModifyPwdActivity::class.java)
            intent.putExtra("type", type)
            return intent
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = if (type == "1") "修改密码" else "忘记密码"
    }

    override fun layoutId(): Int = R.layout.activity_modify_password

    override fun onClick(v: View) {
        if (v == tvGetCode) {
            getCode()

        } else if (v == vOk) {
            // Checks run in field order and stop at the first failure, showing that field's hint
            // as the message. The two passwords must match before the code is even checked.
            val phone = etPhone.text.toString()
            if (phone.isEmpty()) {
                toast(this, etPhone.hint)
                return
            }
            val pwd = etPwd1.text.toString()
            if (pwd.isEmpty()) {
                toast(this, etPwd1.hint)
                return
            }
            val pwd2 = etPwd2.text.toString()
            if (pwd2.isEmpty()) {
                toast(this, etPwd2.hint)
                return
            }
            if (pwd != pwd2) {
                toast(this, "两次密码输入不一样！")
                return
            }
            val code = etCode.text.toString()
            if (code.isEmpty()) {
                toast(this, etCode.hint)
                return
            }

            // Both endpoints get the same map. id is read from UserInfo even on the forgot path.
            val hashMap = hashMapOf<String, String>()
            hashMap["id"] = UserInfo.getInstance().userId
            hashMap["memberTel"] = phone
            hashMap["memberPassword"] = pwd
            hashMap["msgCode"] = code
            if (type == "1") {
                modify(hashMap)
            } else {
                forget(hashMap)
            }
        }
    }

    /**
     * Each tick is posted on the button's queue and schedules the next one. Starting from 60, the
     * button shows 59s, 58s down to 1s, and the tick that reaches 0 restores the label,
     * clickability and blue background about 60 seconds after the code was sent.
     */
    private fun countdown() {
        tvGetCode.postDelayed({
            // Ends the chain once the activity is destroyed, so no tick touches the views
            // afterwards.
            if (isDestroyed) return@postDelayed
            time--
            if (time == 0) {
                time = 60
                tvGetCode.text = "发送验证码"
                tvGetCode.isClickable = true
                tvGetCode.setBackgroundResource(R.drawable.bg_blue_13dp)
                return@postDelayed
            }
            tvGetCode.text = "${time}s"
            countdown()
        }, 1000)
    }

    private fun getCode() {
        val phone = etPhone.text.toString()
        // Only an 11-character number passes; the length test alone already rejects an empty one.
        if (phone.isEmpty() || phone.length != 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        // Sends "523" in change mode and "524" otherwise, using the same type test as onClick.
        HttpHelper.authCode(phone, if (type == "1") "523" else "524", object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@ModifyPwdActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@ModifyPwdActivity, msg)
                // The button is disabled only after the server accepts the request, so a failed
                // request leaves it clickable for a retry.
                tvGetCode.isClickable = false
                tvGetCode.setBackgroundResource(R.drawable.bg_gray_13dp)
                countdown()
            }
        })
    }

    private fun modify(hashMap: Map<String, String>) {
        HttpHelper.updatePassword(hashMap, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@ModifyPwdActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@ModifyPwdActivity, msg)
                finish()
            }
        })
    }

    private fun forget(hashMap: HashMap<String, String>) {
        HttpHelper.forgetPassword(hashMap, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@ModifyPwdActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@ModifyPwdActivity, msg)
                finish()
            }
        })
    }
}
