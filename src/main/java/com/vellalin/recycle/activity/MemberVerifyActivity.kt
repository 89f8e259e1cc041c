/*
 * Shows a member-verification screen for the id passed in the Intent. On every resume it loads the
 * member's food and wine discounts from the server, and it hides the buy-VIP row for members. Two
 * price fields recompute the discounted prices, the saving and the amount to pay on each edit,
 * sharing the latest amounts through the Float fields. A four-field code plus the undiscounted
 * amounts are then submitted to the server. On success it opens the payment screen for a result
 * and finishes itself when that screen returns RESULT_OK.
 */
package com.vellalin.recycle.activity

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
import com.vellalin.recycle.bean.MemberVerifyBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.toast
import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

class MemberVerifyActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, id: String): Intent {
            val intent = Intent(context, MemberVerifyActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }

    /**
     * Read on first use, which is the first getData() call from onResume() or confirm().
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Discounts are kept as the server's strings and read in tenths, so "8.5" means 85% of the
     * price. "0" until getData() answers means the entered price passes through undiscounted.
     */
    private var foodDiscount = "0"
    private var wineDiscount = "0"
    /**
     * The latest raw and discounted amounts of both kinds are shared by the two price watchers, so
     * either one can total both kinds; confirm() sends the raw amounts.
     */
    private var foodPrice = 0f
    private var winePrice = 0f
    private var discountFoodPrice = 0f
    private var discountWinePrice = 0f

    override fun layoutId(): Int {
        return R.layout.activity_member_verify
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "会员验证"

        // Recomputes the food prices and both totals on every change to the food amount.
        findViewById<EditText>(R.id.etFoodPrice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // An empty price counts as 0, and a discount not yet loaded as none. A partial
                    // price such as "." throws and is caught below, leaving the previous totals
                    // and labels in place.
                    val bdDiscount = BigDecimal(foodDiscount)
                    val bdPrice = BigDecimal(s.toString().ifEmpty { "0" })
                    var bdDiscountPrice = bdPrice
                    // Only a positive discount scales the price: 100 at "8.5" gives 100 × 8.5 ×
                    // 0.1 = 85.000, rounded to 85.00. Otherwise the entered value is shown
                    // unchanged, e.g. "100" stays "100".
                    if (foodDiscount.toFloat() > 0) {
                        bdDiscountPrice =
                            bdPrice.multiply(bdDiscount).multiply(BigDecimal("0.1"))
                                .setScale(2, BigDecimal.ROUND_HALF_UP)
                    }
                    foodPrice = bdPrice.toFloat()
                    discountFoodPrice = bdDiscountPrice.toFloat()
                    findViewById<TextView>(R.id.tvFoodDiscountPrice).text = String.format(
                        Locale.CHINA,
                        "%s",
                        bdDiscountPrice
                    )
                    // Each amount goes through Float.toString() into BigDecimal before the sums,
                    // so the sums add no further float rounding.
                    val bdAllDiscountPrice =
                        BigDecimal(discountFoodPrice.toString()).add(BigDecimal(discountWinePrice.toString()))
                    val bdAllPrice = BigDecimal(foodPrice.toString()).add(BigDecimal(winePrice.toString()))
                    // The figure shown is the discounted total minus the full total, so a saving
                    // appears negative. Food 100 at "8.5" plus wine 50 with no discount gives
                    // 135.0 − 150.0 = -15.0.
                    findViewById<TextView>(R.id.tvAllDiscountPrice).text = String.format(
                        "%s",
                        bdAllDiscountPrice.subtract(bdAllPrice).toString()
                    )
                    // The amount to pay is the discounted sum of both kinds, 135.0 in the example
                    // above.
                    findViewById<TextView>(R.id.tvRealPayPrice).text = String.format(
                        "%s",
                        bdAllDiscountPrice
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Same steps as the food watcher, using wineDiscount and writing winePrice,
        // discountWinePrice and the wine label before recomputing the same totals.
        findViewById<EditText>(R.id.etWinePrice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    val bdDiscount = BigDecimal(wineDiscount)
                    val bdPrice = BigDecimal(s.toString().ifEmpty { "0" })
                    var bdDiscountPrice = bdPrice
                    if (wineDiscount.toFloat() > 0) {
                        bdDiscountPrice =
                            bdPrice.multiply(bdDiscount).multiply(BigDecimal("0.1"))
                                .setScale(2, BigDecimal.ROUND_HALF_UP)
                    }
                    winePrice = bdPrice.toFloat()
                    discountWinePrice = bdDiscountPrice.toFloat()
                    findViewById<TextView>(R.id.tvWineDiscountPrice).text = String.format(
                        Locale.CHINA,
                        "%s",
                        bdDiscountPrice
                    )
                    val bdAllDiscountPrice =
                        BigDecimal(discountFoodPrice.toString()).add(BigDecimal(discountWinePrice.toString()))
                    val bdAllPrice = BigDecimal(foodPrice.toString()).add(BigDecimal(winePrice.toString()))
                    findViewById<TextView>(R.id.tvAllDiscountPrice).text = String.format(
                        "%s",
                        bdAllDiscountPrice.subtract(bdAllPrice).toString()
                    )
                    findViewById<TextView>(R.id.tvRealPayPrice).text = String.format(
                        "%s",
                        bdAllDiscountPrice
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        findViewById<EditText>(R.id.etCode1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count > 0 only when characters were inserted, so deleting a character leaves
                // focus in place; focus moves from field 1 to 2 to 3 to 4.
                if (count > 0) {
                    findViewById<EditText>(R.id.etCode2).requestFocus()
                }
            }
        })

        findViewById<EditText>(R.id.etCode2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    findViewById<EditText>(R.id.etCode3).requestFocus()
                }
            }
        })

