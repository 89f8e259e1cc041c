/*
 * Shows the fee of an order passed in the intent, lets the user add an extra amount and pick a
 * coupon, and pays by balance or WeChat. The fields addPrice, couponId and couponPrice are written
 * by the text watcher and onActivityResult. The same fields are read by both payment methods to
 * build identical request maps. The confirm label always shows addPrice + amount − couponPrice.
 * Balance payment returns RESULT_OK after a short delay, while WeChat payment hands the server's
 * response to Utils.wxPay. EventBus registration in initView is paired with unregistration in
 * onDestroy.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.WechatDataBean
import com.vellalin.recycle.event.WXPayEvent
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class PayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Both come from newIntent's extras, and amount is sent to the server as the same string it
     * arrived as.
     */
    private var orderId = ""
    private var amount = ""
    /**
     * "1" selects balance payment and "2" selects WeChat; the start value matches vBalancePay
     * being selected in initView.
     */
    private var payType = "1"
    /**
     * The defaults are "0" so that BigDecimal can parse them before any input or coupon choice;
     * the raw strings go into the request maps.
     */
    private var addPrice = "0"
    private var couponId = "0"
    private var couponPrice = "0"

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "支付费用"
        // The !! throws if the activity is started without these extras, so start it through
        // newIntent.
        orderId = intent.getStringExtra("orderId")!!
        amount = intent.getStringExtra("fee")!!

        findViewById<TextView>(R.id.tvFee).text = amount
        findViewById<TextView>(R.id.vOK).text = "确认支付%s元".format(amount)

        findViewById<EditText>(R.id.etAddPrice).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // Text that is not a number, such as a lone ".", counts as no extra.
                    addPrice = if (s.isEmpty()) {
                        "0"
                    } else {
                        s.toString().toBigDecimalOrNull()?.toPlainString() ?: "0"
                    }

                    // If amount is not numeric, BigDecimal throws and the catch only logs, leaving
                    // the label as it was, although addPrice has already been updated.
                    val result = (BigDecimal(addPrice).add(BigDecimal(amount))).subtract(BigDecimal(couponPrice)).toString()
                    findViewById<TextView>(R.id.vOK).text = "确认支付%s元".format(result)
                } catch (e: Exception) {
                    log(e.message.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<TextView>(R.id.vBalancePay).isSelected = true
        findViewById<TextView>(R.id.vBalancePay).setOnClickListener(this)
        findViewById<TextView>(R.id.vWxPay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layoutCoupon).setOnClickListener(this)
        findViewById<TextView>(R.id.vOK).setOnClickListener(this)

        // Must be undone in onDestroy, otherwise EventBus keeps a reference to the finished
        // activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        if (event is WXPayEvent) {
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_pay
    }

    override fun onClick(v: View) {
        // Each branch compares v with a freshly looked-up view, and the first equal one wins.
        when (v) {
            findViewById<LinearLayout>(R.id.layoutCoupon) -> {
                // The chosen coupon comes back in onActivityResult.
                startActivityForResult(CouponActivity.newIntent(this, "3", true), 1)
            }
            findViewById<TextView>(R.id.vBalancePay) -> {
                // Tapping the method that is already chosen returns early, so selection state is
                // untouched.
                if (payType == "1") return
                v.isSelected = true
                findViewById<TextView>(R.id.vWxPay).isSelected = false
                payType = "1"
            }
            findViewById<TextView>(R.id.vWxPay) -> {
                if (payType == "2") return
                v.isSelected = true
                findViewById<TextView>(R.id.vBalancePay).isSelected = false
                payType = "2"
            }
            findViewById<TextView>(R.id.vOK) -> {
                // Any payType other than "2" falls through to balance payment.
                if (payType == "2") {
                    wxPay()
                } else {
                    balancePay()
                }
            }
        }
    }

    private fun balancePay() {
        val map = linkedMapOf<String, String>().also {
            it["openid"] = UserInfo.instance.token
            it["order_id"] = orderId
            it["add_price"] = addPrice
            it["amount"] = amount
            it["type"] = "3"
            it["coupon_id"] = couponId
            it["coupon_price"] = couponPrice
        }

        HttpHelper.payOrder(map, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                toast(msg)
                // The screen stays 1234 ms after the success toast, then returns RESULT_OK to the
                // caller.
                findViewById<TextView>(R.id.vOK).postDelayed({
                    setResult(RESULT_OK)
                    finish()
                }, 1234)
            }

            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }
        })
    }

    private fun wxPay() {
        val map = linkedMapOf<String, String>().also {
            it["openid"] = UserInfo.instance.token
            it["order_id"] = orderId
            it["add_price"] = addPrice
            it["amount"] = amount
            it["type"] = "3"
            it["coupon_id"] = couponId
            it["coupon_price"] = couponPrice
        }

        HttpHelper.payByWeChat(map, object:StringCallback(){
            override fun onResponse(json: JSONObject, msg: String) {
                log(json.toString())
                // The whole response JSON is mapped onto WechatDataBean, and this activity stays
                // open afterwards.
                val payData = Gson().fromJson<WechatDataBean>(json.toString(), object : TypeToken<WechatDataBean>() {}.type)
                Utils.wxPay(this@PayActivity, payData)
            }

            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled coupon picker leaves the coupon id, price and label unchanged.
        if (Activity.RESULT_OK == resultCode && data != null) {
            couponId = data.getStringExtra("id")!!
            couponPrice = data.getStringExtra("price")!!
            findViewById<TextView>(R.id.tvCoupon).text = "-%s".format(couponPrice)

            // The field is re-read here, and this is not inside a try. Example: empty field,
            // amount "30", coupon "5" gives a label of 25.
            addPrice = findViewById<EditText>(R.id.etAddPrice).text.toString().toBigDecimalOrNull()?.toPlainString() ?: "0"
            val result = (BigDecimal(addPrice).add(BigDecimal(amount))).subtract(BigDecimal(couponPrice)).toString()
            findViewById<TextView>(R.id.vOK).text = "确认支付%s元".format(result)
        }
    }

    companion object {

        /**
         * Puts the two extras that initView requires with !!.
         */
        fun newIntent(context: Context, orderId: String, fee: String): Intent {

            return Intent().apply {
                setClass(context, PayActivity::class.java)
                putExtra("orderId", orderId)
                putExtra("fee", fee)
            }
        }
    }
}
