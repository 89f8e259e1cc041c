/*
 * Shows the user's balance above a paged list of balance records, with buttons that open recharge
 * and withdrawal screens. init wires the buttons, builds the list through RefreshHelper and
 * BalanceAdapter, then asks for page 1. Every refresh or page load arrives through onRefreshData.
 * It stores the page and calls getData, which fires two independent requests. One refreshes the
 * balance figure and the cached money value. The other fetches that page of records and hands it
 * to RefreshHelper. Both adapter and refreshHelper must exist before the first request, because
 * the callbacks use them.
 */
package com.vellalin.recycle.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.activity.RechargeActivity
import com.vellalin.recycle.activity.WithdrawActivity
import com.vellalin.recycle.adapter.BalanceAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.BalanceBean
import com.vellalin.recycle.bean.UserDataBean
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.RefreshHelper
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.fragment_balance.*

class BalanceFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener {

    // Created once in init and passed to refreshHelper with every page of results.
    private lateinit var adapter: BalanceAdapter
    private lateinit var refreshHelper: RefreshHelper
    // Page number sent as the "page" parameter; onRefreshData overwrites it before each fetch.
    private var mPage: Int = 1

    companion object {
        fun newInstance(): BalanceFragment {
            val fragment = BalanceFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_balance
    }

    override fun init() {
        vRecharge.setOnClickListener(this)
        vWithdrawal.setOnClickListener(this)

        // Passing this as the listener routes the helper's refresh and load requests back into
        // onRefreshData.
        refreshHelper = RefreshHelper(refreshLayout, this)
        adapter = BalanceAdapter()
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshHelper.finishLoading()
        // Runs last, because the request callbacks touch refreshHelper and adapter.
        onRefreshData("1")
    }

    override fun onRefreshData(page: String) {
        // toInt throws NumberFormatException if the helper ever passes a non-numeric page string.
        mPage = page.toInt()
        getData()
    }

    override fun onClick(v: View?) {
        // when matches v by equality against the two view references, so clicks from other views
        // do nothing.
        when (v) {
            vRecharge -> startActivity(RechargeActivity.newIntent(   mContext))
            vWithdrawal -> startActivity(WithdrawActivity.newIntent(   mContext))
        }
    }

    private fun getData() {
        // Re-fetched on every page load; the two requests have no ordering between their
        // callbacks.
        getUserData()
        val params = mutableMapOf<String, String>()
        // The stored login token is sent under the openid key.
        params["openid"] = UserInfo.getInstance().token
        params["page"] = mPage.toString()
        // Page size is fixed at 20 records.
        params["page_size"] = "20"
        HttpHelper.getBalance(params, object : MyCallback<BalanceBean>() {
            override fun onFail(msg: String) {
                refreshHelper.finishLoading()
                // mContext is null until the fragment is first attached, so the toast is skipped
                // then.
                mContext?.let { toast(it, msg) }
            }

            override fun onResponse(bean: BalanceBean) {
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    private fun getUserData() {
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                context?.let { toast(it, msg) }
            }

            // Stores the balance in the shared UserInfo singleton so other screens can read it.
            override fun onResponse(bean: UserDataBean) {
                val data = bean.data
                UserInfo.getInstance().money = data.balance
                // An async callback: the view may be gone once the user has left the screen.
                tvBalance?.text = "¥ ${data.balance}"
            }
        })
    }
}
