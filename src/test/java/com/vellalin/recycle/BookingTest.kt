/*
 * Drives the booking flow in Robolectric against BackendServer. OrderJobs adds shared steps on top
 * of AppTest: idles that move the clock, checked clicks, dialog lookups, row access, photo picking
 * and address saving. BookingTest uses these steps to open ReservationsActivity, feed it goods
 * through AddGoodsActivity's result, pick an address and a time slot, then read the order back
 * from the server. Every test here calls signIn first, because saveAddress and the order lookups
 * depend on UserInfo and the phone. Results of activities started for result are delivered by hand
 * with receiveResult, so the order of start, finish and receiveResult in each test matters.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.vellalin.recycle.activity.AddGoodsActivity
import com.vellalin.recycle.activity.AddressListActivity
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.ReservationsActivity
import com.vellalin.recycle.bean.AddGoodsBean
import com.vellalin.recycle.bean.AddressListBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.weight.ReservationTimeDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** Steps shared by the booking and order tests. */
abstract class OrderJobs : AppTest() {
    /**
     * This must equal signIn's default phone, because server.lastOrder looks up orders by it.
     */
    val phone = "13800000001"

    /** Idles with the clock moving: delayed messages, frames. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))


    /**
     * performClick returns false when the view has no click listener, so check fails the test at
     * once instead of letting a dead tap pass.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    /**
     * If no dialog with that tag is showing, the cast of the null lookup throws and the test
     * fails.
     */
    fun FragmentActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /**
     * Off-screen rows have no view holder, so the list is scrolled and settled first; otherwise
     * the !! throws.
     */
    fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        settle()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps [open] (then 相册 if a sheet asks) and hands back a file as PictureSelector would. */
    fun pickPhoto(activity: FragmentActivity, open: () -> Unit) {
        Thread.sleep(810) // PictureSelector ignores a second open within 800 ms
        open()
        settle()
        // UploadPhotoRecycleView's listener opens the picker itself
        val started = shadowOf(activity).nextStartedActivityForResult ?: run {
            // No picker was started, so a sheet tagged bottom is up; tapping its row 1 starts the
            // picker for result.
            activity.dialog("bottom").findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
            shadowOf(activity).nextStartedActivityForResult
        }
        // The picker must have been started with request code 188, because receiveResult below
        // answers that intent.
        assertEquals(188, started.requestCode)
        while (nextStarted() != null) Unit // the picker, also kept among the plain starts
        // A three-byte file in the cache dir becomes the picked media; the booking test deletes
        // this same file to make an upload fail.
        val file = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // putIntentResult packs the media list the way the picker returns it, and receiveResult
        // hands it to the activity's onActivityResult with RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.path })))
    }

    /** Saves an address for the signed-in user as AddressDetailActivity does; returns its id. */
    fun saveAddress(isDefault: Int = 1): String {
        // The id is set only inside the nested callback, so null means the save or the list fetch
        // has not answered yet; waitFor polls it.
        var id: String? = null
        // isDefault 1 makes the booking screen fill this address in by itself, while 0 leaves the
        // user to choose it.
        val p = mapOf("imemberUserId" to UserInfo.instance.userId, "addressee" to "张三", "tel" to "13900000002", "address" to "人民路1号",
            "area" to "黄浦区", "latitude" to "31.23", "longitude" to "121.47", "houseNum" to "3栋101", "isDefault" to isDefault)
        // After the save succeeds, the address list is fetched and its last entry is taken as the
        // saved address.
        HttpHelper.postAddressDetail(p, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) = HttpHelper.myAddress(object : MyCallback<AddressListBean>() {
                override fun onResponse(bean: AddressListBean) { id = bean.datalist.last().id }
                override fun onFail(msg: String) = error(msg)
            })
            override fun onFail(code: Int, msg: String) = error(msg)
        })
        waitFor { id != null }
        return id!!
    }
}

/**
 * Covers the booking screen's checks on address, goods and minimum weight, the goods type wheel,
 * the time-slot dialog and the order the server stores.
 */
