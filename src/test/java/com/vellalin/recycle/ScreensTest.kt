/*
 * Robolectric tests that open each simple screen from its own newIntent, then compare its title
 * bar and the visible texts of its content or list rows with fixed strings. texts walks a view
 * tree depth first, and rows applies it to each row a RecyclerView has attached, so a list is
 * checked as one list of strings per row. The orchard test also checks where the apple views sit,
 * scaled by screen density, and what two of its clicks do.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalin.recycle.activity.AboutUsActivity
import com.vellalin.recycle.activity.BusinessSchoolActivity
import com.vellalin.recycle.activity.ChooseCarActivity
import com.vellalin.recycle.activity.OrchardActivity
import com.vellalin.recycle.activity.ShopActivity
import com.vellalin.recycle.activity.ShopBossActivity
import com.vellalin.recycle.activity.TravelRecordsActivity
import com.vellalin.recycle.activity.TripActivity
import com.vellalin.recycle.activity.WebActivity
import com.vellalin.recycle.weight.AppleView
import kotlinx.android.synthetic.main.activity_orchard.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class ScreensTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Class.forName on the intent's component lets one helper launch any screen from its intent.
     * An implicit intent has no component, so the !! throws. setup() takes the activity through
     * create, start and resume, so its views exist when the test reads them.
     */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * The screen's layout must contain tvTitle; otherwise findViewById gives null and reading text
     * throws.
     */
    private fun Activity.title() = findViewById<TextView>(R.id.tvTitle).text.toString()

    /** Every text shown in the view's tree, in order. */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else listOf()
        else -> listOf()
    }

    /**
     * Only children currently attached to the list count, so rows that are scrolled off or not yet
     * laid out are missing from the result. texts checks the visibility of each TextView only, so
     * a visible TextView inside a hidden ViewGroup is still listed.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    @Test
    fun plainScreensShowTheirTitleAndPage() {
        val screens = mapOf(
            AboutUsActivity.newIntent(app) to listOf("关于我们", "预约上门回收，让废品变成钱"),
            BusinessSchoolActivity.newIntent(app) to listOf("商学院", "商学院即将上线，敬请期待"),
            ShopActivity.newIntent(app) to listOf("商城", "商城即将上线，敬请期待"),
            TripActivity.newIntent(app) to listOf("旅游", "旅游即将上线，敬请期待"),
            ShopBossActivity.newIntent(app) to listOf("店老板", "您还不是店老板，请联系平台申请入驻"))
        // For each screen, shown[0] must equal the title, and shown[1] must appear anywhere among
        // the visible texts under layoutContent.
        for ((intent, shown) in screens) {
            val a = open(intent)
            assertEquals(shown[0], a.title())
            assertTrue(shown[1] in texts(a.findViewById(R.id.layoutContent)))
        }
        val car = open(ChooseCarActivity.newIntent(app))
        assertEquals("城际专线", car.title())
        // Three laid-out rows, each showing just that one text.
        assertEquals(List(3) { listOf("快车") }, rows(car.findViewById(R.id.recycler)))
    }

    /**
     * The 2000dp-tall screen gives the list room to attach all eight rows; on a default-sized
     * screen rows would return fewer.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun travelRecordsShowEightRidesWithTheirButtons() {
        val a = open(TravelRecordsActivity.newIntent(app))
        assertEquals("乘车记录", a.title())
        // The rows cover four statuses for each of two ride types, and the buttons shown differ by
        // status. Buttons that are set invisible or gone are left out by texts, so each list holds
        // only what the user sees.
        assertEquals(listOf(
            listOf("快车", "待接单", "取消订单"),
            listOf("快车", "等待上车", "联系司机"),
            listOf("快车", "行程中"),
            listOf("快车", "已完成", "删除订单", "　评价　"),
            listOf("城际专线", "待接单", "取消订单"),
            listOf("城际专线", "等待上车", "取消订单", "联系司机"),
            listOf("城际专线", "行程中"),
            listOf("城际专线", "已完成", "删除订单", "开具发票", "　评价　")), rows(a.findViewById(R.id.records_list)))
        val list = a.findViewById<RecyclerView>(R.id.records_list)
        val done = list.findViewHolderForAdapterPosition(3)!!
        // Binding position 0's data into the holder of position 3 checks that a reused row drops
        // the extra buttons of its earlier status. Any button left visible would add to the list
        // and fail the comparison.
        list.adapter!!.bindViewHolder(done, 0) // a recycled row
        assertEquals(listOf("快车", "待接单", "取消订单"), texts(done.itemView))
    }

    @Test
    fun orchardShowsItsListsAndFourApplesOnTheTree() {
        // Built without an intent, so the activity must start with no extras.
        val a = Robolectric.buildActivity(OrchardActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.titleBar).visibility)
        assertEquals(List(3) { listOf("邀请好友") }, rows(a.recyclerViewInvite))
        assertEquals(List(3) { listOf("偷卷记录") }, rows(a.recyclerViewRecord))
        val dp = a.resources.displayMetrics.density
        val apples = (0 until a.appleContainer.childCount).map { a.appleContainer.getChildAt(it) as AppleView }
        // Positions are written in dp and turned into pixels with toInt, which truncates. For
        // example, at density 2 the first apple is expected at (140, 140).
        assertEquals(listOf(70 to 70, 140 to 140, 210 to 70, 280 to 70).map { (x, y) -> (x * dp).toInt() to (y * dp).toInt() },
            apples.map { it.left to it.top })
        assertEquals((60 * dp).toInt(), apples[0].width)
        a.vStrategy.performClick()
        assertEquals(WebActivity::class.java.name, nextStarted()!!.component!!.className)
        // After the strategy view has started WebActivity, a click on the title bar text finishes
        // the screen.
        a.tvTitleBar.performClick()
        assertTrue(a.isFinishing)
    }
}
