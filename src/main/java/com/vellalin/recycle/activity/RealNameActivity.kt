/*
 * Collects a real-name verification: the user types a name and ID number and picks a photo for
 * each side of the card. Tapping a card image records which side it is for and opens the
 * single-picture picker. The picked file comes back through onActivityResult and goes to upload.
 * upload sends the file and stores the returned URL under that side. postData then sends the name,
 * the number and both stored URLs. The side marker and the two URLs are the state these steps
 * share.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.ImagePickHelper
import com.vellalin.recycle.util.load
import com.vellalin.recycle.util.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_real_name.*
import org.json.JSONObject
import java.io.File

class RealNameActivity: BaseActivity(), View.OnClickListener {

    override fun layoutId() = R.layout.activity_real_name

    /**
     * Server URL of the uploaded front image; only upload's response sets it, and postData reads
     * it.
     */
    private var positiveUrl = ""
    private var negativeUrl = ""


    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RealNameActivity::class.java)

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "实名认证"

        ivCardPositive.setOnClickListener(this)
        ivCardNegative.setOnClickListener(this)
        vCommit.setOnClickListener(this)
    }


    /**
     * Which card the next picked picture belongs to; it is set on tap before the picker opens and
     * read when upload starts.
     */
    private var selectCardType = ""
    override fun onClick(v: View?) {
        when (v) {
            ivCardPositive -> {
                selectCardType = "positive"
                // The picked picture arrives later in onActivityResult, not as a return value
                // here.
                ImagePickHelper.with(this).pickSinglePicture()
            }
            ivCardNegative -> {
                selectCardType = "negative"
                ImagePickHelper.with(this).pickSinglePicture()
            }
            vCommit -> {
                postData()
            }
        }
    }


    /**
     * Uploads the picked file. On success it keeps the response's "src" URL for the chosen side
     * and shows the local file in that side's image view. On failure it only shows the message, so
     * the stored URL for that side stays as it was.
     */
    private fun upload(file: File) {
        val cardType = selectCardType
        HttpHelper.uploadImage(file, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                val url = json.optString("src")

                // The card side is taken when the upload starts, so tapping the other card before
                // this response arrives still files the URL under the side it was picked for.
                if(cardType == "positive"){
                    positiveUrl = url

                    load(ivCardPositive, file)
                }else{
                    // Any side other than "positive" is filed as the back card.
                    negativeUrl = url

                    load(ivCardNegative, file)
                }


            }
        })
    }

    /**
     * Sends the typed name and ID number with both stored image URLs. The screen closes only on
     * success, so a failed submit keeps the input for another try.
     */
    private fun postData() {
        val map = HashMap<String, String>()
        map["name"] = etName.text.toString()
        map["ID_num"] = etCardNum.text.toString()
        map["positive_image"] = positiveUrl
        map["back_image"] = negativeUrl

        HttpHelper.realName(map, object : StringCallback() {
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
        // A cancelled pick brings another result code and is ignored, so the side's URL and image
        // stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // request code of the image picker; it is opened for a single picture
                PictureConfig.CHOOSE_REQUEST -> {
                    // Prefer the Android Q copy, then the cropped file, then the original path
                    val media = PictureSelector.obtainMultipleResult(data)[0]
                    upload(File(media.androidQToPath ?: media.cutPath ?: media.path))
                }
            }
        }
    }
}
