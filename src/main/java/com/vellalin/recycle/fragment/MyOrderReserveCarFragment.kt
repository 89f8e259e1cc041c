/*
 * Shows the user's reserved-car orders as a paged list, where the user can cancel, pay for, mark
 * arrived or delete an order. init ties a RefreshHelper to the refresh layout and this fragment,
 * sets up the adapter with an item click and this fragment as its action callback, then loads page
 * 1 and registers with EventBus. Every list load goes through getData, which reads the shared
 * mPage field. onRefreshData, the ReferrerEvent handler and a successful pay result therefore set
 * mPage before calling it. The cancel, arrive and delete actions each ask for confirmation in a
 * TipDialog, then post the order id with the user's token, and on success reload at the current
 * mPage.
 */
package com.vellalin.recycle.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellalin.recycle.R
import com.vellalin.recycle.activity.OrderDetailActivity
import com.vellalin.recycle.activity.PayActivity
import com.vellalin.recycle.adapter.MyOrderReserveCarAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.MyOrderReserveCarBean
import com.vellalin.recycle.event.ReferrerEvent
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.RefreshHelper
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.TipDialog

import kotlinx.android.synthetic.main.fragment_order_reserve_car.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * 我的订单-预约用车
 */
class MyOrderReserveCarFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener,
    MyOrderReserveCarAdapter.Callback {

    private lateinit var adapter: MyOrderReserveCarAdapter
    private lateinit var refreshHelper: RefreshHelper
    /**
     * One-based page number that getData sends. It is set from the string RefreshHelper passes to
     * onRefreshData, and reset to 1 after a successful payment.
     */
    private var mPage = 1

    companion object {
        fun newInstance(): MyOrderReserveCarFragment {
            val fragment = MyOrderReserveCarFragment()
            // The Bundle is empty, so arguments is non-null but carries no values.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_reserve_car
    }

    override fun init() {
        // view!! throws if the fragment's view does not exist yet, so init must run after the
        // layout is inflated.
        refreshHelper = RefreshHelper(view!!.refreshLayout, this)
        adapter = MyOrderReserveCarAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val status = adapter.dataList[position].status
                // Only orders with a status above 1 open the detail screen. For example, tapping
                // an order with status 1 does nothing, while status 2 opens OrderDetailActivity
                // with that order's id.
                if (status > 1) {
                    startActivity(
                        OrderDetailActivity.newIntent(
                            mContext,
                            adapter.dataList[position].id
                        )
                    )
                }
            }
        })
        adapter.callback = this
        view!!.recyclerView.isNestedScrollingEnabled = false
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.adapter = adapter
        refreshHelper.finishLoading()
        onRefreshData("1")
        // Registration happens after the first load starts and is undone in onDestroy. Events
        // posted before init runs are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {

    }

    /**
     * Because the parameter is Any, this receives every event posted to the default bus. Only
     * ReferrerEvent acts, reloading from page 1, and all other events are ignored.
     */
    @Subscribe
    fun onEvent(event: Any) {
        when (event) {
            is ReferrerEvent -> onRefreshData("1")
        }
    }

    override fun onRefreshData(page: String) {
        // toInt throws NumberFormatException on a non-numeric string. "2" sets mPage to 2, so
        // getData requests page 2 with page_size 20.
        mPage = page.toInt()
        getData()
    }

    override fun onCancel(id: String) {
        cancelOrder(id)
    }

    override fun onPay(orderId: String, fee: String) {
        // Request code 1 is not checked in onActivityResult, so any RESULT_OK result from any
        // activity started for a result triggers a reload.
        startActivityForResult(PayActivity.newIntent(mContext, orderId, fee), 1)
    }

    override fun onArrived(id: String) {
        passengerOrderArrive(id)
    }

    override fun onComment(id: String) {

    }

    override fun onDel(id: String) {
        delOrder(id)
    }

    private fun passengerOrderArrive(id: String) {
        val tipDialog = TipDialog.getInstance("是否到达目的地?")
        tipDialog.setListener(requireFragmentManager(), "pick", object : TipDialog.Callback {
            override fun onOk() {
                val map = mutableMapOf<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                HttpHelper.passengerOrderArrive(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        mContext?.toast(msg)
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        toast(msg)
                        // Reloads at the current mPage rather than going back to page 1.
                        getData()
                    }
                })
                // The dialog closes as soon as the request is sent, before any response arrives.
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    private fun cancelOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要取消订单?")
        tipDialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {
                val map = mutableMapOf<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                HttpHelper.myOrderCancel(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        mContext?.toast(msg)
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        toast(msg)
                        getData()
                    }

                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    private fun delOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要删除订单?")
        // The dialog is shown under the "cancel" tag, the same tag cancelOrder uses.
        tipDialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {
                val map = mutableMapOf<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                // Of the order actions, only the delete request sends type "1".
                map["type"] = "1"
                HttpHelper.delOrder(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        mContext?.toast(msg)
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        toast(msg)
                        getData()
                    }

                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Builds the list request from the token, the shared mPage and a fixed page size of 20. The
     * list changes only when RefreshHelper.setData is called on success.
     */
    fun getData() {
        val map = mutableMapOf<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["page"] = mPage.toString()
        map["page_size"] = "20"
        HttpHelper.myOrder(
            map, object : MyCallback<MyOrderReserveCarBean>() {
                override fun onFail(msg: String) {
                    mContext?.toast(msg)
                    // On failure the error is shown and loading is stopped, and the adapter's data
                    // is left as it was.
                    refreshHelper.finishLoading()
                }

                override fun onResponse(bean: MyOrderReserveCarBean) {
                    refreshHelper.setData(adapter, bean.data)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A successful payment resets to page 1 before reloading, so the list restarts from
            // its first page.
            mPage = 1
            getData()
        }
    }
}
