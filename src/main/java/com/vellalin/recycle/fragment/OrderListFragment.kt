/*
 * Lists the orders for one status value, fetched from the server, in a vertical RecyclerView.
 * newInstance stores the status in the arguments. init reads it back, wires the refresh helper,
 * the adapter and tap-to-detail navigation, and registers on EventBus. Every resume and every
 * ReferrerEvent reset to page 1 and call getData. getData posts the user id, status, page and a
 * fixed page size, then hands the result to RefreshHelper.
 */
package com.vellalin.recycle.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.activity.OrderDetailActivity
import com.vellalin.recycle.adapter.OrderAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.OrderBean
import com.vellalin.recycle.event.ReferrerEvent
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.isLogin
import com.vellalin.recycle.util.RefreshHelper
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.TipDialog
import kotlinx.android.synthetic.main.fragment_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Shows one group of order statuses per instance, taken from the "type" argument; refreshes on
 * every resume and on each ReferrerEvent.
 */
class OrderListFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener {
    /**
     * Default status string; init always replaces it with the "type" argument, or with an empty
     * string when no argument was given.
     */
    private var type: String = "待回收"
    private lateinit var adapter: OrderAdapter
    private lateinit var refreshHelper: RefreshHelper
    /**
     * Current page number, set only by onRefreshData from its string argument and sent as the
     * "page" request parameter.
     */
    private var mPage: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    companion object {
        /**
         * Stores the status under the "type" key that init reads back, so build the fragment
         * through here rather than the bare constructor.
         */
        fun newInstance(type: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun init() {
        type = arguments?.getString("type") ?: ""

        refreshHelper = RefreshHelper(refreshLayout, this)
        // Page size 999 matches the "page_size" sent in getData, so one request is meant to return
        // the whole list.
        refreshHelper.setPageSize(999)

        adapter = OrderAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Opens the detail screen for the tapped row, using that row's order id from the
                // adapter's current list.
                startActivity(OrderDetailActivity.newIntent(mContext, adapter.dataList[position].id!!))
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Ends the loading state right after setup, since the first fetch comes from onResume.
        refreshHelper.finishLoading()

        // Registered here and unregistered in onDestroy, so events posted between those calls
        // trigger reloads.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        onRefreshData("1")
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }

    override fun onRefreshData(page: String) {
        // page must be a decimal integer string, because toInt throws NumberFormatException
        // otherwise; for example, "1" sets mPage to 1.
        mPage = page.toInt()
        getData()
    }

    private fun delOrder(id: String) {
        val dialog = TipDialog.getInstance("是否要删除订单?")
        dialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {

                val params = LinkedHashMap<String, String>()
                params["openid"] = UserInfo.getInstance().token
                params["ordersn"] = id

                HttpHelper.delIntercityOrder(params, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        mContext?.toast(msg)
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        toast(msg)
                        getData()
                    }
                })

                dialog.dismiss()
            }

            override fun onCancel() {
            }
        })
    }

    fun getData() {

        // Without a login no request is made, and the refresh state is left as it was.
        if (!isLogin()) {
            return
        }

        val params = LinkedHashMap<String, String>()
        params["iMemberUserId"] = UserInfo.getInstance().userId
        params["status"] = type
        params["page"] = "$mPage"
        params["page_size"] = "999"

        HttpHelper.getOrderList(params, object : MyCallback<OrderBean>() {
            override fun onFail(msg: String) {
                // Ends the loading state on failure, since no data arrives to do so.
                refreshHelper.finishLoading()
                mContext?.toast(msg)
            }

            override fun onResponse(bean: OrderBean) {
                // Passes the adapter and the returned list to RefreshHelper for display.
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    override fun onClick(v: View?) {
    }
}
