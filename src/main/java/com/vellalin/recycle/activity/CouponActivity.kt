/*
 * Lists the coupons the server returns for a given type. When opened with needSelect, it acts as a
 * picker that hands the tapped coupon's id and amount back to the caller as an activity result.
 * initView builds the adapter before getData fires, so the response has an adapter to fill.
 */
package com.vellalin.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.CouponAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.bean.CouponListBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.toast

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity : BaseActivity(), OnItemClickListener {
    // Read lazily on first use, when the launching intent is available; newIntent defaults it to
    // "0".
    private val type by lazy {
        intent.getStringExtra("type")
    }

    private val needSelect by lazy {
        intent.getBooleanExtra("needSelect", false)
    }

    lateinit var adapter: CouponAdapter

    override fun layoutId() = R.layout.activity_coupon

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "优惠券"
        adapter = CouponAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getData()
    }

    override fun onItemClick(v: View?, position: Int) {
        // Without needSelect a tap does nothing, so the list is view-only.
        if (needSelect) {
            val bean = adapter.dataList[position]
            val intent = Intent()
            intent.putExtra("id", bean.id)
            // The coupon amount is returned under the key price.
            intent.putExtra("price", bean.amount)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun getData() {
        HttpHelper.getCoupon(type, object : MyCallback<CouponListBean>() {
            override fun onFail(msg: String) {
                toast(this@CouponActivity, msg)
            }

            override fun onResponse(bean: CouponListBean) {
                // Replaces the adapter's list with the returned data; on failure the list keeps
                // its current contents.
                adapter.setDataList(bean.data)
            }
        })
    }

    companion object {
        /**
         * JvmOverloads gives Java callers overloads that fill in "0" and false.
         */
        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, type: String = "0", needSelect: Boolean = false): Intent {
            val intent = Intent()
            intent.setClass(context, CouponActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("needSelect", needSelect)
            return intent
        }
    }
}
