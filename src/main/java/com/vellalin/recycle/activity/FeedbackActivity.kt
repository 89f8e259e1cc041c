/*
 * Collects a free-text feedback message with optional photos and posts it with
 * HttpHelper.addFeedback, closing the screen only when the call succeeds. The flow matches the
 * evaluation screen without the rating and order data. The title bar's right button runs commit,
 * picked photos return through onActivityResult to the upload view, and commit reads the picture
 * urls from imageList.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.ImagePickHelper
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.UploadPhotoRecycleView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig

import org.json.JSONArray
import org.json.JSONObject

class FeedbackActivity : BaseActivity() {
    companion object {
        /**
         * No extras are needed, because commit takes the user id from UserInfo.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }
    }

    /**
     * Starts with one default bean. setDataList hands the list to the upload view, and commit
     * reads it back for the picture urls.
     */
    private val imageList = arrayListOf(
        UploadPhotoBean()
    )
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "意见反馈"
        tvTitleRight?.setBackgroundResource(R.drawable.bg_blue_3dp)
        tvTitleRight?.text = "提交"
        tvTitleRight?.setTextColor(Color.parseColor("#ffffff"))
        tvTitleRight?.setOnClickListener {
            commit()
        }
        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).setDataList(imageList)
        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).listener = object :
            UploadPhotoRecycleView.Listener {
            override fun onPickPhoto(count: Int) {
                ImagePickHelper.with(this@FeedbackActivity)
                    .pickMulPicture(count)
            }
        }

    }

    private fun commit() {

        val content = findViewById<EditText>(R.id.etContent).text.toString()
        // Only an empty string is rejected, and the field's hint is shown as the toast.
        if (content.isEmpty()){
            toast(findViewById<EditText>(R.id.etContent).hint)
            return
        }
        val param = mutableMapOf<String, Any>()
        param["imemberUserId"]= UserInfo.getInstance().userId
        param["feedbackContent"]=content
        val imArray = JSONArray()
        // Entries whose url is empty are skipped. The resulting array may be empty and is still
        // sent.
        imageList.forEach {
            if (it.url.isEmpty()) return@forEach
            val picObj = JSONObject()
            picObj.put("feedbackPicture",it.url)
            imArray.put(picObj)
        }
        param["iorderFeedbackTxendDTOList"]=imArray
        HttpHelper.addFeedback(param,object : StringCallback() {
            // On failure the message is shown and the screen stays open for another try. On
            // success the message is shown and the screen closes.
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(msg)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val imgList = PictureSelector.obtainMultipleResult(data)
                    loadingDialog.show(supportFragmentManager, "loading")
                    // Starts at photoCount so new uploads go after the photos already present,
                    // with one index per picked image. For example, with 1 photo present and 2
                    // picked, indexes 1 and 2 are used.
                    var position =
                        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).photoCount
                    // The path is the first non-null of androidQToPath, cutPath and path, in that
                    // order.
                    imgList.forEach { img ->
                        var path = when (true) {
                            (img.androidQToPath != null) -> img.androidQToPath
                            (img.cutPath != null) -> img.cutPath
                            else -> img.path
                        }
                        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).uploadImg(
                            path = path,
                            index = position,
                        )
                        position++
                    }

                }
            }
        }

    }


    /**
     * This layout must contain the recyclerView and etContent ids used above.
     */
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }
}
