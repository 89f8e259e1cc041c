/*
 * Shows photos for upload in a three-column grid backed by GoodsImageAdapter. When the adapter
 * asks for a photo, the view notifies the listener and offers a camera or gallery choice through
 * PickMediaHelper. uploadImg sends a file through HttpHelper, and each successful upload inserts
 * its returned src into the adapter list, ordered by index, ahead of a trailing empty bean. The
 * host context must be a BaseActivity, because the dialogs and the loading dialog are taken from
 * it.
 */
package com.vellalin.recycle.weight

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalin.recycle.adapter.GoodsImageAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.BottomListBean
import com.vellalin.recycle.bean.UploadPhotoBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.PickMediaHelper
import com.vellalin.recycle.util.toast
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File

class UploadPhotoRecycleView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {
    private lateinit var imageAdapter: GoodsImageAdapter

    init {
        isNestedScrollingEnabled = false
        imageAdapter = GoodsImageAdapter()
        layoutManager = GridLayoutManager(context, 3)
        adapter = imageAdapter
        imageAdapter.callback = (object : GoodsImageAdapter.Callback {
            override fun onPickPhoto(count: Int) {
                // The listener is told first and the choice dialog is then shown, whether or not a
                // listener is set.
                listener?.onPickPhoto(count)
                val list = ArrayList<BottomListBean>()
                list.add(BottomListBean("拍照", "get_picture"))
                list.add(BottomListBean("相册", "pick_picture"))
                showBottomDialog(list, count)
            }
        })
    }

    fun setDataList(list: List<UploadPhotoBean>) {
        imageAdapter.setFinalDataList(list)
    }

    val photoCount: Int get() {
        // Counts only entries whose url is not empty, so beans with an empty url are left out.
        return imageAdapter.dataList.filter { it.url.isNotEmpty() }.size
    }

    /**
     * Counts uploads that have started but not yet called back; each callback decrements it once,
     * whether it fails or succeeds.
     */
    var taskCount:Int = 0
    fun uploadImg(path: String,index:Int) {
        taskCount ++
        HttpHelper.uploadImage(File(path), object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                taskCount--
                log("uploadImg", "失败")
                // A failed upload adds no bean, so its index is simply missing from the grid.
                toast(context, "第 ${index} 个上传失败")
                // Only the last callback of a batch dismisses the loading dialog and resets every
                // index to 0. Earlier photos then sort ahead of a new batch, so photos indexed 0,
                // 0 followed by new uploads 2 and then 1 end up as 0, 0, 1, 2.
                if (taskCount == 0){
                    (context as BaseActivity).loadingDialog.dismiss()
                    imageAdapter.dataList.forEach { it.index = 0 }
                }
            }

            override fun onResponse(json: JSONObject, msg: String) {
                taskCount--
                log(msg)
                setPhoto(json.optString("src"), path,index)
                if (taskCount == 0){
                    (context as BaseActivity).loadingDialog.dismiss()
                    imageAdapter.dataList.forEach { it.index = 0 }
                }
            }

        })
    }

    private fun setPhoto(url: String, path: String,index: Int) {
        // The last item is the "add photo" placeholder; it is re-appended after sorting
        if (imageAdapter.dataList.isNotEmpty()) {
            // Removes the trailing placeholder so that it stays out of the sort.
            imageAdapter.dataList.removeAt(imageAdapter.dataList.size - 1)
        }
        imageAdapter.dataList.add(UploadPhotoBean().apply {
            this.url = url
            this.path = path
            this.index = index
        })
        if (imageAdapter.dataList.size > 1){
            // sortBy is stable, so entries with equal indexes keep the order in which they were
            // inserted.
            imageAdapter.dataList.sortBy { it.index }
        }
        imageAdapter.dataList.add(UploadPhotoBean())
        imageAdapter.notifyDataSetChanged()
    }

    private fun showBottomDialog(bottomList: ArrayList<BottomListBean>, count: Int) {
        val json = Gson().toJson(bottomList)
        val dialog = BottomListDialog.getInstance(json)
        dialog.callback = (object : BottomListDialog.Callback {
            override fun onChoose(position: Int) {
                dialog.dismiss()
                // The chosen row's url key selects the action, and count is passed unchanged to
                // pickPicture.
                when (bottomList[position].url) {
                    "get_picture" -> PickMediaHelper.with(context as BaseActivity).takePicture(
                        false
                    )
                    "pick_picture" -> PickMediaHelper.with(context as BaseActivity).pickPicture(
                        count,
                        isCrop = false
                    )
                }
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        // If the context is not a BaseActivity, this cast throws ClassCastException.
        dialog.show((context as BaseActivity).supportFragmentManager, "bottom")
    }

    var listener: Listener? = null

    interface Listener {
        fun onPickPhoto(count: Int)
    }
}
