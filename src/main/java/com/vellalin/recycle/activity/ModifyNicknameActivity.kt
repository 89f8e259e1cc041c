/*
 * Lets the user change their nickname. The field is prefilled from the shared UserInfo instance,
 * and tapping the modify button sends the user id and the new name to the server. Only a
 * successful response writes the name back to UserInfo, returns RESULT_OK and closes the screen,
 * so a caller started for a result can refresh. On failure the server's message is toasted and the
 * screen stays open for another try.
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
import java.util.HashMap
import org.json.JSONObject

class ModifyNicknameActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ModifyNicknameActivity::class.java)
        }
    }

    override fun layoutId(): Int = R.layout.activity_modify_nickname

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "修改昵称"

        findViewById<EditText>(R.id.etNickname).setText(UserInfo.instance.nickname)

        findViewById<TextView>(R.id.vModify).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The activity listens only on the modify button, found again here and compared by
        // identity.
        if (v == findViewById<TextView>(R.id.vModify)) {
            modify()
        }
    }

    private fun modify() {
        // Sent exactly as typed, including empty text, and kept so the same value can be stored in
        // UserInfo after success.
        val nickname = findViewById<EditText>(R.id.etNickname).text.toString()
        val params = HashMap<String, String>()
        params["id"] = UserInfo.instance.userId
        params["memberName"] = nickname
        HttpHelper.updateInfo(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@ModifyNicknameActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@ModifyNicknameActivity, msg)
                UserInfo.instance.nickname = nickname
                setResult(RESULT_OK)
                finish()
            }
        })
    }
}
