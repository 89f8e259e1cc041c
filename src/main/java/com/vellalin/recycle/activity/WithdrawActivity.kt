/*
 * Lets the user withdraw balance to a bank card. The balance from UserInfo is shown and can be
 * copied into the amount field, and a card is picked by opening MyBankCardActivity for a result.
 * onActivityResult stores the returned card id and name, which postData sends with the amount
 * through HttpHelper.withdraw. The screen finishes only when the request succeeds.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.json.JSONObject

class WithdrawActivity : BaseActivity() {


    override fun layoutId() = R.layout.activity_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "提现"
        tvWithdraw.text = "￥ %s".format(UserInfo.instance.money)
        //使用全部余额
        vAllMoney.setOnClickListener { etMoney.setText(UserInfo.instance.money) }
        vWithdraw.setOnClickListener {
            postData()
        }
        // Opens the card list with the true flag and request code 1; the pick comes back through
        // onActivityResult.
        tvBankCard.setOnClickListener {
            startActivityForResult(
                MyBankCardActivity.newIntent(
                    this@WithdrawActivity,
                    true
                ), 1
            )
        }
    }

    /**
     * Only an empty amount is refused here; bankId is whatever the last card pick stored, or its
     * initial value if no card has been picked yet.
     */
    private fun postData() {
        val money = etMoney.text.toString()
        if (money.isEmpty()) {
            toast(this@WithdrawActivity, "请填写提现金额")
            return
        }
        HttpHelper.withdraw(bankId, money, object : StringCallback() {

            override fun onFail(code: Int, msg: String) {
                toast(this@WithdrawActivity, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@WithdrawActivity, msg)
                finish()
            }
        })
    }

    private var bankId = ""
    private var bankName = ""

    /**
     * The request code is not checked, so any OK result that carries data replaces the chosen
     * card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                bankId = it.getStringExtra("id")
                bankName = it.getStringExtra("name")
                tvBankCard.text = bankName
            }
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent().apply {
            setClass(context, WithdrawActivity::class.java)
        }
    }
}
