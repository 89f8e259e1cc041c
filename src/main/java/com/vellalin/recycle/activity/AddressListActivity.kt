/*
 * Shows the user's saved addresses in a list, reloads them from the server each time the screen
 * resumes, and lets the user set a default, delete, edit or add an address. In choose mode, set by
 * the launch intent, tapping a row puts that address into the result as JSON and closes the
 * screen. Setting a default or deleting calls getAddressList after the request succeeds, which
 * also recomputes defaultPosition. Editing and adding open AddressDetailActivity, and the reload
 * in onResume picks up its changes when the user comes back.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.AddressListAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.AddressBean
import com.vellalin.recycle.bean.AddressListBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_address_list.*
import org.json.JSONObject

class AddressListActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context, isChoose: Boolean = false): Intent {
            val intent = Intent(context, AddressListActivity::class.java)
            intent.putExtra("isChoose", isChoose)
            return intent
        }
    }

    /**
     * The extra is read lazily, on first use, so the activity's intent is not touched while the
     * activity object is being constructed; a missing extra yields false.
     */
    private val isChoose by lazy { intent.getBooleanExtra("isChoose", false) }

    override fun layoutId(): Int {
        return R.layout.activity_address_list
    }


    private lateinit var mAdapter: AddressListAdapter

    private val mAddressDataList = mutableListOf<AddressBean>()

    /*默认地址的位置*/
    private var defaultPosition: Int = -1

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "我的地址"
        mAdapter = AddressListAdapter(mAddressDataList)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        mAdapter.setOnItemClickListener { _, _, i ->
            if (isChoose) {
                //数据返回，给上一界面使用
                val intent = Intent()
                // The whole tapped AddressBean is serialized with Gson, so the caller must parse
                // the "address" extra back into that type.
                intent.putExtra("address", Gson().toJson(mAddressDataList[i]))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val address: AddressBean = adapter.data[position] as AddressBean
            when (view.id) {
                R.id.setDefault //选择默认地址
                -> {
                    chooseDefault(position)
                }
                R.id.delete //删除地址
                -> {
                    delAddress(address)
                }
                R.id.edit //修改地址
                -> {
                    val jsonString = Gson().toJson(address)
                    modifyAddressDetail(jsonString)
                }
            }
        }
        vAddAddress.setOnClickListener {
            startActivity(AddressDetailActivity.newIntent(this, "add"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here, not only in initView, refreshes the list after returning from
        // AddressDetailActivity.
        getAddressList()
    }

    /*修改地址*/
    private fun modifyAddressDetail(addressJson: String) {
        startActivity(AddressDetailActivity.newIntent(this, "modify", addressJson))
    }

    /*获取地址列表*/
    private fun getAddressList() {
        HttpHelper.myAddress(object : MyCallback<AddressListBean>() {
            override fun onResponse(bean: AddressListBean) {
                // The list is cleared before the null check, so a response with a null datalist
                // shows an empty list.
                mAddressDataList.clear()
                bean.datalist?.let {
                    mAddressDataList.addAll(it)
                    mAdapter.setNewData(mAddressDataList)
                    // For example, isDefault values [0, 2, 1] give defaultPosition 1, and [0, 0]
                    // gives -1.
                    defaultPosition = it.indexOfFirst { value -> value.isDefault > 0 }

                } ?: mAdapter.notifyDataSetChanged()
            }

            override fun onFail(msg: String) {
                toast(msg)
            }
        })
    }

    /*删除地址*/
    private fun delAddress(bean: AddressBean) {
        val params = HashMap<String, String>()
        params["id"] = bean.id
        params["imemberUserId"] = UserInfo.instance.userId
        HttpHelper.delAddress(params, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                // The list is re-fetched rather than the row being removed locally, so
                // defaultPosition stays in step with the server data.
                getAddressList()

                toast(msg)
            }

            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }
        })
    }

    /*选择默认地址*/
    private fun chooseDefault(position: Int) {
        // Tapping the row that is already the default sends no request. While defaultPosition is
        // -1, every tap sends one.
        if (defaultPosition == position) return
        val bean = mAddressDataList[position]
        val params = HashMap<String, String>()
        params["id"] = bean.id
        params["imemberUserId"] = UserInfo.instance.userId
        // Only the tapped address is sent with isDefault "1". The refreshed list then shows which
        // address the server marks as default.
        params["isDefault"] = "1"
        HttpHelper.defaultAddress(params, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                toast(msg)
                getAddressList()
            }

            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }
        })
    }
}
