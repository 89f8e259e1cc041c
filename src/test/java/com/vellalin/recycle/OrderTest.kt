/*
 * Follows recycling orders from booking to completion: the orders tab, what the detail screen
 * offers in each status, cancelling and modifying under the two-hour rule, the voucher, complaints
 * and evaluations, and the rating button on a car-order row. Orders are booked through
 * HttpHelper.addOrder, with the same fields ReservationsActivity sends. They are then moved along
 * on the server with dispatch, weigh and complete. After each server change, the open
 * OrderDetailActivity is reloaded by pausing and resuming its controller before its new state is
 * checked.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.amap.api.maps.MapView
import com.vellalin.recycle.activity.ComplaintActivity
import com.vellalin.recycle.activity.EvaluateActivity
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.OrderDetailActivity
import com.vellalin.recycle.activity.ReservationsActivity
import com.vellalin.recycle.activity.VoucherActivity
import com.vellalin.recycle.adapter.MyOrderReserveCarAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.MyOrderReserveCarBean
import com.vellalin.recycle.fragment.OrderFragment
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.weight.UploadPhotoRecycleView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class OrderTest : OrderJobs() {
    /** Books as ReservationsActivity's addOrder does; returns the id. */
    private fun book(address: String, start: LocalDateTime = LocalDateTime.now().plusDays(2)): String {
        var done = false
        // The single goods row carries a photo URL on the server, so the detail screen has an
        // image to show.
        val goods = JSONArray("""[{"recoveryType":"废纸","goodsName":"纸箱","weight":"6",
            "recoveryPictureDTOS":[{"pictureName":"${BackendServer.HOST}/files/type-paper.png"}]}]""")
        val hm = DateTimeFormatter.ofPattern("HH:mm")
        HttpHelper.addOrder(mapOf("imemberUserId" to UserInfo.instance.userId, "memberAddressId" to address, "recoveryGoodsDTO" to goods,
            "appointmentDay" to start.toLocalDate().toString(), "appointmentTime" to "${start.format(hm)}-${start.plusHours(2).format(hm)}", "remark" to "放门口"), object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) { done = true }
            override fun onFail(code: Int, msg: String) = error(msg)
        })
        waitFor { done }
        return server.lastOrder(phone)
    }

    /**
     * Assigns a collector with a contact phone and coordinates. Those coordinates become the
     * collector's marker on the detail map.
     */
    private fun dispatch(id: String) = server.dispatch(id, "李师傅", "13700000003", "31.24", "121.48")

    /**
     * Signs in, books, dispatches, weighs at 6.5 and completes, returning an order that has
     * reached its final status.
     */
    private fun completed(): String {
        signIn()
        val id = book(saveAddress())
        dispatch(id)
        server.weigh(id, "6.5")
        server.complete(id)
        return id
    }

    /**
     * Returns the controller rather than the activity, so tests can reload through reload.
     */
    private fun detail(id: String) = Robolectric.buildActivity(OrderDetailActivity::class.java, OrderDetailActivity.newIntent(RuntimeEnvironment.getApplication(), id)).setup()

    /**
     * Blanking the status first means the wait passes only once the resumed screen has loaded
     * again, not on the old text.
     */
    private fun ActivityController<OrderDetailActivity>.reload(status: String): OrderDetailActivity {
        get().findViewById<TextView>(R.id.tvStatus).text = ""
        pause().resume()
        waitFor { get().text(R.id.tvStatus) == status }
        return get()
    }

    /** The latest toast, the app's or a plain one. */
    private fun anyToast() = toast() ?: ShadowToast.getTextOfLatestToast()

    /** 1 for each of layoutModify, layoutMap, ivCode, layoutBottom that shows. */
    private fun Activity.shown() = listOf(R.id.layoutModify, R.id.layoutMap, R.id.ivCode, R.id.layoutBottom)
        .joinToString("") { if (findViewById<View>(it).visibility == View.VISIBLE) "1" else "0" }

    /**
     * Clicks id, checks that the started intent targets T, and builds T from that intent.
     */
    private inline fun <reified T : Activity> Activity.opened(id: Int): T {
        click(id)
        val next = nextStarted()!!
        assertEquals(T::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(T::class.java, next).setup().get()
    }

    @Test
    fun theOrdersTabListsOrdersByStatusAndReloadsOnReturn() {
        signIn()
        val address = saveAddress()
        val waiting = book(address)
        dispatch(book(address))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().changeTab(2)
        // The open list covers statuses 0, 3, 4 and 5, and "1,2" is the closed one. Each child
        // fragment carries its list as its "type" argument.
        val open = "0,3,4,5"
        // Lets pending work settle, then returns the list of the child fragment whose type
        // matches.
        fun rows(type: String): RecyclerView {
            settle()
            return main.get().supportFragmentManager.fragments.first { it is OrderFragment }.childFragmentManager.fragments
                .first { it.requireArguments().getString("type") == type }.requireView().findViewById(R.id.recyclerView)
        }
        waitFor { rows(open).adapter!!.itemCount == 2 }
        // The order booked first and not yet dispatched sits at row 1.
        assertEquals("待接单", rows(open).row(1).findViewById<TextView>(R.id.tvStatus).text)

        rows(open).row(1).performClick()
        val next = nextStarted()!!
        assertEquals(waiting, next.getStringExtra("id"))
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, next).setup().get()
        waitFor { detail.text(R.id.tvStatus) == "待接单" }
        detail.click(R.id.vCancel)
        settle()
        // Confirming in the cancel dialog finishes the detail screen, and the server sets the
        // order's status to 2.
        detail.dialog("cancel").findViewById<View>(R.id.tvOk).performClick()
        waitFor { detail.isFinishing }
        assertEquals("2", server.order(waiting)["status"].asString)

        main.pause().resume()
        // Resuming the main screen reloads both lists, and the cancelled order moves from the open
        // list to the closed one.
        waitFor { rows("1,2").adapter!!.itemCount == 1 && rows(open).adapter!!.itemCount == 1 }
        assertEquals("已取消", rows("1,2").row(0).findViewById<TextView>(R.id.tvStatus).text)
    }

    @Test
    fun theDetailShowsWhatEachStatusAllows() {
        signIn()
        val id = book(saveAddress())
        val c = detail(id)
        val d = c.get()
        waitFor { d.text(R.id.tvStatus) == "待接单" }
        // The digits follow layoutModify, layoutMap, ivCode, layoutBottom. While the order awaits
        // acceptance, only modify shows.
        assertEquals("1000", d.shown())
        assertEquals(listOf("人民路1号3栋101", "共1件物品", "放门口"), listOf(R.id.tvAddress, R.id.tvGoodsCount, R.id.tvRemark).map { d.text(it) })
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ivGoods1).visibility)
        assertEquals("6kg", d.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.tvWeight).text)

        dispatch(id)
        c.reload("待回收")
        // Once dispatched, modify, the map and the code show.
        assertEquals("1110", d.shown())
        waitFor { d.findViewById<ImageView>(R.id.ivCode).drawable != null }
        assertEquals("李师傅 13700000003", d.text(R.id.tvContact))
        settle()
        val markers = d.supportFragmentManager.findFragmentByTag("map")!!.requireView().findViewById<MapView>(R.id.mapView).map.mapScreenMarkers
        // Two markers: the second is the collector's position given at dispatch.
        assertEquals(listOf(31.23 to 121.47, 31.24 to 121.48), markers.map { it.position.latitude to it.position.longitude })
        c.reload("待回收")
        settle()
        // Reloading must not add a second map fragment.
        assertEquals(1, d.supportFragmentManager.fragments.count { it.tag == "map" })
        d.click(R.id.vCall)
        assertEquals("tel:13700000003", nextStarted()!!.data.toString())
        d.click(R.id.vCopy)
        assertEquals("已经复制到剪切板", anyToast())
        val clip = (d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // Copy puts the order number on the clipboard.
        assertEquals(server.order(id)["orderNum"].asString, clip.toString())

        server.weigh(id, "6.5")
        c.reload("待签名")
        // After weighing only the code shows, and the goods header carries the weighed amount.
        assertEquals("0010", d.shown())
        assertEquals("预估重量(6.5kg)", d.findViewById<View>(R.id.layoutGoods).findViewById<TextView>(R.id.tvWeight).text)

        server.complete(id)
        c.reload("已完成")
        // A completed order shows only the bottom actions plus the voucher link.
        assertEquals("0001", d.shown())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tvVoucher).visibility)
    }

    @Test
    fun cancelAndModifyNeedTwoHoursOnceDispatched() {
        signIn()
        // Booked 90 minutes ahead, which is inside the two-hour limit.
        val id = book(saveAddress(), LocalDateTime.now().plusMinutes(90))
        val c = detail(id)
        val d = c.get()
        waitFor { d.text(R.id.tvStatus) == "待接单" }
        d.click(R.id.vCancel) // awaiting acceptance: always allowed
        settle()
        // Dismissing the dialog with its vCancel leaves the order standing, so it can still be
        // dispatched.
        d.dialog("cancel").findViewById<View>(R.id.vCancel).performClick()
        settle()
        dispatch(id)
        c.reload("待回收")
        d.click(R.id.vCancel)
        // Once dispatched and within two hours, cancel and modify both stop at the toast: no
        // dialog opens and no screen starts.
        assertEquals("小于2小时无法取消和修改", anyToast())
        assertNull(d.supportFragmentManager.findFragmentByTag("cancel"))
        d.click(R.id.vModify)
        assertNull(nextStarted())
    }

    @Test
    fun modifyingAnOrderSendsUpdateOrderAndKeepsItsAddressAndSlot() {
        signIn()
        saveAddress()
        // A second address. The order is booked there, so the modify screen must show the order's
        // own address.
        val other = saveAddress(0)
        val day = LocalDate.now().plusDays(2)
        val id = book(other, day.atTime(16, 0))
        dispatch(id)
        val c = detail(id)
        waitFor { c.get().text(R.id.tvStatus) == "待回收" }
        val res = c.get().opened<ReservationsActivity>(R.id.vModify)
        assertEquals(listOf("张三  13900000002", "共1件物品", "放门口"), listOf(R.id.tvName, R.id.tvGoodsCount, R.id.etRemark).map { res.text(it) })
        // Read by reflection because the slots load asynchronously and the wait needs them
        // present.
        val slots = ReservationsActivity::class.java.getDeclaredField("appointmentTimeList").apply { isAccessible = true }.get(res) as List<*>
        waitFor { res.text(R.id.tvMinWeight).isNotEmpty() && slots.isNotEmpty() }
        settle()
        // The slot label ends with the booked date in brackets and the original times.
        assertTrue(res.text(R.id.tvTime).endsWith("($day)  16:00-18:00"))
        res.click(R.id.vAdd) // AddGoodsActivity hands the rows back with one weight changed
        val goods = shadowOf(res).nextStartedActivityForResult
        // The result is built from the outgoing json with the weight of 6 replaced by 8.
        shadowOf(res).receiveResult(goods.intent, Activity.RESULT_OK, Intent().putExtra("json", goods.intent.getStringExtra("json")!!.replace("\"weight\":\"6\"", "\"weight\":\"8\"")))
        res.click(R.id.vReservation)
        waitFor { res.isFinishing }
        assertEquals("修改成功", toast())
        val o = server.order(id)
        val row = o["recoveryGoodsDTO"].asJsonArray[0].asJsonObject
        // After saving, the server's order has the new weight but keeps its address, day, slot and
        // remark.
        assertEquals(listOf("纸箱", "8", other, "$day", "16:00-18:00", "放门口"), listOf(row["goodsName"], row["weight"], o["imemberAddressEntity"].asJsonObject["id"],
            o["appointmentDay"], o["appointmentTime"], o["remark"]).map { it.asString })
        c.reload("待回收")
        assertEquals("8kg", c.get().findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.tvWeight).text)
    }

    @Test
    fun theVoucherShowsAndIsSavedAsAPicture() {
        val id = completed()
        val d = detail(id).get()
        waitFor { d.text(R.id.tvStatus) == "已完成" }
        val v = d.opened<VoucherActivity>(R.id.tvVoucher)
        waitFor { v.findViewById<ImageView>(R.id.ivVoucher).drawable != null }
        settle()
        v.findViewById<View>(R.id.tvTitleRight).performClick()
        assertEquals("保存到相册成功", toast())
        // Saving writes one file to DCIM/Camera and broadcasts a media scan for it.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.size)
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
    }

    /** Sends a complaint or evaluation: empty text is refused with the field's hint, then text and a photo go. */
    private fun send(a: BaseActivity, hint: String, done: String) {
        a.findViewById<View>(R.id.tvTitleRight).performClick()
        assertEquals(hint, toast())
        a.findViewById<EditText>(R.id.etContent).setText("迟到了一小时")
        val photos = a.findViewById<UploadPhotoRecycleView>(R.id.recyclerView)
        // The first grid cell is the add cell while no photo has been picked.
        pickPhoto(a) { photos.row(0).findViewById<View>(R.id.ivPhoto).performClick() }
        waitFor { photos.photoCount == 1 }
        a.findViewById<View>(R.id.tvTitleRight).performClick()
        waitFor { a.isFinishing }
        assertEquals(done, toast())
    }

    @Test
    fun aComplaintAndAnEvaluationAreSentOnceEach() {
        val id = completed()
        val c = detail(id)
        waitFor { c.get().text(R.id.tvStatus) == "已完成" }
        send(c.get().opened<ComplaintActivity>(R.id.vComplaint), "请输入投诉内容", "投诉成功")
        val e = c.get().opened<EvaluateActivity>(R.id.vEvaluate)
        assertEquals("李师傅", e.text(R.id.name))
        e.findViewById<RatingBar>(R.id.level).rating = 4f
        assertEquals("很好", e.text(R.id.levelText))
        send(e, "请输入评价内容", "评价成功")
        // After one complaint and one evaluation, both flags on the server read 1.
        assertEquals("1" to "1", server.order(id).let { it["complaintFlag"].asString to it["evaluateFlag"].asString })

        val d = c.reload("已完成")
        d.click(R.id.vComplaint)
        assertEquals("您已经投诉过了！", anyToast())
        d.click(R.id.vEvaluate)
        assertEquals("您已经评价过了！", anyToast())
        // With both flags set, the taps only toast and start no screen.
        assertNull(nextStarted())
    }

    @Test
    fun anArrivedCarOrderOffersItsRating() {
        val adapter = MyOrderReserveCarAdapter()
        // A car order with status 7 must show the rating button with its label.
        adapter.setDataList(listOf(MyOrderReserveCarBean.DataBean().apply { id = "1"; status = 7 }))
        val row = adapter.createViewHolder(android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0).also { adapter.bindViewHolder(it, 0) }.itemView
        val rate = row.findViewById<TextView>(R.id.vOK)
        assertEquals(View.VISIBLE to "评价订单", rate.visibility to rate.text.toString())
    }
}
