/*
 * Registration screen that collects a phone number, SMS code, two password entries and an
 * agreement checkbox, then registers the user through HttpHelper. Tapping the code button asks the
 * server for a code, and on success greys the button and runs a one-second countdown that shares
 * the time field. Submitting validates the inputs in a fixed order and then posts them. A
 * non-empty openid extra is sent with the request and makes success open MainActivity with a
 * stored token instead of just closing. Text watchers on all four fields restyle the register
 * button as the user types.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import com.lihang.ShadowLayout

import org.json.JSONObject
import org.xutils.common.util.LogUtil

class RegisterActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    companion object {
        /**
         * Both extras default to empty strings, and only openid is read back in this class.
         */
        fun newIntent(
            context: Context,
            accessToken: String = "",
            openid: String = "",
        ): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("accessToken", accessToken)
            intent.putExtra("openid", openid)
            return intent
        }
    }

    /**
     * Lazy, so the extra is read on first use after the intent exists; a missing extra becomes an
     * empty string, which selects the plain finish() path on success.
     */
    private val openid by lazy { intent.getStringExtra("openid") ?: "" }
    /**
     * Seconds left before another code can be requested; ticks decrement it and it is reset to 60
     * when it reaches zero, so the next request starts from a full minute.
     */
    private var time = 60

    override fun layoutId() = R.layout.activity_register

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "注册"

        findViewById<TextView>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vLogin).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.vRegister).setOnClickListener(this)
        // Starts hidden to match the inactive look until afterTextChanged sees valid lengths.
        findViewById<ShadowLayout>(R.id.vRegister).setShadowHidden(true)

        findViewById<EditText>(R.id.etPhone).addTextChangedListener(this)
        findViewById<EditText>(R.id.etCode).addTextChangedListener(this)
        findViewById<EditText>(R.id.etPwd1).addTextChangedListener(this)
        findViewById<EditText>(R.id.etPwd2).addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by comparing it with each view found again by id.
        when (v) {
            findViewById<TextView>(R.id.tvGetCode) -> {
                getCode()
            }
            findViewById<LinearLayout>(R.id.vLogin) -> {
                finish()
            }
            findViewById<TextView>(R.id.vProtocol) -> {
                startActivity(WebActivity.newIntent(this, title = "用户隐私及服务协议", url = "http://recycle-app.example:8021/h5/tiaokuan.html"))
            }
            findViewById<ShadowLayout>(R.id.vRegister) -> {
                register()
            }
        }
    }

    /**
     * Each call posts one tick a second later on the code button, and a tick that does not finish
     * calls countdown() again. Starting from 60, the label reads 59s, 58s, and so on down to 1s.
     * On the sixtieth tick time hits 0, so the label, clickability and blue background are
     * restored.
     */
    private fun countdown() {
        val tick = object : Runnable {
            override fun run() {
                // Ends the chain of posted ticks once the activity is gone, so no views are
                // touched after destruction.
                if (isDestroyed) return
                time--
                if (time == 0) {
                    time = 60
                    findViewById<TextView>(R.id.tvGetCode).text = "发送验证码"
                    findViewById<TextView>(R.id.tvGetCode).isClickable = true
                    findViewById<TextView>(R.id.tvGetCode).setBackgroundResource(R.drawable.bg_blue_13dp)
                } else {
                    findViewById<TextView>(R.id.tvGetCode).text = String.format("%ss", time)
                    countdown()
                }
            }
        }
        findViewById<TextView>(R.id.tvGetCode).postDelayed(tick, 1000)
    }

    private fun getCode() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        // The number must be exactly 11 characters; other lengths only show a toast.
        if (phone.isNotEmpty() && phone.length == 11) {
            HttpHelper.authCode(phone, "522", object : StringCallback() {
                override fun onResponse(json: JSONObject, msg: String) {
                    toast(this@RegisterActivity, msg)
                    // The button is disabled only after the server answers; on failure it stays
                    // clickable for a retry.
                    findViewById<TextView>(R.id.tvGetCode).isClickable = false
                    findViewById<TextView>(R.id.tvGetCode).setBackgroundResource(R.drawable.bg_gray_13dp)
                    countdown()
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtil.e(msg)
                    toast(this@RegisterActivity, msg)
                }
            })
        } else toast(this, "请输入正确的手机号")
    }

    /**
     * Checks run in order: phone length, non-empty code, matching passwords, then agreement. The
     * first failure shows a toast and returns before any request is sent.
     */
    private fun register() {
        val params = HashMap<String, String>()
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        if (phone.isNotEmpty() && phone.length == 11) {
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            if (code.isEmpty()) {
                toast(this, "请输入验证码")
                return
            }
            val pwd1 = findViewById<EditText>(R.id.etPwd1).text.toString()
            val pwd2 = findViewById<EditText>(R.id.etPwd2).text.toString()
            if (pwd1 != pwd2) {
                toast(this, "两次输入的密码不一样")
                return
            }
            if (!findViewById<CheckBox>(R.id.agree).isChecked) {
                toast(this, "请勾选协议后再注册")
                return
            }
            params["memberTel"] = phone
            params["memberPassword"] = pwd1
            // Name and picture come from the shared UserInfo singleton rather than from this form.
            params["memberName"] = UserInfo.getInstance().nickname
            params["memberPicture"] = UserInfo.getInstance().faceUrl
            params["msgCode"] = code
            if (openid.isNotEmpty()) params["openid"] = openid
            HttpHelper.register(params, object : StringCallback() {
                override fun onResponse(json: JSONObject, msg: String) {
                    toast(this@RegisterActivity, msg)
                    // With an openid, the response's token and userId plus the entered phone go
                    // into UserInfo before MainActivity opens with CLEAR_TOP. Without one, the
                    // screen just closes back to the previous activity.
                    if (openid.isNotEmpty()) {
                        val token = json.optString("token")
                        val userId = json.optString("userId")
                        UserInfo.getInstance().token = token
                        UserInfo.getInstance().userId = userId
                        UserInfo.getInstance().phone = phone
                        val intent = Intent(this@RegisterActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    } else finish()
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtil.e(msg)
                    toast(this@RegisterActivity, msg)
                }
            })
        } else toast(this, "请输入正确的手机号")
    }

    /**
     * Runs after an edit to any of the four fields and re-evaluates all of them. Blue styling
     * needs exactly 11 phone characters and at least 6 in each password. This only changes
     * appearance; clicks are handled by register() with its own checks.
     */
    override fun afterTextChanged(s: Editable?) {
        if (findViewById<EditText>(R.id.etPhone).length() == 11
            && findViewById<EditText>(R.id.etCode).length() >= 0
            && findViewById<EditText>(R.id.etPwd1).length() >= 6
            && findViewById<EditText>(R.id.etPwd2).length() >= 6
        ) {
            findViewById<TextView>(R.id.tvRegister).setBackgroundResource(R.drawable.bg_blue_23dp)
            findViewById<ShadowLayout>(R.id.vRegister).setShadowHidden(false)
        } else {
            findViewById<TextView>(R.id.tvRegister).setBackgroundResource(R.drawable.bg_gray_23dp)
            findViewById<ShadowLayout>(R.id.vRegister).setShadowHidden(true)
        }
    }

    /**
     * Left empty; only afterTextChanged is used, but TextWatcher requires all three methods.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
