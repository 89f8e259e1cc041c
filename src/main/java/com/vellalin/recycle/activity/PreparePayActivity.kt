/*
 * Shows a payment page for the order identified by sn, or for a membership package when sn is
 * empty. getData asks the server for the payable amount and which methods are enabled, hiding
 * disabled buttons. A tap maps the button to a method code and calls the order or membership
 * endpoint. On success, payment opens the WeChat mini-program or Alipay and sets isGoToPay. The
 * next onResume then finishes with RESULT_OK.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.PreparePayBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.toast
import org.json.JSONObject
import qiu.niorgai.StatusBarCompat

/**
 * SN不为空：支付订单
 * 为空：支付超级会员
 */

class PreparePayActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only after an external payment page is launched. onResume clears it and finishes once on
     * return, whatever happened in that app.
     */
    private var isGoToPay = false
    private var sn = ""

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark))
        StatusBarCompat.cancelLightStatusBar(this)
        // newIntent always puts this extra, possibly empty, so the !! holds for intents built
        // there.
        sn = intent.getStringExtra("sn")!!
        if (sn.isEmpty()) {
            findViewById<TextView>(R.id.tvTip).text = "超级优惠会员大礼包"
            // getData still runs with the empty sn, and its response may overwrite this amount.
            findViewById<TextView>(R.id.tvMoney).text = "399"
        }

        findViewById<TextView>(R.id.vYsfPay).setOnClickListener(this)
        findViewById<TextView>(R.id.vWxPay).setOnClickListener(this)
        findViewById<TextView>(R.id.vZfbPay).setOnClickListener(this)
        getData()

    }

    override fun onResume() {
        super.onResume()
        if (isGoToPay) {
            isGoToPay = false
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_prepare_pay
    }

    override fun onClick(v: View?) {
        // vWxPay maps to "1", vZfbPay to "2" and vYsfPay to "3". An unmatched view yields "",
        // which is still sent and reaches payment's else branch.
        val payMethod = when (v) {
            findViewById<TextView>(R.id.vYsfPay) -> "3"
            findViewById<TextView>(R.id.vWxPay) -> "1"
            findViewById<TextView>(R.id.vZfbPay) -> "2"
            else -> ""
        }

        // An empty sn picks the membership endpoint, which still receives the empty sn.
        if (sn.isEmpty()) {
            confirmVipPayment(payMethod)
        } else {
            confirmPayment(payMethod)
        }
    }

    override fun getBarLayout(): Int {
        return R.layout.layout_title_bar_red
    }

    private fun getData() {
        HttpHelper.getFoodOrderPayment(sn, object : MyCallback<PreparePayBean>() {
            override fun onResponse(bean: PreparePayBean) {
                findViewById<TextView>(R.id.tvMoney).text = bean.data.pay_amount
                // A flag of 0 hides the button and any other value leaves it visible. Nothing here
                // shows a hidden button again.
                if (bean.data.enable_unionpay == 0) {
                    findViewById<TextView>(R.id.vYsfPay).visibility = View.GONE
                }
                if (bean.data.enable_wxpay == 0) {
                    findViewById<TextView>(R.id.vWxPay).visibility = View.GONE
                }
                if (bean.data.enable_alipay == 0) {
                    findViewById<TextView>(R.id.vZfbPay).visibility = View.GONE
                }
            }

            // On failure, the defaults set in initView remain on screen.
            override fun onFail(msg: String) {
            }

        })
    }

    /**
     * method is the same code sent to the server. Both wallet branches read the "url" field, and
     * getString throws if it is absent.
     */
    private fun payment(method: String, json: JSONObject) {
        when (method) {
            "1" -> {
                val payStr = json.getString("url")
                Utils.wxMiniProgramPay(this, payStr)
                // Set right after launching, so returning from WeChat triggers the finish in
                // onResume.
                isGoToPay = true
            }
            "2" -> {
                val payInfo = json.getString("url")
                // isGoToPay is set only when the Alipay page actually opened; otherwise the user
                // stays here after the toast.
                if (Utils.openAlipayPayPage(this, payInfo)) {
                    isGoToPay = true
                } else {
                    toast("未能打开支付宝，可能您还未安装支付宝！")
                }
            }
            "3" -> {
            }
            else -> {
                toast("未知支付方式")
            }
        }
    }

    private fun confirmPayment(method: String) {
        HttpHelper.foodOrder(method,sn,object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                payment(method, json)
            }

            override fun onFail(code:Int, msg: String) {
                toast(msg)
            }
        })
    }

    private fun confirmVipPayment(method: String) {
        HttpHelper.vipPayment(method,sn,object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                payment(method, json)
            }

            override fun onFail(code: Int ,msg: String) {
                toast(msg)
            }
        })
    }

    companion object {
        /**
         * Passing an empty sn selects the membership flow.
         */
        fun newIntent(context: Context, sn: String): Intent {

            return Intent().apply {
                setClass(context, PreparePayActivity::class.java)
                putExtra("sn", sn)
            }
        }
    }
}