        findViewById<EditText>(R.id.etCode3).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    findViewById<EditText>(R.id.etCode4).requestFocus()
                }
            }
        })

        findViewById<LinearLayout>(R.id.layoutBuyVip).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Started with an empty id and without a request code, so returning from it does
                // not finish this screen. The next onResume() refetches, and hides this row if the
                // user is now a VIP.
                startActivity(PreparePayActivity.newIntent(this@MemberVerifyActivity, ""))
            }

        })

        findViewById<TextView>(R.id.vConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                confirm()
            }

        })
    }

    private fun getData() {
        // Only an is_vip of 1 hides the buy-VIP row. The discounts stored here are what the price
        // watchers read on their next edit.
        HttpHelper.memberVerify(id, object : MyCallback<MemberVerifyBean>() {
            override fun onResponse(bean: MemberVerifyBean) {
                if (bean.data.is_vip == 1) {
                    findViewById<LinearLayout>(R.id.layoutBuyVip).visibility = View.GONE
                }
                foodDiscount = bean.data.food_discount
                wineDiscount = bean.data.wine_discount
                //会员折扣
                if (foodDiscount.toFloat() > 0) {
                    findViewById<TextView>(R.id.tvFoodDiscount).text =
                        String.format("会员折扣%s折，折后价", foodDiscount)
                }
                if (wineDiscount.toFloat() > 0) {
                    findViewById<TextView>(R.id.tvWineDiscount).text =
                        String.format("会员折扣%s折，折后价", wineDiscount)
                }
            }

            override fun onFail(msg: String) {
                toast(this@MemberVerifyActivity, msg)
            }
        })
    }

    /**
     * Sends the undiscounted amounts as Float strings, so 100 becomes "100.0". The code is the
     * four fields joined in order, and an empty field adds nothing.
     */
    private fun confirm() {
        val params = HashMap<String, String>()
        params["sid"] = id
        params["food_amount"] = foodPrice.toString()
        params["wine_amount"] = winePrice.toString()
        val code = findViewById<EditText>(R.id.etCode1).text.toString() +
                findViewById<EditText>(R.id.etCode2).text.toString() +
                findViewById<EditText>(R.id.etCode3).text.toString() +
                findViewById<EditText>(R.id.etCode4).text.toString()
        params["code"] = code
        HttpHelper.confirmVerify(params, object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                toast(this@MemberVerifyActivity, msg)
                // The "sn" from the response identifies the order for the payment screen, which is
                // started with request code 1.
                val sn = json.getString("sn")
                startActivityForResult(
                    PreparePayActivity.newIntent(this@MemberVerifyActivity, sn),
                    1
                )
            }

            override fun onFail(code: Int, msg: String) {
                toast(this@MemberVerifyActivity, msg)
            }
        })
    }

    /**
     * Runs on every resume, including the return from the payment screen, so the discounts and VIP
     * state are refetched each time.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request returning RESULT_OK closes this screen, since requestCode is not checked.
        if (resultCode == RESULT_OK) {
            finish()
        }
    }
}