class BookingTest : OrderJobs() {
    /**
     * Builds the JSON that AddGoodsActivity returns under json: one bean per (type, weight) pair,
     * named after its type, followed by AddGoodsBean("foot").
     */
    private fun goods(vararg rows: Pair<String, String>) = Gson().toJson(rows.map { (type, kg) ->
        AddGoodsBean(type).apply { name = type; weight = kg }
    } + AddGoodsBean("foot"))

    /**
     * Opens the booking screen directly, with no MainActivity behind it to take its result.
     */
    private fun open() = start<ReservationsActivity>(ReservationsActivity.newIntent(RuntimeEnvironment.getApplication()))

    /** Goods handed back as AddGoodsActivity's result. */
    private fun ReservationsActivity.receiveGoods(json: String) {
        // vAdd must start the goods screen for result with code 2; the JSON is then sent back as
        // that result without running AddGoodsActivity.
        click(R.id.vAdd)
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(2, started.requestCode)
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("json", json))
    }

    /**
     * Goes from home through goods, photos and weights to a sent order, then checks that
     * MainActivity switches tabs on the result.
     */
    @Test
    fun bookingFromHomeSendsTheOrderAndShowsTheOrdersTab() {
        signIn()
        saveAddress()
        val main = start<MainActivity>()
        // The booking screen is started for result with code 1 and built from the recorded intent,
        // so its result can be routed back to main at the end.
        main.click(R.id.vReservation)
        val booking = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, booking.requestCode)
        val res = Robolectric.buildActivity(ReservationsActivity::class.java, booking.intent).setup().get()
        // Address, minimum weight and time all come from server calls, so each one is waited for
        // before it is read.
        waitFor { res.text(R.id.tvName).isNotEmpty() && res.text(R.id.tvMinWeight).isNotEmpty() && res.text(R.id.tvTime).isNotEmpty() }
        // tvName joins addressee and tel with two spaces, and tvAddress joins the address and
        // houseNum saved above.
        assertEquals(listOf("张三  13900000002", "人民路1号3栋101", "(物品重量需满5.0kg以上)"), listOf(R.id.tvName, R.id.tvAddress, R.id.tvMinWeight).map { res.text(it) })

        // goods: a type from the server's list, a name, a weight, a photo; then a second row
        res.click(R.id.vAdd)
        val goodsStart = shadowOf(res).nextStartedActivityForResult
        assertEquals(2, goodsStart.requestCode)
        val add = Robolectric.buildActivity(AddGoodsActivity::class.java, goodsStart.intent).setup().get()
        // The type dialog reads classificationList, so the list must be loaded before tvType is
        // tapped.
        waitFor { add.classificationList.isNotEmpty() }
        val list = add.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(0).findViewById<View>(R.id.tvType).performClick()
        settle()
        val wheel = add.dialog("type").findViewById<WheelView>(R.id.wheelView)
        // h is 36 sp in pixels at this display, used as one wheel step. The events have actions 0
        // (down), 2 (move) and 1 (up), so they drag from 3h to h, which is two steps.
        val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36f, wheel.resources.displayMetrics)
        for ((a, y) in listOf(0 to 3 * h, 2 to h, 1 to h)) wheel.onTouchEvent(MotionEvent.obtain(0, 0, a, 9f, y, 0)) // drag 2 on
        add.dialog("type").findViewById<View>(R.id.vOk).performClick()
        settle()
        // The wheel starts at index 0, and two steps land on index 2, which is 金属.
        assertEquals("金属", list.row(0).findViewById<TextView>(R.id.tvType).text)
        list.row(0).findViewById<EditText>(R.id.etName).setText("易拉罐")
        list.row(0).findViewById<EditText>(R.id.etWeight).setText("3")
        pickPhoto(add) { list.row(0).findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.ivPhoto).performClick() }
        // A photo's url is set only once its upload answers.
        waitFor { add.goodsList[0].imageList.any { it.url.isNotEmpty() } }
        pickPhoto(add) { list.row(0).findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.ivPhoto).performClick() }
        File(add.cacheDir, "photo.png").delete() // the second photo can't be sent
        // Failed uploads are reported by position counted from 1, so the second photo gives 第 2 个.
        waitFor { toast() == "第 2 个上传失败" }
        // Row 1 is the trailing entry holding vAddGoods; tapping it adds a second goods row, which
        // makes three items in all.
        list.row(1).findViewById<View>(R.id.vAddGoods).performClick()
        settle()
        assertEquals(3, list.adapter!!.itemCount)
        add.click(R.id.vCommit)
        // The new row has no weight, so the commit is refused with a toast and the screen stays
        // open.
        assertEquals("请填写物品重量" to false, toast() to add.isFinishing)
        // A lone dot is refused too. The toasts are reset first so that the next check sees a new
        // toast, not the previous one.
        list.row(1).findViewById<EditText>(R.id.etWeight).setText(".")
        ShadowToast.reset()
        add.click(R.id.vCommit)
        assertEquals("请填写物品重量" to false, toast() to add.isFinishing)
        list.row(1).findViewById<EditText>(R.id.etWeight).setText("2.5")
        add.click(R.id.vCommit)
        assertTrue(add.isFinishing)
        // AddGoodsActivity's result goes back to the booking screen under the intent it was
        // started with.
        shadowOf(res).receiveResult(goodsStart.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // 3 + 2.5 gives 5.5 kg, which meets the 5.0 kg minimum.
        assertEquals(listOf("共2件物品", "预估重量(5.5kg)"), listOf(R.id.tvGoodsCount, R.id.tvWeight).map { res.text(it) })
        assertEquals(View.VISIBLE, res.findViewById<View>(R.id.ivGoods1).visibility)

        res.findViewById<EditText>(R.id.etRemark).setText("放在门口")
        res.click(R.id.vReservation)
        waitFor { res.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(res).resultCode)
        // Reads back the stored order JSON for this phone.
        val order = server.order(server.lastOrder(phone))
        assertEquals("0" to "放在门口", order["status"].asString to order["remark"].asString)
        val sent = order["recoveryGoodsDTO"].asJsonArray.map { it.asJsonObject }
        // The second row never had a type picked, so it is sent without one.
        assertEquals(listOf("金属", ""), sent.map { it["recoveryType"].asString })
        assertEquals("易拉罐 3 2.5", "${sent[0]["goodsName"].asString} ${sent[0]["typecId"].asString} ${sent[1]["weight"].asString}")
        // The photo is sent as the path the server stored it under, not as the local cache path.
        assertTrue(sent[0]["recoveryPictureDTOS"].asJsonArray[0].asJsonObject["pictureName"].asString.contains("/files/"))

        // RESULT_OK for request code 1 moves MainActivity's pager to index 2.
        shadowOf(main).receiveResult(booking.intent, Activity.RESULT_OK, null)
        assertEquals(2, main.findViewById<ViewPager>(R.id.mViewPager).currentItem)
    }

    /**
     * The wheel must open on the row's own type, found in classificationList rather than taken
     * from the row's position: 金属 at 2, 旧衣物 at 3, and 废纸 at 0 for row 4.
     */
    @Test
    fun theTypeWheelOpensOnTheRowsOwnType() {
        signIn()
        val intent = AddGoodsActivity.newIntent(RuntimeEnvironment.getApplication(), goods("金属" to "1", "旧衣物" to "1", "废纸" to "1", "废纸" to "1", "废纸" to "1"), 5f)
        val add = start<AddGoodsActivity>(intent)
        waitFor { add.classificationList.isNotEmpty() }
        val list = add.findViewById<RecyclerView>(R.id.recyclerView)
        // more rows than types: row 4 would mark a type that does not exist
        for ((row, type) in listOf(0 to 2, 1 to 3, 4 to 0)) {
            list.row(row).findViewById<View>(R.id.tvType).performClick()
            settle()
            assertEquals(type, add.dialog("type").findViewById<WheelView>(R.id.wheelView).currentItem)
            // vClose dismisses without choosing, so each row keeps its type for the next pass.
            add.dialog("type").findViewById<View>(R.id.vClose).performClick()
            settle()
        }
    }

    @Test
    fun theBookingChecksAddressGoodsAndTheMinimumWeight() {
        signIn()
        // With a non-default address nothing is filled in, so the first booking is refused for
        // lack of an address.
        saveAddress(0)
        val res = open()
        waitFor { res.text(R.id.tvMinWeight).isNotEmpty() && res.text(R.id.tvTime).isNotEmpty() }
        res.click(R.id.vReservation)
        assertEquals("请选择取件地址", toast())

        // chosen in the address list's choose mode
        res.click(R.id.vAddAddress)
        val choose = shadowOf(res).nextStartedActivityForResult
        // The address list opens for result with code 1. Tapping a row finishes it with that
        // address, which is then passed back by hand.
        assertEquals(1, choose.requestCode)
        val addresses = Robolectric.buildActivity(AddressListActivity::class.java, choose.intent).setup().get()
        val rows = addresses.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).performClick()
        shadowOf(res).receiveResult(choose.intent, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("张三  13900000002", res.text(R.id.tvName))

        res.click(R.id.vReservation)
        assertEquals("请添加物品", toast())
        // 2 + 2.9 = 4.9 kg is under the minimum, so the booking is refused and no order reaches
        // the server.
        res.receiveGoods(goods("废纸" to "2", "塑料" to "2.9"))
        res.click(R.id.vReservation)
        assertEquals("物品总重量需要大于 5.0 KG", toast())
        assertNull(server.lastOrder(phone))
        // 2 + 3 = 5.0 kg is accepted: a total equal to the minimum passes.
        res.receiveGoods(goods("废纸" to "2", "塑料" to "3"))
        res.click(R.id.vReservation)
        waitFor { res.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(res).resultCode)
    }

    @Test
    fun theChosenTimeSlotIsShownAndSent() {
        signIn()
        saveAddress()
        val res = open()
        waitFor { res.text(R.id.tvName).isNotEmpty() && res.text(R.id.tvTime).isNotEmpty() }
        // Today, tomorrow and the day after as ISO dates, which both the time label and the sent
        // appointmentDay use.
        val days = (0..2).map { LocalDate.now().plusDays(it.toLong()).toString() }
        // A refused confirm leaves the dialog showing, so tvTime is tapped only when no time
        // dialog is up; otherwise a second dialog would open on top.
        fun pick(tab: Int, slot: Int?) {
            if (res.supportFragmentManager.findFragmentByTag("time") == null) res.click(R.id.tvTime)
            settle()
            val d = res.dialog("time")
            d.findViewById<View>(tab).performClick()
            slot?.let { d.findViewById<RecyclerView>(R.id.recyclerView).row(it).performClick() }
            d.findViewById<View>(R.id.vOk).performClick()
            settle()
        }
        pick(R.id.tvTwo, 2)
        // Slot 2 of the second day is 14:00-16:00, shown after that day's label and date.
        assertEquals("明天(${days[1]})  14:00-16:00", res.text(R.id.tvTime))
        pick(R.id.tvThree, null) // a day with no slot picked is refused
        assertEquals("请选择时间", toast())
        pick(R.id.tvThree, 0)
        assertEquals("后天(${days[2]})  09:00-11:00", res.text(R.id.tvTime))
        res.click(R.id.tvTime) // it opens again on the chosen day
        settle()
        // The active day tab is drawn in #3CBAFF, so the reopened dialog marks the day chosen
        // before.
        assertEquals(Color.parseColor("#3CBAFF"), res.dialog("time").findViewById<TextView>(R.id.tvThree).currentTextColor)
        // Confirms the same choice again, which closes the dialog.
        pick(R.id.tvThree, 0)
        // a day list with no day marked opens on the first day
        ReservationTimeDialog.getInstance(Gson().toJson(days.map { mapOf("appointmentDay" to it, "list" to listOf(mapOf("appointmentTime" to "09:00-11:00"))) }))
            .show(res.supportFragmentManager, "unmarked")
        settle()
        assertEquals(Color.parseColor("#3CBAFF"), res.dialog("unmarked").findViewById<TextView>(R.id.tvOne).currentTextColor)
        (res.supportFragmentManager.findFragmentByTag("unmarked") as DialogFragment).dismiss()

        // 6 kg is over the minimum, so the booking goes through carrying the last chosen slot.
        res.receiveGoods(goods("废纸" to "6"))
        res.click(R.id.vReservation)
        waitFor { res.isFinishing }
        val order = server.order(server.lastOrder(phone))
        assertEquals(days[2] to "09:00-11:00", order["appointmentDay"].asString to order["appointmentTime"].asString)
    }
}
