/*
 * Shows the detail page of one store, loaded by the id carried in the launching intent. initView
 * sizes the banner, wires the click listeners, requests the store data and registers with
 * EventBus, and onDestroy unregisters. The response fills the text, banner, menu list and
 * recommendations, and stores the coordinates and phone in fields that onClick reads later. Member
 * verification needs a login: with no token the login screen opens for a result, and both
 * onActivityResult and a LoginEvent from the bus then open verification for the same store id.
 */
package com.vellalin.recycle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.StoreDetailAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.bean.StoreDetailBean
import com.vellalin.recycle.event.LoginEvent
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.other.GlideImageLoader
import com.vellalin.recycle.util.DeviceUtils
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_store_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreDetailActivity : BaseActivity(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, id: String): Intent {
            val intent = Intent(context, StoreDetailActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }

    /**
     * Read once on first use, when the intent is available; the request, the share link and every
     * verification launch use this value.
     */
    private val id: String by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Set from the store response and read only by onClick.
     */
    private var lat = ""
    private var lng = ""
    private var phone = ""

    override fun layoutId(): Int {
        return R.layout.activity_store_detail
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "\u8be6\u60c5"

        val layoutParams = banner.layoutParams
        // Keeps a 375:250 aspect ratio; multiplying before dividing keeps integer precision, e.g.
        // a width of 1080 gives 1080 * 250 = 270000, then / 375 = 720.
        layoutParams.height = DeviceUtils.getScreenWidth(this) * 250 / 375
        banner.layoutParams = layoutParams
        banner.setImageLoader(GlideImageLoader())
        banner.setBannerStyle(2)
        tvAddress.setOnClickListener(this)
        vCall.setOnClickListener(this)
        vShare.setOnClickListener(this)
        layoutMemberVerify.setOnClickListener(this)

        getData()
        // Registered here and unregistered in onDestroy, so onEvent receives posts only while this
        // activity exists.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        // Because the parameter type is Any, every posted event reaches this method, and anything
        // other than a LoginEvent is ignored.
        if (event is LoginEvent) {
            startActivity(MemberVerifyActivity.newIntent(this@StoreDetailActivity, id))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQ_CODE_LOGIN: returning from login, continue to member verification
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQ_CODE_LOGIN) {
            startActivity(MemberVerifyActivity.newIntent(this@StoreDetailActivity, id))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getData() {
        // On failure only a toast appears: the views keep their layout defaults and lat, lng and
        // phone stay empty.
        HttpHelper.storeDetail(id, object : MyCallback<StoreDetailBean>() {
            override fun onFail(msg: String) {
                toast(this@StoreDetailActivity, msg)
            }

            override fun onResponse(bean: StoreDetailBean) {
                val info = bean.data.info
                banner.setImages(info.food_images)
                banner.start()

                // Each discount value is inserted through %s, so it shows exactly as the server
                // sent it.
                tvFreeMemberOff.text = String.format("\u514d\u8d39\u4f1a\u5458%s\u6298", info.food_gratis)
                tvPayMemberOff.text = String.format("\u4ed8\u8d39\n\u4f1a\u5458%s\u6298", info.food_charge)
                tvStoreName.text = info.name
                tvWorkTime.text = String.format("\u8425\u4e1a\u65f6\u95f4\uff1a%s", info.business_hours)
                tvAddress.text = info.addr
                // lat and lng stay empty strings until this response arrives; the address click
                // does nothing until then.
                lat = info.latitude
                lng = info.longitude
                phone = info.phone

                // A new layout manager and adapter are attached on each successful response, and
                // menu_images becomes the adapter's list.
                recyclerViewContent.layoutManager = LinearLayoutManager(this@StoreDetailActivity)
                recyclerViewContent.isNestedScrollingEnabled = false
                recyclerViewContent.setHasFixedSize(true)
                val storeDetailAdapter = StoreDetailAdapter()
                recyclerViewContent.adapter = storeDetailAdapter
                storeDetailAdapter.setDataList(info.menu_images)

                val relevant = bean.data.relevant
                // An empty relevant list leaves recyclerViewRecommend as it was rather than
                // clearing it.
                if (relevant.isNotEmpty()) {
                    recyclerViewRecommend.setDataList(relevant)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        // The clicked view is matched against each synthetic view in turn; a view not listed falls
        // through with no action.
        when (v) {
            tvAddress -> {
                // A blank or non-numeric coordinate returns from onClick, e.g. "31.23" parses
                // while "" does not; the Poi puts the shown address and these coordinates as the
                // driving route's destination, with a null start.
                val latLng = LatLng(lat.toDoubleOrNull() ?: return, lng.toDoubleOrNull() ?: return)
                AmapNaviPage.getInstance().showRouteActivity(applicationContext, AmapNaviParams(null, null, Poi(tvAddress.text.toString(), latLng, ""), AmapNaviType.DRIVER), null)
            }
            vCall -> {
                Utils.callPhone(this, phone)
            }
            vShare -> {
                // The share link carries the store id as its query parameter and is passed along
                // with the store name currently on screen.
                val url = "https://app.example/index.php/index/Share/foods?id=${id}"
                Utils.wxShareUrl(this, url, tvStoreName.text.toString())
            }
            layoutMemberVerify -> {
                // An empty token means no login. Request code REQ_CODE_LOGIN brings the user back
                // through onActivityResult into member verification.
                if (UserInfo.getInstance().token.isEmpty()) {
                    startActivityForResult(LoginActivity.newIntent(this), Constants.REQ_CODE_LOGIN)
                } else {
                    startActivity(MemberVerifyActivity.newIntent(this@StoreDetailActivity, id))
                }
            }
        }
    }
}
