/*
 * Lets the user edit a list of goods entries (type, weight, photos) and returns the list as JSON
 * through the activity result. Rows come from the "json" extra, or start as one blank entry plus a
 * "foot" entry. GoodsAdapter draws them and reports row actions through goodsCallback. Picked
 * photos are queued in uploadList and announced to MyHandler with START messages; MyHandler
 * uploads each one, inserts the returned URL into the row at goodsIndex, and counts finished
 * uploads down until the loading dialog closes. commit checks the weights before handing the list
 * back.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.GoodsAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.AddGoodsBean
import com.vellalin.recycle.bean.BottomListBean
import com.vellalin.recycle.bean.ClassificationBean
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.PickMediaHelper
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.BottomListDialog
import com.vellalin.recycle.weight.ChooseGoodsTypeDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_add_goods.*
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

class AddGoodsActivity : BaseActivity(), View.OnClickListener {
    //传过来的数据
    private val json by lazy { intent.getStringExtra("json") }
    private val minWeight by lazy { intent.getFloatExtra("minWeight", 0F) }
    private lateinit var goodsAdapter: GoodsAdapter
    /**
     * Pending upload paths; only the size matters, because each FINISH removes the head whichever
     * upload ended, and reaching zero ends the batch.
     */
    private var uploadList = arrayListOf<String>()
    private var sortId = ""
    /**
     * Filled asynchronously by getClassification, so it stays empty until the type list arrives;
     * chooseType indexes into it.
     */
    val classificationList = arrayListOf<ClassificationBean.DataBean>()
    /**
     * Shared with the adapter as the same instance; when built here the "foot" entry is last, and
     * commit skips any entry typed "foot".
     */
    val goodsList = arrayListOf<AddGoodsBean>()
    /**
     * Row that upload results are written to; set in onPickPhoto and read later by
     * onActivityResult and MyHandler, so results go to whichever row was picked last.
     */
    var goodsIndex = 0
    /**
     * Only "spec" is acted on when an upload succeeds.
     */
    var actionType = ""
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "物品信息"
        if (json.isEmpty()) {
            goodsList.add(AddGoodsBean())
            goodsList.add(AddGoodsBean("foot"))
        } else {
            // The TypeToken gives Gson the element type, so the entries become AddGoodsBean
            // objects rather than maps.
            goodsList.addAll(
                Gson().fromJson(json, object : TypeToken<List<AddGoodsBean>>() {}.type)
            )
        }
        goodsAdapter = GoodsAdapter()
        goodsAdapter.finalDataList = goodsList
        goodsAdapter.callback = goodsCallback
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = goodsAdapter
        // Must exist before any upload message is sent, since handler is lateinit.
        handler = MyHandler(this)
        getClassification()
        vCommit.setOnClickListener { commit() }
    }

    private val goodsCallback = object : GoodsAdapter.Callback {
        override fun onEdit(view: View) {

        }

        override fun clearFocus() {
            currentFocus?.clearFocus()
        }

        override fun addGoods() {
            // Inserting at size - 1 keeps the last row last; for example, [A, foot] becomes [A,
            // new, foot].
            goodsList.add(goodsList.size - 1, AddGoodsBean())
            goodsAdapter.notifyDataSetChanged()
        }

        override fun onPickPhoto(position: Int, maxSelectNum: Int) {
            // Row and purpose are stored now because the picked media only come back later, in
            // onActivityResult.
            goodsIndex = position
            actionType = "spec"
            val arrayList = arrayListOf<BottomListBean>()
            arrayList.add(BottomListBean("拍照", "get_picture"))
            arrayList.add(BottomListBean("相册", "pick_picture"))
            showBottomDialog(arrayList, maxSelectNum)
        }

        override fun chooseType(position: Int) {
            // The wheel opens on this row's own type; marks from other rows are cleared.
            classificationList.forEach { it.isSelected = it.name == goodsList[position].type }
            // The dialog receives the types as JSON, and the index it returns points back into
            // classificationList.
            val json = Gson().toJson(classificationList)
            val dialog = ChooseGoodsTypeDialog.getInstance(json)
            dialog.callback = object : ChooseGoodsTypeDialog.Callback {
                override fun onChoose(index: Int) {
                    // Both the name and the id are copied, so the row keeps the server id for the
                    // chosen type.
                    goodsList[position].type = classificationList[index].name
                    goodsList[position].id = classificationList[index].id
                    goodsAdapter.notifyItemChanged(position)
                }
            }
            dialog.show(supportFragmentManager, "type")
        }
    }

    /**
     * Each bean's url field is used here as an action key, matched in onChoose; both actions hand
     * control to PickMediaHelper, and the result returns through onActivityResult.
     */
    fun showBottomDialog(arrayList: ArrayList<BottomListBean>, maxSelectNum: Int) {
        val json = Gson().toJson(arrayList)
        val dialog = BottomListDialog.getInstance(json)
        dialog.callback = object : BottomListDialog.Callback {
            override fun onChoose(index: Int) {
                dialog.dismiss()
                val bean = arrayList[index]
                when (bean.url) {
                    "get_picture" -> {
                        PickMediaHelper.with(this@AddGoodsActivity).takePicture(false)
                    }
                    "pick_picture" -> {
                        PickMediaHelper.with(this@AddGoodsActivity)
                            .pickPicture(maxSelectNum, isCrop = false)
                    }
                }
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "bottom")

    }

    override fun layoutId() = R.layout.activity_add_goods
    override fun onClick(v: View) {

    }

    //获取商品类型
    private fun getClassification() {
        HttpHelper.getTypeList(object : MyCallback<ClassificationBean>() {
            override fun onResponse(bean: ClassificationBean) {
                // Appends to the list; it is called once, from initView.
                classificationList.addAll(bean.data)
            }

            override fun onFail(msg: String) {
                this@AddGoodsActivity.toast(msg)
            }
        })
    }

    /**
     * Every non-"foot" entry needs a weight that parses as a float: "1.5" passes, while "" or
     * "abc" shows a toast. return@forEach only moves on to the next entry, but the plain return
     * leaves commit without setting a result.
     */
    private fun commit() {
        //判断有无填写重量
        goodsList.forEach {
            if (it.type == "foot") return@forEach
            if (it.weight.toFloatOrNull() == null) {
                toast("请填写物品重量")
                return
            }
        }
        val intent = Intent()
        // The whole list, the "foot" entry included, is serialized back to the caller.
        intent.putExtra("json", Gson().toJson(goodsList))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    //上传图片
    private fun uploadImg(path: String, index: String) {
        log("uploadImg", path)
        // Every upload yields exactly one FINISH: on failure it is sent here right after FAIL, and
        // on success the SUCCESS branch schedules it.
        HttpHelper.uploadImage(File(path), object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                log("uploadImg", "失败")
                val message = Message.obtain()
                message.what = MyHandler.FAIL
                // index counts from 0, so the photo number shown is one more.
                message.obj = "第 ${index.toInt() + 1} 个上传失败"
                handler.sendMessage(message)
                handler.sendEmptyMessage(MyHandler.FINISH)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                log(msg)
                val data = json.optString("src")
                val message = Message.obtain()
                message.what = MyHandler.SUCCESS
                // Packs URL, local path and index into one string; the SUCCESS branch splits it
                // back in that order.
                message.obj = "${data}分割${path}分割${index}"
                handler.sendMessage(message)
            }
        })
    }

    private lateinit var handler: MyHandler

    /**
     * Holds the activity weakly and casts it to AddGoodsActivity, because it reads that activity's
     * fields.
     */
    private class MyHandler(activity: BaseActivity) : Handler() {
        companion object {
            const val FAIL = 96
            const val SUCCESS = 97
            const val FINISH = 98
            const val START = 99
        }

        private val reference = WeakReference<BaseActivity>(activity)

        override fun handleMessage(msg: Message) {
            // Works as a small state machine: START begins an upload, SUCCESS and FAIL report it,
            // and FINISH counts it off.
            val activity = reference.get() as AddGoodsActivity
            when (msg.what) {
                SUCCESS -> {
                    val data = msg.obj.toString().split("分割")
                    //移除已上传的路径
                    sendEmptyMessageDelayed(FINISH, 10)
                    Handler().post {
                        when (activity.actionType) {
                            "spec" -> {
                                //去掉占位图片
                                val imageList = activity.goodsList[activity.goodsIndex].imageList
                                if (imageList.isNotEmpty()) {
                                    imageList.removeAt(imageList.size - 1)
                                }
                                //添加图片
                                activity.goodsList[activity.goodsIndex].imageList.add(
                                    UploadPhotoBean().apply {
                                        url = data[0]
                                        path = data[1]
                                        index = data[2].toInt()
                                    }
                                )
                                //按照index比大小
                                if (imageList.size > 1) {
                                    // Uploads can finish out of order; sorting by index restores
                                    // pick order, so p2 then p1 arriving still ends as [p1, p2].
                                    imageList.sortBy { item -> item.index }
                                }
                                //添加占位图片
                                activity.goodsList[activity.goodsIndex].imageList.add(
                                    UploadPhotoBean()
                                )
                                activity.goodsAdapter.notifyItemChanged(activity.goodsIndex)
                            }
                        }
                    }
                }
                FINISH -> {
                    // When the count reaches zero the batch is done. Every index in the row is
                    // reset to 0, and because sortBy is stable those photos keep their order and
                    // stay ahead of later picks, which start at the photo count.
                    if (activity.uploadList.size > 0) {
                        activity.uploadList.removeAt(0)
                        if (activity.uploadList.size == 0) {
                            activity.loadingDialog.dismiss()
                            for (bean in activity.goodsList[activity.goodsIndex].imageList) {
                                bean.index = 0
                            }
                        }
                    }
                }
                FAIL -> {
                    // The message is recycled once handled, so its text is read now.
                    val text = msg.obj.toString()
                    Handler().post {
                        activity.toast(text)
                    }
                }
                START -> {
                    // START sends the upload at once, so every selected photo uploads in parallel.
                    // The string carries the path and the index; messages that arrive when the
                    // queue is empty are dropped.
                    if (activity.uploadList.size > 0) {
                        val data = msg.obj.toString().split("分割")
                        activity.uploadImg(data[0], data[1])
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only accepted picker results are handled; a cancelled pick leaves the rows and
        // uploadList unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            loadingDialog.show(supportFragmentManager, "loading")
            // Numbering starts after the photos that already have a URL; the empty add slot is
            // filtered out. For example, two uploaded photos plus the slot make the first new
            // photo index 2.
            var index = goodsList[goodsIndex].imageList.filter { it.url.isNotEmpty() }.size
            for (media in selectList) {
                // Prefers the Android Q copy, then the cropped file, then the original path.
                val resultPath = when {
                    media.androidQToPath != null -> {
                        media.androidQToPath
                    }
                    media.cutPath != null -> {
                        media.cutPath
                    }
                    else -> {
                        media.path
                    }
                }
                log("压缩::" + media.compressPath)
                log("原图::" + media.path)
                log("裁剪::" + media.cutPath)
                log("是否开启原图::" + media.isOriginal)
                log("原图路径::" + media.originalPath)
                log("Android Q 特有Path::" + media.androidQToPath)
                // Queued before START is sent, because START ignores messages while uploadList is
                // empty.
                uploadList.add(resultPath)
                //发送消息去上传
                val message = Message.obtain()
                message.what = MyHandler.START
                message.obj = "${resultPath}分割${index}"
                handler.sendMessage(message)
                index++
            }
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, json: String, minWeight: Float): Intent {
            val intent = Intent()
            intent.setClass(context, AddGoodsActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("minWeight", minWeight)
            return intent
        }
    }
}
