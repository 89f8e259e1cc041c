/*
 * Lets the user find a place by text through the AMap POI search, limited to the city stored in
 * UserInfo, and returns the chosen place to the caller. Typing, or pressing Enter or Search, calls
 * doSearchQuery, which starts an asynchronous search. onPoiSearched fills the adapter only if the
 * result's query still matches the field. An empty field shows the history instead: up to 20
 * earlier picks, kept as JSON in UserInfo.historyKey and loaded by showHistory. onItemClick moves
 * the pick to the front of that history, saves it, and finishes with RESULT_OK and the address and
 * coordinates as extras.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.PoiResultAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.util.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_search_address.*

import java.io.File

class SearchAddressActivity : BaseActivity(), TextWatcher, OnItemClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * History of picked places, most recent first; onItemClick caps it at 20 entries, and
     * showHistory replaces its contents from the stored JSON.
     */
    private val listKey = ArrayList<PoiItem>()
    private lateinit var adapter: PoiResultAdapter
    private lateinit var query: PoiSearch.Query// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
    private lateinit var poiSearch: PoiSearch

    override fun layoutId(): Int = R.layout.activity_search_address

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "搜索"
        et_near_power_address.addTextChangedListener(this)
        adapter = PoiResultAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        et_near_power_address.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // When the soft keyboard's action button fires, the event is null and false is
                // returned, so default handling applies; only Enter and Search key events are
                // handled here.
                if (event == null) return false

                if (event.keyCode != KeyEvent.KEYCODE_ENTER && event.keyCode != KeyEvent.KEYCODE_SEARCH) return false

                // Enter and search keys are consumed on both down and up, but the search runs only
                // on ACTION_UP, so each key press searches once; an empty field keeps the history.
                if (event.action == KeyEvent.ACTION_UP && et_near_power_address.text.isNotEmpty()) {
                    doSearchQuery(et_near_power_address.text.toString())
                }
                return true
            }

        })
        // Focus goes to the field and the stored history is listed before anything is typed.
        et_near_power_address.requestFocus()
        showHistory()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SearchAddressActivity::class.java)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // The adapter may be showing either search results or the history list, so the position
        // indexes whichever list it last received.
        val poiItem = adapter.dataList[position]
        // History entries are matched by title alone; a repeated title moves the stored entry to
        // the front instead of adding the new item.
        val existing = listKey.find { poiItem.title == it.title }
        if (existing == null) {
            // With 20 entries and a new title, the last one at index 19 is dropped before the
            // insert at 0, so the size stays 20.
            if (listKey.size == 20) {
                listKey.removeAt(19)
            }
            listKey.add(0, poiItem)
        } else {
            listKey.remove(existing)
            listKey.add(0, existing)
        }
        // The whole list is serialized on every pick, and showHistory reads this back later.
        UserInfo.instance.historyKey = Gson().toJson(listKey)
        val intent = Intent().apply {
            // City, district and title are joined with no separator.
            putExtra("address", "${poiItem.cityName}${poiItem.adName}${poiItem.title}")
            putExtra("addressDetail", poiItem.snippet)
            putExtra("adName", poiItem.adName)
            putExtra("city", poiItem.cityName)
            // Coordinates are sent as strings, so the caller has to parse them back into numbers.
            putExtra("lat", poiItem.latLonPoint.latitude.toString())
            putExtra("lng", poiItem.latLonPoint.longitude.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * This runs on every edit, so each keystroke starts a new search, and onPoiSearched drops the
     * replies that are out of date.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        if (sequence.toString().isEmpty()) {
            showHistory()
        } else {
            doSearchQuery(sequence.toString())
        }
    }


    /**
     * 开始进行poi搜索
     */
    private fun doSearchQuery(string: String) {
        // The stored city is passed as the third argument to PoiSearch.Query, which limits the
        // search area.
        val city = UserInfo.instance.city
        query = PoiSearch.Query(string, "", city)
        query.pageSize = 15// 设置每页最多返回多少条poiitem
        query.pageNum = 0//设置查询页码
        // Each query gets a new PoiSearch with this activity as its listener, so replies from
        // earlier searches still arrive here.
        poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, code: Int) {
        // A result for other text than the field now holds (an older search, or the history shown
        // after clearing) is dropped.
        if (result != null && result.query.queryString != et_near_power_address.text.toString()) return
        // Only code 1000 with a non-null result and list shows places; any other code, a null
        // result or null pois empties the list.
        if (code == 1000) {
            if (result != null && result.pois != null) {
                adapter.setDataList(result.pois)
            } else {
                adapter.setDataList(emptyList())
            }
        } else {
            adapter.setDataList(emptyList())
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {

    }

    /**
     * 导航应用
     */
    private fun invokingBD(position: LatLng) {
        val intent = Intent()
        intent.data = Uri.parse("baidumap://map/navi?location=${position.latitude},${position.longitude}")
        startActivity(intent)
    }

    private fun invokingGD(position: LatLng) {
        val uri = "androidamap://navi?sourceApplication=appname&poiname=destination&lat=${position.latitude}&lon=${position.longitude}&dev=1&style=2"
        val intent = Intent()
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse(uri)
        intent.setPackage("com.autonavi.minimap")
        startActivity(intent)
    }

    private fun isInstallByread(packageName: String): Boolean {
        return File("/data/data/$packageName").exists()
    }


    private fun toNav(position: LatLng) {
        if (isInstallByread("com.autonavi.minimap")) {
            invokingGD(position)
        } else if (isInstallByread("com.baidu.BaiduMap")) {
            invokingBD(position)
        } else {
            toast(this, "您还没有安装地图客户端！")
        }
    }

    /**
     * If nothing is stored, neither listKey nor the adapter is changed.
     */
    private fun showHistory() {
        val json = UserInfo.instance.historyKey
        if (json.isNotBlank()) {
            // The TypeToken keeps the element type PoiItem, which Gson would otherwise lose to
            // erasure and so fail to deserialize the list.
            val type = object : TypeToken<List<PoiItem>>() {}.type
            val list: List<PoiItem> = Gson().fromJson(json, type)
            // Clearing first makes each reload replace the list instead of appending, since this
            // runs every time the field is emptied.
            listKey.clear()
            listKey.addAll(list)
            adapter.setDataList(listKey)
        }
    }
}
