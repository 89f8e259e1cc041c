/*
 * Robolectric tests for the address screens: the saved-address list in normal and choose mode, the
 * add/edit form, the map picker, and place search with its history. Places come from FakeGeocoder,
 * which replaces Geocoder for this class and serves four fixed places. The device's position is a
 * simulated GPS location next to the first of them. Addresses are saved and read back on the test
 * server. Each screen the app starts is built from its recorded intent by next, and results are
 * passed back by hand through receiveResult.
 */
package com.vellalin.recycle

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vellalin.recycle.activity.AddressDetailActivity
import com.vellalin.recycle.activity.AddressListActivity
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.MapAddressActivity
import com.vellalin.recycle.activity.SearchAddressActivity
import com.vellalin.recycle.adapter.PoiResultAdapter
import com.vellalin.recycle.bean.AddressBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.weight.TipDialog
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yanzhenjie.permission.bridge.BridgeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import kotlin.math.abs

/**
 * Builds a place with the fields the screens read: name, coordinates, district, road, city and a
 * fixed province.
 */
private fun place(name: String, lat: Double, lng: Double, district: String, road: String, city: String = "深圳市") = Address(Locale.CHINA).apply {
    featureName = name; latitude = lat; longitude = lng; subLocality = district; locality = city; adminArea = "广东省"; thoroughfare = road
}

/**
 * Three places in Shenzhen and one in Beijing, built once on first use.
 */
private val places by lazy {
    listOf(place("深圳湾公园", 22.5200, 113.9400, "南山区", "滨海大道"), place("科技园", 22.5405, 113.9530, "南山区", "科苑路"),
        place("莲花山公园", 22.5530, 114.0570, "福田区", "红荔路"), place("朝阳公园", 39.9400, 116.4700, "朝阳区", "朝阳公园南路", "北京市"))
}

/**
 * Distance as the sum of the latitude and longitude differences, in degrees.
 */
private fun far(a: Address, lat: Double, lng: Double) = abs(a.latitude - lat) + abs(a.longitude - lng)

/** Set while the device's geocoder has no network: each lookup near a point fails and is counted. */
private var offline = 0

