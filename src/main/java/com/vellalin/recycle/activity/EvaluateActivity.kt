/*
 * Lets a member rate a recycler for one order and posts the rating through HttpHelper.addEvaluate.
 * The screen shows the recycler's name and avatar from the launch intent, then collects a star
 * rating, a text review and optional photos. Start it with newIntent, because initView and commit
 * read the order and recycler ids from its extras. Photos chosen in the picker come back through
 * onActivityResult and go to the upload view by index, and commit later builds the picture array
 * from the urls in imageList. The title bar's right button runs commit, which closes the screen
 * only on success.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.ImagePickHelper
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.RoundImageView
import com.vellalin.recycle.weight.UploadPhotoRecycleView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig

import org.json.JSONArray
import org.json.JSONObject

class EvaluateActivity : BaseActivity() {
    companion object {
        /**
         * Packs five extras: initView reads name and avatar, and commit reads orderId, recyclerId
         * and orderNum. A missing extra comes back from getStringExtra as null.
         */
        fun newIntent(context: Context, orderId: String, orderNum: String, recyclerId: String, name: String, avatar: String): Intent {
            val intent = Intent(context, EvaluateActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("orderNum", orderNum)
            intent.putExtra("recyclerId", recyclerId)
            intent.putExtra("name", name)
            intent.putExtra("avatar", avatar)
            return intent
        }
    }

    /**
     * Starts with one default bean. setDataList hands the list to the upload view, and commit
     * reads it again to gather photo urls.
     */
    private val imageList = arrayListOf(
        UploadPhotoBean()
    )

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "评价回收员"
        tvTitleRight?.setBackgroundResource(R.drawable.bg_blue_3dp)
        tvTitleRight?.text = "提交"
        tvTitleRight?.setTextColor(Color.parseColor("#ffffff"))
        // The right title button works as the submit button.
        tvTitleRight?.setOnClickListener {
            commit()
        }
        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).setDataList(imageList)
        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).listener = object :
            UploadPhotoRecycleView.Listener {
            // The count from the view is passed unchanged to pickMulPicture.
            override fun onPickPhoto(count: Int) {
                ImagePickHelper.with(this@EvaluateActivity)
                    .pickMulPicture(count)
            }
        }
        // Indexed by the truncated rating, so entries 0 to 5 line up with whole star counts. For
        // example, 3.5 stars truncates to 3 and shows the fourth entry.
        val levelTextList = arrayListOf("","差", "一般", "好", "很好", "非常好")
        findViewById<RatingBar>(R.id.level).setOnRatingBarChangeListener { _, rating, _ ->
            findViewById<TextView>(R.id.levelText).text = levelTextList[rating.toInt()]
        }
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name")
        findViewById<RoundImageView>(R.id.avatar).load(
            intent.getStringExtra("avatar")
        )
    }

    private fun commit() {
        val content = findViewById<EditText>(R.id.etContent).text.toString()
        // Only an empty string is rejected, so whitespace-only text passes. The field's hint is
        // reused as the toast text.
        if (content.isEmpty()) {
            toast(findViewById<EditText>(R.id.etContent).hint)
            return
        }
        val param = mutableMapOf<String, Any>()
        param["imemberUserId"] = UserInfo.getInstance().userId
        param["irecoveryOrderId"] = intent.getStringExtra("orderId")
        param["irecyclerUserId"] = intent.getStringExtra("recyclerId")
        param["orderNum"] = intent.getStringExtra("orderNum")
        param["evaluateContent"] = content
        param["evaluateState"] = "0"
        // Sent as a whole-number string, so a 4.5 rating becomes "4".
        param["evaluateLeve"] = findViewById<RatingBar>(R.id.level).rating.toInt().toString()
        val imArray = JSONArray()
        imageList.forEach {
            // Entries with an empty url are skipped, so only photos that have a url reach the
            // array. If no photo has one, an empty array is still sent.
            if (it.url.isEmpty()) return@forEach
            val picObj = JSONObject()
            picObj.put("evaluatePicture", it.url)
            imArray.put(picObj)
        }
        param["iorderEvaluateExtendDTO"] = imArray
        HttpHelper.addEvaluate(param, object : StringCallback() {
            // On failure the message is shown and the screen stays open, so the user can submit
            // again.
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
                // A different request code is ignored.
                PictureConfig.CHOOSE_REQUEST -> {
                    val imgList = PictureSelector.obtainMultipleResult(data)
                    loadingDialog.show(supportFragmentManager, "loading")
                    // Numbering starts at the view's current photoCount so new photos follow the
                    // existing ones. For example, with 2 photos present and 3 picked, indexes 2, 3
                    // and 4 are used.
                    var position =
                        findViewById<UploadPhotoRecycleView>(R.id.recyclerView).photoCount
                    // For each image, the path is the first non-null of androidQToPath, cutPath
                    // and path, in that order.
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
     * This layout must contain every id looked up here: recyclerView, level, levelText, name,
     * avatar and etContent.
     */
    override fun layoutId(): Int {
        return R.layout.activity_evaluate
    }
}
