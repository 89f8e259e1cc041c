/*
 * Lets a user file a complaint about an order by typing text, attaching pictures through the
 * upload photo view, and submitting. The picker result arrives in onActivityResult, which hands
 * each chosen file to the view for upload at the next free index. commit reads the url of every
 * entry in imageList, the same list the view displays, so pictures reach the request only through
 * that shared list. Order, recycler and order number come from the extras set by newIntent.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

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
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_complaint.*

import org.json.JSONArray
import org.json.JSONObject

class ComplaintActivity : BaseActivity() {
    /**
     * Starts with one default entry; entries whose url stays empty are skipped when the request is
     * built.
     */
    private val imageList = arrayListOf(UploadPhotoBean())

    override fun layoutId() = R.layout.activity_complaint

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "投诉"
        tvTitleRight?.let {
            it.setBackgroundResource(R.drawable.bg_blue_3dp)
            it.text = "提交"
            it.setTextColor(Color.parseColor("#ffffff"))
            it.setOnClickListener { commit() }
        }
        recyclerView.setDataList(imageList)
        recyclerView.listener = (object : UploadPhotoRecycleView.Listener {
            override fun onPickPhoto(maxNum: Int) {
                // maxNum comes from the view, so the view decides how many pictures the picker may
                // return.
                ImagePickHelper.with(this@ComplaintActivity).pickMulPicture(maxNum)
            }
        })
    }

    private fun commit() {
        val content = etContent.text.toString()
        // Empty text stops here with the field's hint as the message, and no request is sent.
        if (content.isEmpty()) {
            toast(this, etContent.hint)
            return
        }
        // Mutable because the picture array is added after the plain fields.
        val params = mutableMapOf<String, Any>(
            "imemberUserId" to UserInfo.getInstance().userId,
            "irecoveryOrderId" to intent.getStringExtra("orderId"),
            "irecyclerUserId" to intent.getStringExtra("recyclerId"),
            "orderNum" to intent.getStringExtra("orderNum"),
            "complaintContent" to content
        )
        val arr = JSONArray()
        imageList.forEach {
            val p = it.url
            // Example: the default entry plus two uploaded pictures gives an array of two objects.
            if (p.isNotEmpty()) {
                val obj = JSONObject()
                obj.put("complaintPicture", p)
                arr.put(obj)
            }
        }
        params["iorderComplanitExtendDTO"] = arr
        HttpHelper.addComplaint(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@ComplaintActivity, msg)
            }

            // Only success closes the screen; on failure the message is shown and the user can
            // submit again.
            override fun onResponse(result: JSONObject, msg: String) {
                toast(this@ComplaintActivity, msg)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is handled; anything else is ignored.
        if (RESULT_OK == resultCode && PictureConfig.CHOOSE_REQUEST == requestCode) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            loadingDialog.show(supportFragmentManager, "loading")
            // New pictures get indexes after those already in the view: with 2 photos and 3 picks,
            // they use 2, 3 and 4.
            var i = recyclerView.photoCount
            selectList.forEach {
                // Prefers the Android Q copy path, then the cropped path, then the original path.
                val path = when {
                    it.androidQToPath != null -> it.androidQToPath
                    it.cutPath != null -> it.cutPath
                    else -> it.path
                }
                recyclerView.uploadImg(path, i++)
            }
        }
    }

    companion object {
        fun newIntent(context: Context, orderId: String, orderNum: String, recyclerId: String): Intent {
            val intent = Intent(context, ComplaintActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("orderNum", orderNum)
            intent.putExtra("recyclerId", recyclerId)
            return intent
        }
    }
}
