/*
 * Shows the user's invite card (avatar, nickname, article banner and text, QR code) loaded from
 * HttpHelper.myInviteCode. On the first button tap, the card view is captured into a bitmap
 * through the drawing cache. That capture is reused to save a JPEG under the app directory or to
 * share to WeChat as a chat or timeline image. onDestroy recycles the bitmap.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.InviteBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.FileUtils
import com.vellalin.recycle.util.ImageUtils
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.loadCircleImage
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_invite_code.*

import java.io.File

class InviteCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Captured lazily on the first tap and reused for every later save or share until the activity
     * is destroyed.
     */
    var bitmap: Bitmap? = null

    val APP_NAME = "czdd"
    val BASE_DIR = APP_NAME + File.separator
    /**
     * Root path, separator, "czdd" and a trailing separator, so a file name can be appended
     * directly.
     */
    val DIR_ROOT = FileUtils.getRootPath().toString() + File.separator + BASE_DIR

    override fun layoutId(): Int {
        return R.layout.activity_invite_code
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "推广码"

        vSave.setOnClickListener(this)
        vShareFriend.setOnClickListener(this)
        vShareCircle.setOnClickListener(this)

        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the bitmap's pixel memory; nulling it keeps later code from touching a recycled
        // bitmap.
        bitmap?.recycle()
        bitmap = null
    }

    override fun onClick(v: View?) {
        if (bitmap == null) {
            bitmap = createBitmap(vCardView)
        }

        when (v) {
            vSave -> save()
            // Sends with the scene Utils uses by default; the next line passes WXSceneTimeline to
            // post to the timeline instead.
            vShareFriend -> Utils.wxShareImage(this, bitmap!!)
            vShareCircle -> Utils.wxShareImage(this, bitmap!!, SendMessageToWX.Req.WXSceneTimeline)
        }
    }

    private fun save() {
        // Saving goes ahead only if the directory already exists or could be created.
        var suc = FileUtils.createOrExistsDir(DIR_ROOT)
        if (suc) {
            // The file name is fixed, so every save targets the same path.
            var path: String = StringBuffer().append(DIR_ROOT).append("inviteCode.jpg").toString()
            suc = ImageUtils.save(bitmap,path , Bitmap.CompressFormat.JPEG)
            if (suc) {
                // The full path is shown only on success; a failed save gives no message.
                Toast.makeText(this, "保存成功，图片路径${path}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun createBitmap(view: View): Bitmap? {
        // Renders the view into its cached bitmap, which drawingCache then returns and which may
        // be null.
        view.buildDrawingCache()
        return view.drawingCache
    }

    private fun getData() {
        HttpHelper.myInviteCode(object : MyCallback<InviteBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            // Fills the card from the member and article parts of the response.
            override fun onResponse(bean: InviteBean) {
                ivHead.loadCircleImage(bean.data.member.header_img)
                tvName.text = bean.data.member.nickname
                ivBanner.load(bean.data.article.image)
                tvContent.text = bean.data.article.content
                ivCode.load(bean.data.member.qr)
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, InviteCodeActivity::class.java)
        }
    }
}
