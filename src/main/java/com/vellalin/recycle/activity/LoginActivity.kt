/*
 * Presents a phone-and-password login screen that can also complete a login from a sticky WXEvent
 * carrying an openid and access token. Typing in either field restyles the login button. A button
 * click, or a WXEvent received while the screen is resumed, leads into login. login stores the
 * JPush registration id in the UserInfo singleton and sends the request through HttpHelper. On
 * success it fills UserInfo and returns to MainActivity. Failure code 10001 opens registration
 * instead. The EventBus subscription is held only between onResume and onPause.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.event.WXEvent
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class LoginActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }

    }

    private var time = 60

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The title bar's left item is hidden, and its right item is restyled into a button that
        // opens RegisterActivity.
        tvTitleLeft?.visibility = View.GONE
        tvTitleRight?.setBackgroundResource(R.drawable.bg_out_blue_in_white_3dp)
        tvTitleRight?.text = "注册"
        tvTitleRight?.setTextColor(Color.parseColor("#3CBAFF"))
        tvTitleRight?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(RegisterActivity.newIntent(this@LoginActivity))
            }

        })

        vLogin.setOnClickListener(this)
        // The shadow starts hidden because both fields start empty, which matches the gray state
        // that afterTextChanged keeps until the input qualifies.
        vLogin.setShadowHidden(true)

        etPhone.addTextChangedListener(this)
        etPwd.addTextChangedListener(this)
    }

    /**
     * When the activity is brought back with isRegister set to true, it reports RESULT_OK to its
     * caller and closes.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("isRegister", false) == true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // The same watcher serves both fields, so it rechecks both lengths rather than reading s.
        // For example, 11 digits and a 6-character password turn the button blue with a shadow,
        // while 10 digits keep it gray. The button stays clickable either way.
        if (etPhone.length() == 11 && etPwd.length() >= 6) {
            tvLogin.setBackgroundResource(R.drawable.bg_blue_23dp)
            vLogin.setShadowHidden(false)
        } else {
            tvLogin.setBackgroundResource(R.drawable.bg_gray_23dp)
            vLogin.setShadowHidden(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The guard is needed because onResume runs on every return to the screen, and EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The subscription is sticky, so a WXEvent posted while this screen was not registered is
     * delivered on the next register. Removing the event first stops it from being replayed to
     * later registrations.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: Any) {
        EventBus.getDefault().removeStickyEvent(event)
        when (event) {
            is WXEvent -> {
                login(event.openid, event.accessToken)
            }
        }

    }

    /**
     * With no arguments, login takes the phone/password path. A non-empty openid sends only the
     * openid and skips both field checks.
     */
    private fun login(openid: String = "", accessToken: String = "") {
        val pushId = JPushInterface.getRegistrationID(this)
        log("极光Id = $pushId")
        UserInfo.instance.pushId = pushId

        val map = HashMap<String, String>()
        if (openid.isNotEmpty()) {
            map["openid"] = openid
        } else {
            val phone = etPhone.text.toString()
            // Only a phone of exactly 11 characters passes this check. Empty, shorter or longer
            // input shows a toast and sends nothing.
            if (phone.isEmpty() || phone.length != 11) {
                toast(this, "请输入正确的手机号")
                return
            }
            val pwd = etPwd.text.toString()
            // The password only has to be non-empty here, so a short password is still sent even
            // though the button stays gray below 6 characters.
            if (pwd.isEmpty()) {
                toast(this, "请输入密码")
                return
            }
            map["memberTel"] = phone
            // The phone number fills both memberTel and memberName.
            map["memberName"] = phone
            map["memberPassword"] = pwd
        }

        HttpHelper.login(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                // Code 10001 opens registration with the accessToken and openid. On the phone
                // path, both are the empty defaults.
                if (code == 10001) {
                    startActivity(RegisterActivity.newIntent(this@LoginActivity, accessToken, openid))
                } else {
                    toast(this@LoginActivity, msg)
                }
            }

            override fun onResponse(json: JSONObject, msg: String) {
                UserInfo.instance.apply {
                    // optString turns any missing field into an empty string, so UserInfo never
                    // receives null here.
                    token = json.optString("token")
                    userId = json.optString("id")
                    nickname = json.optString("memberName")
                    phone = json.optString("memberTel")
                    faceUrl = json.optString("memberPicture")
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    // CLEAR_TOP reuses a MainActivity already in the task and removes the
                    // activities above it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                    toast(this@LoginActivity, "登录成功")
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            vLogin -> {
                login()
            }

            vWxLogin -> {
                Utils.wxLogin(context)
            }

            vForgetPwd -> {
                startActivity(ModifyPwdActivity.newIntent(this, "2"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Back does not return to the previous screen. It opens MainActivity with CLEAR_TOP and closes
     * this screen, so leaving without logging in still lands on the main screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }
}
