/*
 * Covers the money screens: the balance and its paged history, recharge, withdrawal with a card
 * choice, bank cards with the SMS code countdown, coupons, and paying an order by balance or
 * WeChat. The server is seeded through helpers such as addBalance, addCoupon and addCarOrder.
 * Screens are built with start and driven by clicks and typing. Each flow is checked by the toast
 * it ends on and, where money moves, by a balance screen opened afterwards. An activity started
 * for a result is built from the started intent, and its result is delivered to the caller by
 * hand, as pickFirst does.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.vellalin.recycle.activity.*
import com.vellalin.recycle.event.WXPayEvent
import com.vellalin.recycle.wxapi.WXPayEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MoneyTest : AppTest() {
    /**
     * The signed-in user's phone. The server helpers key balances, coupons and orders by it.
     */
    private val phone = "13800000001"
    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Runs main-looper tasks that fall due within ms of Robolectric's clock, advancing the clock.
     * This is what drives countdowns and delayed finishes.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The list's row [i] once it is laid out. */
    private fun Activity.row(i: Int): View {
        // The 50 ms lets a pending layout pass run so the view holder exists. The !! fails if row
        // i is not laid out.
        later(50)
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun waitToast(msg: String) = waitFor { toast() == msg }

    /**
     * Waiting for the label to match also confirms the balance the server reports.
     */
    private fun balanceScreen(shows: String): BalanceActivity {
        val b = start<BalanceActivity>(BalanceActivity.newIntent(app))
        waitFor { b.text(R.id.tvBalance) == shows }
        return b
    }

    /** Picks in [picker] (started for result by [caller] with [pick]) the first row, and hands the result back. */
    private fun pickFirst(caller: Activity, pick: Intent, picker: Activity) {
        waitFor { picker.list().adapter!!.itemCount > 0 }
        picker.row(0).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(caller).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Fills every field of the add-card form and commits. The test expects success without an SMS
     * code having been requested.
     */
    private fun addCard(bank: String, num: String) {
        val add = start<AddBankCardActivity>(AddBankCardActivity.newIntent(app))
        add.type(R.id.etName, "张三")
        add.type(R.id.etIdCardNum, "110101199001011234")
        add.type(R.id.etBankName, bank)
        add.type(R.id.etBankCardNum, num)
        add.type(R.id.etPhone, phone)
        add.click(R.id.vCommit)
        waitFor { add.isFinishing }
        assertEquals("添加成功", toast())
    }

    /**
     * Collects the error code of each WXPayEvent posted while this object is registered on
     * EventBus.
     */
    class PayEvents {
        val codes = mutableListOf<Int>()
        @Subscribe fun on(e: WXPayEvent) { codes += e.errCode }
    }

    @Test
    fun balanceShowsTheSumAndPagesTheHistoryAndOpensRechargeAndWithdraw() {
        signIn()
        // Twenty-five entries of 1 make a total of 25.00 and more than one page of history.
        repeat(25) { server.addBalance(phone, "1") }
        val b = balanceScreen("¥ 25.00")
        val list = b.list()
        // The first page holds 20 entries. Scrolling far past the end loads the remaining 5.
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals("余额入账", b.row(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("+1.00", b.row(0).findViewById<TextView>(R.id.tvContent).text.toString())
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount == 25 }
        // The recharge and withdrawal buttons open their screens.
        b.click(R.id.vRecharge)
        assertEquals(RechargeActivity::class.java.name, nextStarted()!!.component!!.className)
        b.click(R.id.vWithdrawal)
        assertEquals(WithdrawActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun rechargeNeedsAnAmountAndEndsAtWeChatUnpaid() {
        signIn()
        server.addBalance(phone, "8")
        val r = start<RechargeActivity>(RechargeActivity.newIntent(app))
        waitFor { r.text(R.id.tvBalance) == "¥ 8.00" }
        r.click(R.id.vRecharge)
        // An empty amount is refused with a toast.
        assertEquals("请填写金额", toast())
        r.type(R.id.etMoney, "100")
        r.click(R.id.vRecharge)
        // With no WeChat installed the payment stops at the SDK, and the balance stays at 8.00.
        waitToast("微信未安装")
        balanceScreen("¥ 8.00")
    }

    @Test
    fun withdrawNeedsAmountCardAndEnoughBalance() {
        signIn()
        server.addBalance(phone, "50")
        // A card must exist so the card picker has a row to offer.
        addCard("招商银行", "6225880000000002")
        balanceScreen("¥ 50.00").click(R.id.vWithdrawal)
        val w = start<WithdrawActivity>(nextStarted())
        assertEquals("￥ 50.00", w.text(R.id.tvWithdraw))
        w.click(R.id.vWithdraw)
        assertEquals("请填写提现金额", toast())
        // vAllMoney fills in the whole balance with two decimals.
        w.click(R.id.vAllMoney)
        assertEquals("50.00", w.text(R.id.etMoney))
        w.type(R.id.etMoney, "20")
        w.click(R.id.vWithdraw)
        // A valid amount with no card chosen is refused.
        waitToast("请选择银行卡")
        w.click(R.id.tvBankCard)
        val pick = nextStarted()!!
        // The card list is opened in selecting mode.
        assertTrue(pick.getBooleanExtra("isSelect", false))
        pickFirst(w, pick, start<MyBankCardActivity>(pick))
        assertEquals("招商银行6225880000000002", w.text(R.id.tvBankCard))
        w.type(R.id.etMoney, "60")
        w.click(R.id.vWithdraw)
        // 60 is more than the 50 balance, so the request is refused and the screen stays open.
        waitToast("余额不足")
        assertFalse(w.isFinishing)
        w.type(R.id.etMoney, "20")
        w.click(R.id.vWithdraw)
        waitToast("提现申请已提交")
        assertTrue(w.isFinishing)
        // Withdrawing 20 leaves 30 and a second history entry, listed first as -20.00.
        val b = balanceScreen("¥ 30.00")
        waitFor { b.list().adapter!!.itemCount == 2 }
        assertEquals("-20.00", b.row(0).findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun bankCardIsAddedWithCodeCountdownThenOpenedAndUnbound() {
        signIn()
        // The controller is kept so the list can be paused and resumed, which reloads it after a
        // card is added or unbound.
        val cards = Robolectric.buildActivity(MyBankCardActivity::class.java, MyBankCardActivity.newIntent(app)).setup()
        val list = cards.get()
        list.click(R.id.vAdd)
        val add = start<AddBankCardActivity>(nextStarted())
        add.type(R.id.etPhone, "1380000")
        add.click(R.id.vGetCode)
        // A seven-digit phone is refused with a toast.
        assertEquals("请输入正确的手机号", toast())
        add.type(R.id.etPhone, phone)
        add.click(R.id.vGetCode)
        waitToast("验证码已发送")
        // The server recorded a code for the phone.
        assertNotNull(server.smsCode(phone))
        val code = add.findViewById<TextView>(R.id.vGetCode)
        // The code button is disabled while the countdown runs.
        assertFalse(code.isClickable)
        later(1000)
        // One second in the label reads 59s, so the countdown starts from 60.
        assertEquals("59s", code.text.toString())
        later(61000) // each tick's redraw moves Robolectric's clock on a frame too
        // After the full countdown plus slack, the label and clickability come back.
        assertEquals("发送验证码", code.text.toString())
        assertTrue(code.isClickable)
        listOf(R.id.etName to "张三", R.id.etIdCardNum to "110101199001011234", R.id.etBankName to "工商银行",
            R.id.etBankCardNum to "6222020000000001").forEach { (id, s) -> add.type(id, s) }
        add.click(R.id.vCommit)
        waitFor { add.isFinishing }
        assertEquals("添加成功", toast())

        // Pausing and resuming the card list reloads it.
        cards.pause().resume()
        waitFor { list.list().adapter!!.itemCount == 1 }
        // Each row shows the bank name with the card number in brackets.
        assertEquals("工商银行(6222020000000001)", list.row(0).findViewById<TextView>(R.id.tvCardName).text.toString())
        list.row(0).performClick()
        val detail = start<BankCardDetailActivity>(nextStarted())
        assertEquals("工商银行", detail.text(R.id.tvCardName))
        assertEquals("6222020000000001", detail.text(R.id.tvCardNum))
        detail.click(R.id.vUnbind)
        waitToast("解绑成功")
        // The detail screen finishes on a delay after the toast; 666 ms is enough for it to have
        // finished.
        later(666)
        assertTrue(detail.isFinishing)
        cards.pause().resume()
        waitFor { list.list().adapter!!.itemCount == 0 }
    }

    @Test
    fun couponsOfTheTypeMarkExpiredOnesAndReturnTheChosen() {
        signIn()
        // addCoupon takes the type, name, price and minimum spend. There are two type-3 coupons,
        // one of them expired, plus one of type 1, so the type-3 list must hold two rows.
        val id = server.addCoupon(phone, "3", "满减券", "5", "20")
        server.expireCoupon(server.addCoupon(phone, "3", "过期券", "3", "10"))
        server.addCoupon(phone, "1", "其他券", "9", "0")
        val c = start<CouponActivity>(CouponActivity.newIntent(app, "3", true))
        waitFor { c.list().adapter!!.itemCount == 2 }
        val rows = (0..1).map { c.row(it) }
        // The valid coupon is listed before the expired one. The minimum of 20 shows as its
        // condition.
        assertEquals(listOf("5", "3"), rows.map { it.findViewById<TextView>(R.id.tv_price).text.toString() })
        assertEquals("满20元可用", rows[0].findViewById<TextView>(R.id.tv_condition).text.toString())
        // The expired coupon is marked by its background image.
        assertEquals(listOf(R.mipmap.img_coupon_normal, R.mipmap.img_coupon_expire), rows.map { shadowOf(it.background).createdFromResId })
        rows[0].performClick()
        assertTrue(c.isFinishing)
        // Picking a row finishes the list and returns the coupon's id and price.
        assertEquals(id, shadowOf(c).resultIntent.getStringExtra("id"))
        assertEquals("5", shadowOf(c).resultIntent.getStringExtra("price"))
    }

    @Test
    fun payByBalanceWithExtraAndCoupon() {
        signIn()
        server.addBalance(phone, "100")
        server.addCoupon(phone, "3", "满减券", "5", "20")
        val pay = start<PayActivity>(PayActivity.newIntent(app, server.addCarOrder(phone, "A", "B", "30", 2), "30"))
        assertEquals("30", pay.text(R.id.tvFee))
        // The button shows the order fee of 30 plus any extra amount.
        assertEquals("确认支付30元", pay.text(R.id.vOK))
        pay.type(R.id.etAddPrice, "2")
        assertEquals("确认支付32元", pay.text(R.id.vOK))
        pay.type(R.id.etAddPrice, ".")
        // Adding 2 gives 32. A lone "." counts as no extra, which brings the total back to 30.
        assertEquals("确认支付30元", pay.text(R.id.vOK))
        pay.click(R.id.layoutCoupon)
        val pick = nextStarted()!!
        assertEquals("3", pick.getStringExtra("type"))
        pickFirst(pay, pick, start<CouponActivity>(pick))
        assertEquals("-5", pay.text(R.id.tvCoupon))
        // The chosen coupon subtracts 5: 30 - 5 = 25. With 2 extra on top, it becomes 27.
        assertEquals("确认支付25元", pay.text(R.id.vOK))
        pay.type(R.id.etAddPrice, "2")
        assertEquals("确认支付27元", pay.text(R.id.vOK))
        pay.click(R.id.vOK)
        waitToast("支付成功")
        later(1234)
        // Paying finishes the screen with RESULT_OK after a delay.
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        // The balance drops by the 27 paid: 100 - 27 = 73.
        balanceScreen("¥ 73.00")
    }

    @Test
    fun payIsRefusedOnShortBalanceAndWeChatAnswersThroughTheEntryActivity() {
        signIn()
        server.addBalance(phone, "10")
        val pay = start<PayActivity>(PayActivity.newIntent(app, server.addCarOrder(phone, "A", "B", "30", 2), "30"))
        pay.click(R.id.vOK)
        // A balance of 10 is less than 30, so paying is refused and the screen stays open.
        waitToast("余额不足")
        assertFalse(pay.isFinishing)
        pay.click(R.id.vWxPay)
        // Choosing WeChat deselects balance payment.
        assertTrue(pay.findViewById<View>(R.id.vWxPay).isSelected)
        assertFalse(pay.findViewById<View>(R.id.vBalancePay).isSelected)
        pay.click(R.id.vOK)
        waitToast("微信未安装")

        // WeChat's answer, sent to the entry activity as the WeChat app sends it
        val events = PayEvents()
        EventBus.getDefault().register(events)
        try {
            val extras = Bundle()
            // The payment response is written into the bundle the entry activity reads. errCode -2
            // is the value the event must carry through.
            PayResp().apply { errCode = -2 }.toBundle(extras)
            extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
            // MMessageActV2.send starts the target activity with these arguments. The started
            // intent is then built into WXPayEntryActivity.
            MMessageActV2.send(app, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXPayEntryActivity::class.java.name
                bundle = extras
                content = "weixin://sendresp"
            })
            val entry = start<WXPayEntryActivity>(nextStarted())
            // The entry activity posts the code on EventBus and finishes.
            assertEquals(listOf(-2), events.codes)
            assertTrue(entry.isFinishing)
        } finally {
            EventBus.getDefault().unregister(events)
        }
        // The WeChat answer leaves the pay screen open and the balance at 10.00.
        assertFalse(pay.isFinishing)
        balanceScreen("¥ 10.00")
    }
}
