/*
 * Lists the user's messages in a paged RecyclerView and marks a message as read the first time it
 * is tapped. RefreshHelper drives paging: it calls onRefreshData with a page number, getData
 * requests that page, and the returned list goes back to RefreshHelper together with the adapter.
 * Tapping an unread item sends a read request, and only its success callback turns the item to
 * read and expanded. Tapping a read item just toggles whether it is expanded. The adapter and the
 * refresh helper are lateinit and set in init, which also loads the first page.
 */
package com.vellalin.recycle.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.MessageAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.MessageBean
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.RefreshHelper
import com.vellalin.recycle.util.log
import com.vellalin.recycle.util.toast
import com.vellalin.recycle.weight.CustomRefreshLayout

import org.json.JSONObject

/**
 * 消息
 */
class MessageFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener,
    OnItemClickListener {
    private var type = ""

    private var mPage = 1
    /**
     * Set in init; onRefreshData, getData and their callbacks all use it, so none of them may run
     * before init.
     */
    private lateinit var refreshHelper: RefreshHelper
    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun init() {
        refreshHelper =
            RefreshHelper(requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout), this)
        refreshHelper.setPageSize(20)
        adapter = MessageAdapter()
        adapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Loads the first page at once, through the same callback the refresh helper uses for
        // later pages.
        onRefreshData("1")
    }

    override fun onRefreshData(page: String) {
        // The page arrives as a string and is parsed with toInt, which throws
        // NumberFormatException for non-numeric text; "1" becomes 1, and getData sends it back as
        // "1".
        mPage = page.toInt()
        getData()
    }

    override fun onItemClick(v: View?, position: Int) {
        val bean = adapter.dataList[position]
        // status 0 is treated as unread: the item does not expand until the read request succeeds,
        // and if it fails the item stays unread and collapsed and a toast shows the message.
        if (bean.status == 0) {
            read(bean)
        } else {
            bean.isExpand = !bean.isExpand
            adapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
    }

    /**
     * The request sends userId and the page last asked for.
     */
    private fun getData() {
        val map = mutableMapOf<String, String>()
        map["userId"] = UserInfo.instance.userId
        map["page"] = mPage.toString()
        HttpHelper.getMessage(
            map,
            object : MyCallback<MessageBean>() {
                override fun onFail(msg: String) {
                    // On failure the loading state is still ended so the refresh does not stay
                    // pending, and the error is only logged, not shown to the user.
                    refreshHelper.finishLoading()
                    msg.log()
                }

                override fun onResponse(bean: MessageBean) {
                    // RefreshHelper gets both the adapter and the page's list, so filling the
                    // adapter is left to it.
                    refreshHelper.setData(adapter, bean.data)
                }
            })
    }

    private fun read(bean: MessageBean.DataBean) {
        val map = mutableMapOf<String, String>()
        map["id"] = bean.id
        HttpHelper.readMsg(
            map,
            object : StringCallback() {
                override fun onFail(code: Int, msg: String) {
                    mContext?.toast(msg)
                }

                override fun onResponse(json: JSONObject, msg: String) {
                    // These changes are made to the same bean object held in adapter.dataList, so
                    // notifyDataSetChanged redraws it as read and expanded without reloading the
                    // list.
                    bean.status = 1
                    bean.isExpand = true
                    adapter.notifyDataSetChanged()
                }
            })
    }

    private lateinit var adapter: MessageAdapter

    companion object {

        fun newInstance(): MessageFragment {
            val fragment = MessageFragment()
            // The bundle is empty, so the fragment carries no arguments beyond a non-null
            // arguments object.
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
