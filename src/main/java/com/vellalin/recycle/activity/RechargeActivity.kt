/*
 * Lets the user top up their balance through WeChat payment. The screen shows the cached balance
 * first and replaces it with the server value on every resume, writing that value back into
 * UserInfo. The recharge button runs postData, which creates a recharge order. The order id and
 * amount then go to wxPay, which asks the server for payment parameters and hands them to
 * Utils.wxPay. The payment label opens MyBankCardActivity.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.UserDataBean
import com.vellalin.recycle.bean.WechatDataBean
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_recharge.*
import org.json.JSONObject

class RechargeActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_recharge

    private var bankId = ""
    private var bankName = ""


    companion object {
        fun newIntent(context: Context): Intent {
            val i = Intent()
            i.setClass(context, RechargeActivity::class.java)
            return i
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "充值"

        // Shows the cached balance at once, before onResume fetches the current one.
        tvBalance.text = String.format("￥ %s", UserInfo.getInstance().money)

        vRecharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                postData()
            }
        })

        tvPayment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(MyBankCardActivity.newIntent(this@RechargeActivity, true))
            }
        })

    }


    /**
     * Runs on every return to this screen, for example after leaving the payment flow, so the
     * displayed balance and the shared cache are refreshed.
     */
    override fun onResume() {
        super.onResume()
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(bean: UserDataBean) {
                UserInfo.getInstance().money = bean.data.balance

                tvBalance.text = String.format("¥ %s", bean.data.balance)
            }
        })
    }

    /**
     * Only an empty field is rejected here; any other text is sent unchanged as the amount.
     */
    private fun postData() {
        val money = etMoney.text.toString()
        if (money.length == 0) {
            toast("请填写金额")
            return
        }

        HttpHelper.recharge(money, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                // The order id from the recharge response links the payment request to this order.
                val orderId = json.optString("order_id")

                wxPay(orderId, money)
            }
        })
    }


    /**
     * Builds the payment request for the created order, using fixed values for type and for zero
     * extra price and coupon. The response is parsed into WechatDataBean and passed to Utils.wxPay
     * to start payment.
     */
    private fun wxPay(orderId: String, amount: String) {
        val map = mutableMapOf<String, String>()
        // The stored user token is sent under the "openid" key.
        map["openid"] = UserInfo.getInstance().token
        map["order_id"] = orderId
        map["add_price"] = "0"
        // The amount the order was created with, whatever the field holds now.
        map["amount"] = amount
        map["type"] = "5"
        map["coupon_id"] = "0"
        map["coupon_price"] = "0"
        HttpHelper.payByWeChat(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                log(json.toString())
                // Serialises the response JSON back to a string so it can be parsed as
                // WechatDataBean.
                Utils.wxPay(this@RechargeActivity, Utils.getBean<WechatDataBean>(json.toString()))
            }
        })
    }



}
