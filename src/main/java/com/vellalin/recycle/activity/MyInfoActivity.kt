/*
 * Shows the signed-in user's profile from the shared UserInfo singleton and sends each tap to the
 * matching action. An avatar change starts with ImagePickHelper's picker. Its result arrives in
 * onActivityResult and goes to upload, which sends the file and gets back a server URL.
 * modifyProfile then saves that URL to the profile and only afterwards writes it to UserInfo. A
 * nickname edit returns through request code 1, and the label is then re-read from UserInfo rather
 * than from the result Intent. Logout posts an event, clears UserInfo and replaces this screen
 * with the login screen.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.event.LogoutEvent
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.ImagePickHelper
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_my_info.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class MyInfoActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MyInfoActivity::class.java)
        }
    }

    /**
     * The fields are filled once here from UserInfo, so later changes reach the screen only
     * through the onActivityResult refresh or the avatar upload callback.
     */
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "个人资料"

        ivAvatar.setOnClickListener(this)
        tvNickname.setOnClickListener(this)
        tvModifyPwd.setOnClickListener(this)
        vLogout.setOnClickListener(this)

        ivAvatar.load(UserInfo.instance.faceUrl)
        tvNickname.text = UserInfo.instance.nickname
        tvPhone.text = UserInfo.instance.phone
        tvVersion.text = String.format("当前版本：%s", "0.9.5")
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_info
    }

    /**
     * The clicked view is compared with each synthetic view reference, and a view that matches no
     * branch is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            vProtocol -> {
                startActivity(WebActivity.newIntent(this, "用户隐私及服务协议", "http://host.example:8021/h5/tiaokuan.html"))
            }
            ivAvatar -> {
                ImagePickHelper.with(this).pickSinglePicture()
            }
            tvNickname -> {
                // Request code 1 must match the branch in onActivityResult that refreshes the
                // nickname label.
                startActivityForResult(ModifyNicknameActivity.newIntent(this), 1)
            }
            tvModifyPwd -> {
                startActivity(ModifyPwdActivity.newIntent(this, "1"))
            }
            // The event is posted while UserInfo still holds the user, and the data is cleared
            // after that. finish drops this screen, so going back from the login screen does not
            // return to it.
            vLogout -> {
                EventBus.getDefault().post(LogoutEvent())
                UserInfo.instance.clear()
                startActivity(LoginActivity.newIntent(this))
                finish()
            }
        }
    }

    /**
     * On success the "src" field of the reply becomes the new avatar URL passed to modifyProfile.
     * The local file is shown at once, without waiting for the profile save to finish.
     */
    private fun upload(file: File) {
        HttpHelper.uploadImage(file, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                // Dismissal is posted to the avatar view so that it runs on the UI thread.
                ivAvatar.post {
                    loadingDialog.dismiss()
                }
                toast(this@MyInfoActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                ivAvatar.post {
                    loadingDialog.dismiss()
                }
                // optString does not throw when "src" is missing, so modifyProfile still runs in
                // that case.
                val url = json.optString("src")
                modifyProfile(url)
                ivAvatar.load(file)
            }
        })
    }

    /**
     * Only the user id and the new picture URL are sent. UserInfo.faceUrl changes only after the
     * server reports success, so a failed save leaves the cached URL as it was.
     */
    fun modifyProfile(url: String) {
        val params = HashMap<String, String>()
        params["id"] = UserInfo.instance.userId
        params["memberPicture"] = url
        HttpHelper.updateInfo(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@MyInfoActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@MyInfoActivity, msg)
                UserInfo.instance.faceUrl = url
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    tvNickname.text = UserInfo.instance.nickname
                }
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    // The dialog is shown once for the whole selection, but every upload callback
                    // dismisses it, so it closes when the first upload finishes.
                    loadingDialog.show(supportFragmentManager, "loading")
                    for (localMedia in selectList) {
                        // Prefer the Android Q copy, then the cropped file, then the original path
                        val androidQToPath: String? = localMedia.androidQToPath;
                        var path: String?
                        if (androidQToPath != null) {
                            path = androidQToPath
                        } else {
                            val cutPath: String? = localMedia.cutPath;
                            if (cutPath != null) {
                                path = cutPath
                            } else {
                                path = localMedia.path;
                            }
                        }
                        // Each selected item starts its own upload. If all three paths are null,
                        // the !! throws.
                        upload(File(path!!))
                    }
                }

            }
        }
    }
}
