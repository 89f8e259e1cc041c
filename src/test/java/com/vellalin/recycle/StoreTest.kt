/*
 * Tests the store detail, member verification and payment screens against the in-memory backend.
 * Share and WeChat pay go through the WeChat SDK, which logs "sendReq failed" when there is no
 * WeChat app, so the tests count those log lines instead of expecting a started activity. verify
 * waits for the loaded discount label before a test types amounts. Each expected price in these
 * tests follows from the store's discounts and the typed amounts.
 */
package com.vellalin.recycle

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellalin.recycle.activity.LoginActivity
import com.vellalin.recycle.activity.MemberVerifyActivity
import com.vellalin.recycle.activity.PreparePayActivity
import com.vellalin.recycle.activity.StoreDetailActivity
import kotlinx.android.synthetic.main.activity_member_verify.*
import kotlinx.android.synthetic.main.activity_prepare_pay.*
import kotlinx.android.synthetic.main.activity_store_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class StoreTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Requests the WeChat SDK refused, as it does with no WeChat app on the device. */
    private fun weChatRefusals() = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { "sendReq failed" in it.msg }

    private fun verify(sid: String): MemberVerifyActivity {
        val verify = start<MemberVerifyActivity>(MemberVerifyActivity.newIntent(app, sid))
        // The label starts with that text only after the server's reply is shown, so the discounts
        // are known when a test goes on.
        waitFor { verify.tvFoodDiscount.text.startsWith("会员折扣") }
        return verify
    }

    private fun pay(intent: Intent): PreparePayActivity {
        assertEquals(PreparePayActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PreparePayActivity::class.java, intent).setup().get()
    }

    @Test
    fun storeDetailShowsTheStoreAndLeadsToRouteCallShareAndVerification() {
        // Store "9" gives an error toast. With no store loaded, a click on the address starts
        // nothing.
        val missing = start<StoreDetailActivity>(StoreDetailActivity.newIntent(app, "9"))
        waitFor { toast() == "店铺不存在" }
        missing.tvAddress.performClick()
        assertNull(nextStarted())
        val store = start<StoreDetailActivity>(StoreDetailActivity.newIntent(app, "1"))
        waitFor { store.tvStoreName.text == "绿色小厨" && store.recyclerViewRecommend.childCount == 1 }
        assertEquals("免费会员9折", store.tvFreeMemberOff.text.toString())
        assertEquals("付费\n会员8折", store.tvPayMemberOff.text.toString())
        assertEquals("营业时间：10:00-22:00", store.tvWorkTime.text.toString())
        assertEquals(1, (store.banner.getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(1, store.recyclerViewContent.adapter!!.itemCount)
        val other = store.recyclerViewRecommend.getChildAt(0)
        assertEquals("回收主题咖啡", other.findViewById<TextView>(R.id.tvGoodsName).text.toString())
        assertEquals("9.5折", other.findViewById<TextView>(R.id.tvVipOff).text.toString())

        store.tvAddress.performClick()
        // The URI is decoded before the comparison because the address in its query is
        // percent-encoded.
        assertEquals("geo:31.2304,121.4737?q=31.2304,121.4737(人民路 88 号)", nextStarted()!!.data.toString().let(android.net.Uri::decode))
        store.vCall.performClick()
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL to "tel:02161230001", dial.action to dial.data.toString())
        store.vShare.performClick()
        // The share request is refused once by the WeChat SDK, and no activity is started in its
        // place.
        assertEquals(1, weChatRefusals())
        assertNull(nextStarted())

        store.layoutMemberVerify.performClick()
        // When no one is signed in, verification first asks for login with request code 11111.
        // After signIn, the same click opens MemberVerifyActivity with the store id as the "id"
        // extra.
        val login = shadowOf(store).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name to 11111, login.intent.component!!.className to login.requestCode)
        signIn()
        store.layoutMemberVerify.performClick()
        val next = nextStarted()!!
        assertEquals(MemberVerifyActivity::class.java.name to "1", next.component!!.className to next.getStringExtra("id"))
    }

    @Test
    fun memberVerificationDiscountsTheAmountsAndPaysTheServersOrder() {
        signIn()
        val verify = verify("1")
        assertEquals("会员折扣9.5折，折后价", verify.tvWineDiscount.text.toString())
        assertEquals(View.VISIBLE, verify.layoutBuyVip.visibility)
        verify.etFoodPrice.setText("100")
        verify.etWinePrice.setText("80")
        verify.etWinePrice.setText("")
        // Clearing the wine field removes its part, so only the food is left: 100 at 9 折 is 90.0.
        assertEquals("90.0", verify.tvRealPayPrice.text.toString())
        verify.etWinePrice.setText("50")
        // Food: 100 × 9 / 10 = 90.00. Wine: 50 × 9.5 / 10 = 47.50. The discount is 137.5 − 150 =
        // −12.5, and 137.5 is paid.
        assertEquals(listOf("90.00", "47.50", "-12.5", "137.5"),
            listOf(verify.tvFoodDiscountPrice, verify.tvWineDiscountPrice, verify.tvAllDiscountPrice, verify.tvRealPayPrice).map { it.text.toString() })
        val boxes = listOf(verify.etCode1, verify.etCode2, verify.etCode3, verify.etCode4)
        "2461".forEachIndexed { i, c ->
            boxes[i].setText(c.toString())
            // Typing a digit moves the focus to the next box, up to the fourth.
            if (i < 3) assertTrue(boxes[i + 1].isFocused)
        }
        verify.vConfirm.performClick()
        // The code 2461 is rejected and nothing is started. Changing only the last digit to 8
        // makes the server accept it.
        waitFor { toast() == "验证码错误" }
        assertNull(nextStarted())
        boxes[3].setText("8")
        verify.vConfirm.performClick()
        waitFor { toast() == "验证成功" }

        val started = shadowOf(verify).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        val pay = pay(started.intent)
        // The payment screen shows the order amount from the server with two decimals.
        waitFor { pay.tvMoney.text == "137.50" }
        assertEquals("订单金额", pay.tvTip.text.toString())
        pay.vWxPay.performClick()
        waitFor { weChatRefusals() == 1 }
        // With activity checks on, Robolectric resolves each started intent against the installed
        // activities. The Alipay intent then finds no handler, so the screen shows its toast
        // instead and stays open.
        shadowOf(app).checkActivities(true) // no Alipay either
        pay.vZfbPay.performClick()
        waitFor { toast() == "未能打开支付宝，可能您还未安装支付宝！" }
        assertFalse(pay.isFinishing)
    }

    @Test
    fun buyingTheVipPackagePaysItsPrice() {
        signIn()
        // The buy entry opens the payment screen for the fixed package price rather than a store
        // order.
        verify("1").layoutBuyVip.performClick()
        val pay = pay(nextStarted()!!)
        assertEquals("超级优惠会员大礼包", pay.tvTip.text.toString())
        assertEquals("399", pay.tvMoney.text.toString())
        pay.vWxPay.performClick()
        waitFor { weChatRefusals() == 1 }
    }

    @Test
    fun aVipGetsThePaidDiscountAndNoBuyEntry() {
        signIn()
        // Made VIP before the verification screen loads, so the paid members' discount tier is
        // shown.
        server.makeVip("13800000001")
        val verify = verify("2")
        assertEquals("会员折扣8.5折，折后价", verify.tvFoodDiscount.text.toString())
        assertEquals(View.GONE, verify.layoutBuyVip.visibility)
        // this store gives no wine discount: the wine is paid in full
        assertEquals("折后价", verify.tvWineDiscount.text.toString())
        verify.etWinePrice.setText("20")
        verify.etFoodPrice.setText("10")
        // Food: 10 × 8.5 / 10 = 8.50. Wine is not discounted, so 20 shows as typed. The discount
        // is 28.5 − 30 = −1.5.
        assertEquals(listOf("8.50", "20", "-1.5", "28.5"),
            listOf(verify.tvFoodDiscountPrice, verify.tvWineDiscountPrice, verify.tvAllDiscountPrice, verify.tvRealPayPrice).map { it.text.toString() })
    }
}
