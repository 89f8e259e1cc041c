/*
 * Shows the voucher image for one order and lets the user save it as a JPEG in the camera folder.
 * The order id comes in as the "id" extra set by newIntent. initView turns on the drawing cache of
 * layoutDraw, wires the title-bar save action, then requests the voucher, whose path is loaded
 * into ivVoucher. Saving snapshots layoutDraw through that cache, so it relies on initView having
 * enabled it first.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.FileUtils
import com.vellalin.recycle.util.ImageUtils
import com.vellalin.recycle.util.TimeFormatUtil
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast

import java.io.File
import java.util.Date

import org.json.JSONObject

class VoucherActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read lazily, so the intent is only consulted when getOrderVoucher first uses it; null if the
     * extra was never set.
     */
    private val orderId by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Root path joined with DCIM and Camera, ending in a separator so a file name can be appended
     * directly.
     */
    private val DIR_ROOT = "${FileUtils.getRootPath()}${File.separator}${Environment.DIRECTORY_DCIM}${File.separator}Camera${File.separator}"


    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "订单凭证"
        tvTitleRight?.visibility= View.VISIBLE
        tvTitleRight?.text="保存到相册"
        tvTitleRight?.setTextColor(Color.parseColor("#3CBAFF"))
        tvTitleRight?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val layoutDraw: ConstraintLayout = findViewById(R.id.layoutDraw)
                // May be null if the layout has not been drawn yet; it is passed to
                // ImageUtils.save as is.
                val cacheBitmap: Bitmap? = layoutDraw.getDrawingCache()
                // Names are only unique to the second, so two saves within one second map to the
                // same path.
                val time: String = TimeFormatUtil.customFormat(Date(), "yyyyMMdd_HHmmss")
                if (FileUtils.createOrExistsDir(DIR_ROOT)) {
                    val path: String = StringBuffer().append(DIR_ROOT).append("${time}.jpg").toString()
                    val result: Boolean = ImageUtils.save(cacheBitmap, path, Bitmap.CompressFormat.JPEG)
                    if (result) {
                        toast(this@VoucherActivity, "保存到相册成功")

                        //更新媒体库
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = Uri.fromFile(File(path))
                        sendBroadcast(intent)
                    }
                }
            }
        })
        val layoutDraw: ConstraintLayout = findViewById(R.id.layoutDraw)
        // Needed before any save, since getDrawingCache above reads from this cache.
        layoutDraw.setDrawingCacheEnabled(true)
        getOrderVoucher()
    }

    private fun getOrderVoucher() {
        HttpHelper.getOrderVoucher(orderId, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@VoucherActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                log(json.toString())
                // A missing "data" key gives an empty string.
                val path = json.optString("data")
                val iv: ImageView = findViewById(R.id.ivVoucher)
                load(iv, path)
            }
        })
    }


    override fun layoutId(): Int {
        return R.layout.activity_voucher
    }

    override fun onClick(v: View?) {
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, orderId:String): Intent {
            val intent = Intent()
            intent.setClass(context, VoucherActivity::class.java)
            intent.putExtra("id", orderId)
            return intent
        }
    }
}
