/*
 * Lets the user pick an address by panning a map. Each time the camera settles, the centre is
 * reverse-geocoded, and the returned city code drives a POI search within 300 of the centre whose
 * results fill the list. Tapping a POI, or getting an OK result back from SearchAddressActivity,
 * sends the address fields back as string extras through setResult and closes the screen. The
 * order matters: initView must create geoCoderSearch and the adapter before any callback runs, and
 * centerPoint must be set before getAddress reads it. The MapView lifecycle is forwarded from the
 * activity's own callbacks.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.VisibleRegion
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.PoiResultAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.listener.LocationView
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.util.LocationHelper
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_map_address.*
import kotlin.properties.Delegates

/**
 * Acts as its own listener for geocoding, POI search and list clicks, so every async reply comes
 * back into this instance.
 */
class MapAddressActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener,
    OnItemClickListener, PoiSearch.OnPoiSearchListener {

    private lateinit var nearLeft: LatLonPoint
    /**
     * Set on every camera settle and read by getAddress and onRegeocodeSearched. Being lateinit,
     * reading it before the first settle throws UninitializedPropertyAccessException.
     */
    private lateinit var centerPoint: LatLonPoint
    private lateinit var farLeft: LatLonPoint
    private var searchComplete: Boolean = false
    /**
     * The notNull delegate throws IllegalStateException if this is read before initView assigns
     * it.
     */
    private var centerLatLng: LatLng by Delegates.notNull()
    /**
     * Raw strings from UserInfo. An empty latitude means no stored position.
     */
    private lateinit var currentLat: String
    private lateinit var currentLng: String
    private lateinit var aMap: AMap
    /**
     * Both this and adName stay empty until the first successful reverse geocode. onItemClick
     * returns whatever the latest lookup left here, not values taken from the tapped POI.
     */
    private var city: String = ""
    private var adName: String = ""
    private lateinit var nearRight: LatLonPoint
    private lateinit var farRight: LatLonPoint
    private lateinit var adapter: PoiResultAdapter
    /**
     * Replaced by every successful reverse geocode.
     */
    private lateinit var query: PoiSearch.Query
    private lateinit var geoCoderSearch: GeocodeSearch //地址描述

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MapAddressActivity::class.java)
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_map_address
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "选择地址"
        // Request code 1 is sent, but onActivityResult never checks it.
        vSearch.setOnClickListener { startActivityForResult(SearchAddressActivity.newIntent(this@MapAddressActivity), 1) }

        geoCoderSearch = GeocodeSearch(this)
        geoCoderSearch.setOnGeocodeSearchListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = PoiResultAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter

        currentLat = UserInfo.getInstance().latitude
        currentLng = UserInfo.getInstance().longitude

        centerLatLng = if (currentLat.isEmpty()) LatLng(39.904989, 116.405285) else LatLng(currentLat.toDouble(), currentLng.toDouble())
        val cameraPosition = CameraPosition(centerLatLng, 16f, 0f, 0f)
        val options = AMapOptions().camera(cameraPosition)

        // The MapView gets the saved state before its map is read at mapView.map below.
        mapView.onCreate(savedInstanceState)
        // When a location fix arrives, the camera moves to it at zoom 17, replacing the starting
        // view.
        LocationHelper.init(this, true, object : LocationView {
            override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
                val newCameraPosition = CameraPosition(LatLng(lat, lng), 17f, 0f, 0f)
                val update = CameraUpdateFactory.newCameraPosition(newCameraPosition)
                aMap.moveCamera(update)
            }
        })

        aMap = mapView.map
        val position = CameraPosition(centerLatLng, 17f, 0f, 0f)
        val update = CameraUpdateFactory.newCameraPosition(position)
        // The starting view is centerLatLng at zoom 17. The camera-change listener below then
        // handles all later moves.
        aMap.moveCamera(update)
        aMap.uiSettings?.isZoomControlsEnabled = true
        aMap.uiSettings?.isMyLocationButtonEnabled = false
        aMap.uiSettings?.setLogoBottomMargin(-50)
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            // Runs once per finished pan, zoom or programmatic move. It records the new centre and
            // then starts the reverse geocode that refreshes the list.
            override fun onCameraChangeFinish(position: CameraPosition) {
                Log.e("132", "onCameraChangeFinish")
                val projection = aMap.projection
                val visibleRegion: VisibleRegion = projection.visibleRegion
                val target = position.target
                centerPoint = LatLonPoint(target.latitude, target.longitude)
                // No code in this class reads the corner fields.
                nearLeft = LatLonPoint(visibleRegion.nearLeft.latitude, visibleRegion.nearLeft.longitude)
                farLeft = LatLonPoint(visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude)
                nearRight = LatLonPoint(visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude)
                farRight = LatLonPoint(visibleRegion.farRight.latitude, visibleRegion.farRight.longitude)
                getAddress()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    private fun convertToLatLng(latLonPoint: LatLonPoint): LatLng {
        return LatLng(latLonPoint.latitude, latLonPoint.longitude)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result that carries data is forwarded as is. The six extras are copied one for
        // one, so unlike onItemClick no "province" extra is sent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val city = data.getStringExtra("city")
            val address = data.getStringExtra("address")
            val addressDetail = data.getStringExtra("addressDetail")
            val adName = data.getStringExtra("adName")
            val lat = data.getStringExtra("lat")
            val lng = data.getStringExtra("lng")
            val result = Intent().apply {
                putExtra("address", address)
                putExtra("addressDetail", addressDetail)
                putExtra("adName", adName)
                putExtra("city", city)
                putExtra("lat", lat)
                putExtra("lng", lng)
            }
            setResult(Activity.RESULT_OK, result)
            finish()

        }


    }


    /**
     * Looks up a place by name with an empty city. The reply arrives in onGeocodeSearched.
     */
    fun getLatlon(name: String) {
        val query = GeocodeQuery(name, "")
        geoCoderSearch.getFromLocationNameAsyn(query)

    }


    fun getAddress() {
        // Reverse-geocodes the current centre with a radius of 100 in AMAP coordinates. The reply
        // arrives asynchronously in onRegeocodeSearched.
        val regeocodeQuery = RegeocodeQuery(centerPoint, 100f, GeocodeSearch.AMAP)
        geoCoderSearch.getFromLocationAsyn(regeocodeQuery)


    }


    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {

        // A failed lookup (any rCode but 1000) brings no address and leaves the list as it is.
        // The city and district are kept so onItemClick can return them with whichever POI is
        // picked.
        if (rCode != 1000 || result == null) return
        city = result.getRegeocodeAddress().getCity()
        adName = result.getRegeocodeAddress().getDistrict()
        // Empty keyword and type, limited to the reverse-geocoded city code. The circular bound
        // set below narrows the search further.
        query = PoiSearch.Query("", "", result.getRegeocodeAddress().getCityCode())
        val poiSearch = PoiSearch(this, query)
        val point = LatLonPoint(centerPoint.latitude, centerPoint.longitude)
        poiSearch.setBound(PoiSearch.SearchBound(point, 300)) // 设置搜索区域为以中心点为圆心、半径300的范围
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }


    /**
     * 地理编码回调，把地址解析成经纬度并移动地图
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        // Any code other than 1000 is dropped with no message. Only a 1000 with no matches shows
        // the toast.
        if (rCode == 1000) {

            if (result != null && result.geocodeAddressList != null && result.geocodeAddressList.size > 0) {

                // Only the first match is used. Moving the camera there at zoom 17 settles it,
                // which starts a fresh reverse geocode and POI search.
                val address = result.geocodeAddressList[0]
                val latLon = address.latLonPoint
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(latLon), 17f));

            } else {
                toast("对不起，没有搜索到相关数据！")
            }


        }

    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
        log(poiItem.toString())
    }

    override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
        log(poiResult.toString())
        // The list is replaced with whatever POIs arrive, without checking rCode. A null result
        // passes null to setDataList.
        adapter.setDataList(poiResult?.pois)
    }

    /**
     * 点击列表，把信息传递到上个界面
     */
    override fun onItemClick(v: View, position: Int) {
        // The position indexes into the adapter's current list. If a newer search has replaced the
        // list, the position refers to that newer list.
        val poiItem = adapter.getDataList()[position]
        val result = Intent().apply {
            // The three parts are joined with no separator, so a city "A", district "B" and title
            // "C" give "ABC".
            putExtra("address", String.format("%s%s%s", poiItem.cityName, poiItem.adName, poiItem.title))
            putExtra("addressDetail", poiItem.snippet)
            putExtra("adName", adName)
            putExtra("city", city)
            putExtra("province", poiItem.provinceName)
            // Coordinates are sent as strings, the same form the onActivityResult path forwards.
            putExtra("lat", poiItem.latLonPoint.latitude.toString())
            putExtra("lng", poiItem.latLonPoint.longitude.toString())
        }
        setResult(Activity.RESULT_OK, result)
        finish()

    }
}