/** The device's geocoder: places near a point, or the places whose city and name hold every word asked. */
@Implements(Geocoder::class)
class FakeGeocoder {
    /**
     * When online, returns the places closer than 0.05 to the point, nearest first, at most max.
     * From the simulated location (22.5210, 113.9410), 深圳湾公园 is 0.002 away and 科技园 is 0.0315,
     * while 莲花山公园 is 0.148, so the picker lists just the first two. When offline, it reports an
     * error and increments offline, which lets a test see that the lookup happened.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int, answer: Geocoder.GeocodeListener) = if (offline > 0) answer.onError("no network").also { offline++ }
        else answer.onGeocode(places.filter { far(it, lat, lng) < 0.05 }.sortedBy { far(it, lat, lng) }.take(max))

    /**
     * Every space-separated word must occur in city plus name. 公园 alone also matches the Beijing
     * 朝阳公园, while 深圳市 公园 leaves only the two Shenzhen parks.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int, answer: Geocoder.GeocodeListener) =
        answer.onGeocode(places.filter { p -> name.split(" ").all { "${p.locality}${p.featureName}".contains(it) } }.take(max))
}

@Config(shadows = [FakeGeocoder::class])
class AddressTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The list screen and the picker screens use different ids for their RecyclerView.
     */
    private fun Activity.list() = findViewById<RecyclerView>(if (this is AddressListActivity) R.id.recycler_view else R.id.recyclerView)
    /**
     * Reads only rows that are laid out as child views.
     */
    private fun Activity.rows(id: Int) = list().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() } }
    /**
     * Reads the adapter's data, so it sees results whether or not rows are laid out.
     */
    private fun Activity.pois() = (list().adapter as PoiResultAdapter).dataList.map { it.title }
    /**
     * An id of 0 taps the whole row, otherwise the view with that id inside it. The row must
     * already have a view holder.
     */
    private fun Activity.tap(row: Int, id: Int = 0) = list().findViewHolderForAdapterPosition(row)!!.itemView.let { if (id == 0) it else it.findViewById(id) }.performClick()
    /**
     * Earlier toasts are cleared first, so the one waited for is the answer to this save.
     */
    private fun Activity.save(): String? { ShadowToast.reset(); findViewById<View>(R.id.vSave).performClick(); waitFor { toast() != null }; return toast() }

    private fun titles(json: String) = Gson().fromJson<List<PoiItem>>(json, object : TypeToken<List<PoiItem>>() {}.type).map { it.title }

    private fun atShenzhenBay() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        // The location is about 0.001 degrees from 深圳湾公园, within the fake geocoder's 0.05 reach of
        // both 南山区 places.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5210; longitude = 113.9410; time = System.currentTimeMillis()
        })
    }

    /** Saves an address as AddressDetailActivity does. */
    private fun saveAddress(name: String, address: String, isDefault: Int) {
        var done = false
        // Posts straight to the backend. Any failure throws inside the callback, and the helper
        // returns only after the answer arrives.
        HttpHelper.postAddressDetail(mapOf("imemberUserId" to UserInfo.instance.userId, "addressee" to name, "tel" to "13900000000", "address" to address,
            "area" to "南山区", "latitude" to "22.52", "longitude" to "113.94", "houseNum" to "1栋", "isDefault" to isDefault), object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) { done = true }
            override fun onFail(code: Int, msg: String) = error(msg)
        })
        waitFor { done }
    }

    /** The activity the app starts next, as Android would create it. */
    private fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor { nextStarted()?.also { intent = it } != null }
        // Fails if the app started a different screen than the one expected.
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The map picker opened from the address field lists the places near the device; the user taps [row]. */
    private fun pickOnMap(detail: AddressDetailActivity): Intent {
        detail.findViewById<View>(R.id.tvAddress).performClick()
        val map = next(MapAddressActivity::class.java).get()
        waitFor { map.pois().isNotEmpty() }
        assertEquals(listOf("深圳湾公园", "科技园"), map.pois())
        map.tap(0)
        assertTrue(map.isFinishing)
        // The picker's result is handed to the detail screen as the answer to a MapAddressActivity
        // request.
        return shadowOf(map).resultIntent.also { shadowOf(detail).receiveResult(MapAddressActivity.newIntent(detail), Activity.RESULT_OK, it) }
    }

    @Test
    fun addressListFromMeMarksTheDefaultAndSetsDeletesAndEdits() {
        signIn()
        saveAddress("张三", "深圳市南山区深圳湾公园", 1)
        saveAddress("李四", "深圳市福田区莲花山公园", 0)
        start<MainActivity>().findViewById<View>(R.id.vAddress).performClick()
        val controller = next(AddressListActivity::class.java)
        val list = controller.get()
        // 张三 was saved as the default and is the only row marked that way.
        waitFor { list.rows(R.id.name) == listOf("张三", "李四") }
        assertEquals(listOf("已设为默认", "设为默认"), list.rows(R.id.setDefault))
        // The row text joins the address with the house number 1栋 that saveAddress sends.
        assertEquals("深圳市南山区深圳湾公园1栋", list.rows(R.id.address)[0])
        list.tap(0)
        // Outside choose mode, a row tap does not close the list.
        assertFalse(list.isFinishing)

        // edit 李四: the form comes filled, the change is saved on the same address
        list.tap(1, R.id.edit)
        val edit = next(AddressDetailActivity::class.java).get()
        assertEquals("深圳市福田区莲花山公园", edit.text(R.id.tvAddress))
        assertEquals("13900000000", edit.text(R.id.etPhone))
        edit.type(R.id.etName, "王五")
        assertEquals("保存成功", edit.save())
        assertTrue(edit.isFinishing)
        // Pausing and resuming the list makes it fetch again, now showing the edited name.
        controller.pause().resume()
        waitFor { list.rows(R.id.name) == listOf("张三", "王五") }

        // delete the default, then make the one left the default
        list.tap(0, R.id.delete)
        waitFor { list.rows(R.id.name) == listOf("王五") }
        assertEquals("删除成功", toast())
        list.tap(0, R.id.setDefault)
        waitFor { list.rows(R.id.setDefault) == listOf("已设为默认") }
        assertEquals("设置成功", toast())
        // One address is left on the server after the delete.
        assertEquals(1, server.addresses("13800000001").size())
    }

    @Test
    fun chooseModeReturnsTheTappedAddress() {
        signIn()
        saveAddress("张三", "深圳市南山区深圳湾公园", 0)
        // The true argument opens the list in choose mode, where a tap finishes it and returns the
        // address as JSON under the address extra.
        val list = start<AddressListActivity>(AddressListActivity.newIntent(app, true))
        waitFor { list.rows(R.id.name) == listOf("张三") }
        list.tap(0)
        assertTrue(list.isFinishing)
        val chosen = Gson().fromJson(shadowOf(list).resultIntent.getStringExtra("address"), AddressBean::class.java)
        assertEquals(server.addresses("13800000001")[0].asJsonObject["id"].asString, chosen.id)
    }

    @Test
    fun addingAnAddressChecksTheFormPicksOnTheMapAndTheListShowsIt() {
        signIn()
        atShenzhenBay()
        val controller = Robolectric.buildActivity(AddressListActivity::class.java, AddressListActivity.newIntent(app)).setup()
        val list = controller.get()
        list.findViewById<View>(R.id.vAddAddress).performClick()
        val add = next(AddressDetailActivity::class.java).get()
        assertEquals("请输入联系人姓名", add.save())
        add.type(R.id.etName, "张三")
        assertEquals("请输入联系电话", add.save())
        // One number starts with 2 and the other has only 10 digits; both are refused.
        for (wrong in listOf("23800000000", "1380000000")) {
            add.type(R.id.etPhone, wrong)
            assertEquals("请填写正确的手机号", add.save())
        }
        add.type(R.id.etPhone, "13800000002")
        assertEquals("请选择所在地区", add.save())

        val picked = pickOnMap(add)
        // The extras come from 深圳湾公园: the address joins city, district and name, and the
        // coordinates 22.5200 and 113.9400 come back as 22.52 and 113.94.
        assertEquals(listOf("深圳市南山区深圳湾公园", "滨海大道", "南山区", "深圳市", "广东省", "22.52", "113.94"),
            listOf("address", "addressDetail", "adName", "city", "province", "lat", "lng").map { picked.getStringExtra(it) })
        assertEquals("深圳市南山区深圳湾公园", add.text(R.id.tvAddress))
        assertEquals("滨海大道", add.text(R.id.etAddress))
        // Picking on the map also stores the place's city in UserInfo.
        assertEquals("深圳市", UserInfo.instance.city)
        add.type(R.id.etAddress, "")
        assertEquals("请输入详细地址（门牌号）", add.save())
        add.type(R.id.etAddress, "滨海大道2001号")
        // Turning on the switch makes the saved address the default, stored as isDefault 1.
        add.findViewById<Switch>(R.id.vDefault).isChecked = true
        assertEquals("保存成功", add.save())
        assertTrue(add.isFinishing)

        controller.pause().resume()
        waitFor { list.rows(R.id.name) == listOf("张三") }
        assertEquals(listOf("已设为默认"), list.rows(R.id.setDefault))
        val stored = server.addresses("13800000001")[0].asJsonObject
        assertEquals(listOf("13800000002", "南山区", "22.52", "113.94", "1"), listOf("tel", "area", "latitude", "longitude", "isDefault").map { stored[it].asString })
    }

    @Test
    fun refusedLocationShowsTheTipAndItsCancelOpensTheMapOnce() {
        // the system's permission prompt, as AndPermission reaches it
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BridgeService::class.java),
            Robolectric.setupService(BridgeService::class.java).onBind(null))
        // Tapping the address field asks for location first. With the prompt's service bound, the
        // request arrives as a BridgeActivity.
        val detail = start<AddressDetailActivity>(AddressDetailActivity.newIntent(app, "add"))
        detail.findViewById<View>(R.id.tvAddress).performClick()
        val prompt = next(BridgeActivity::class.java).get()
        val asked = shadowOf(prompt).lastRequestedPermission
        // Every requested permission is answered as denied.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        var tip: TipDialog? = null
        waitFor { (detail.supportFragmentManager.findFragmentByTag("tip") as TipDialog?)?.also { tip = it } != null }
        assertEquals("缺少定位权限，请开启权限后再打开APP", tip!!.requireView().findViewById<TextView>(R.id.tvContent).text.toString())
        tip!!.requireView().findViewById<View>(R.id.vCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started intent and counts the map starts, so a second opening would fail
        // the test.
        assertEquals(1, generateSequence { nextStarted() }.count { it.component?.className == MapAddressActivity::class.java.name })
    }

    @Test
    fun aFailedReverseLookupLeavesTheMapPickerEmpty() {
        atShenzhenBay()
        // With offline set, the picker's first reverse lookup fails. Waiting for the counter to
        // pass 1 shows that the lookup was made.
        offline = 1
        try {
            val map = Robolectric.buildActivity(MapAddressActivity::class.java, MapAddressActivity.newIntent(app)).setup().get()
            waitFor { offline > 1 }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(map.pois().isEmpty())
        } finally {
            // offline is file-level state shared with every other test, so it is reset even when
            // the test fails.
            offline = 0
        }
    }

    @Test
    fun searchingAPlaceInTheCityReturnsItThroughTheMapPicker() {
        atShenzhenBay()
        val map = Robolectric.buildActivity(MapAddressActivity::class.java, MapAddressActivity.newIntent(app)).setup().get()
        waitFor { map.pois().isNotEmpty() }
        map.findViewById<View>(R.id.vSearch).performClick()
        val search = next(SearchAddressActivity::class.java).get()
        search.type(R.id.et_near_power_address, "公园")
        waitFor { search.pois() == listOf("深圳湾公园", "莲花山公园") }
        // Row 1 is 莲花山公園's row here, and picking it saves it as the only history entry.
        search.tap(1)
        assertEquals(listOf("莲花山公园"), titles(UserInfo.instance.historyKey))
        // The search result is handed to the map picker, which finishes with that place's fields;
        // 22.5530 and 114.0570 come back as 22.553 and 114.057.
        shadowOf(map).receiveResult(SearchAddressActivity.newIntent(map), Activity.RESULT_OK, shadowOf(search).resultIntent)
        assertTrue(map.isFinishing)
        val back = shadowOf(map).resultIntent
        assertEquals(listOf("深圳市福田区莲花山公园", "红荔路", "福田区", "深圳市", "22.553", "114.057"),
            listOf("address", "addressDetail", "adName", "city", "lat", "lng").map { back.getStringExtra(it) })
    }

    @Test
    fun searchHistoryKeepsTwentyWithTheLastPickFirst() {
        // The history is pre-filled with 20 places named 地点0 to 地点19.
        UserInfo.instance.city = "深圳市"
        UserInfo.instance.historyKey = Gson().toJson((0 until 20).map { PoiItem("", LatLonPoint(22.5, 114.0), "地点$it", "") })
        var search = start<SearchAddressActivity>(SearchAddressActivity.newIntent(app))
        // With an empty box, the list shows the history in stored order.
        assertEquals(titles(UserInfo.instance.historyKey), search.pois())
        search.type(R.id.et_near_power_address, "深圳湾")
        search.type(R.id.et_near_power_address, "")
        // Clearing the box after a search shows the history again rather than the last results.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(titles(UserInfo.instance.historyKey), search.pois())
        search.type(R.id.et_near_power_address, "深圳湾")
        waitFor { search.pois() == listOf("深圳湾公园") }
        search.tap(0)
        // The pick goes to the front and the list stays at 20 entries, so 地点19 drops off the end.
        assertEquals(listOf("深圳湾公园") + (0 until 19).map { "地点$it" }, titles(UserInfo.instance.historyKey))

        search = start(SearchAddressActivity.newIntent(app))
        waitFor { search.list().findViewHolderForAdapterPosition(3) != null }
        search.tap(3)
        // Row 3 is 地点2, after 深圳湾公园, 地点0 and 地点1. Picking it moves it to the front without
        // duplicating it, keeping 20 entries.
        assertEquals(listOf("地点2", "深圳湾公园") + (0 until 19).filter { it != 2 }.map { "地点$it" }, titles(UserInfo.instance.historyKey))
    }
}
