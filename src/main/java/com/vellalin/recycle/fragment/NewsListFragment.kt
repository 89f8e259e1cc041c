/*
 * Shows one page of news items for a single type and reloads it from the server. newInstance
 * stores the type in the arguments; init reads it back, wires the list, the refresh helper and the
 * event bus. Every reload goes through onRefreshData, which records the page number and calls
 * getData; the response or failure is handed to RefreshHelper. The first page is fetched again
 * whenever the fragment resumes or a ReferrerEvent is posted.
 */
package com.vellalin.recycle.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.activity.WebActivity
import com.vellalin.recycle.adapter.NewsAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.NewsListBean
import com.vellalin.recycle.event.ReferrerEvent
import com.vellalin.recycle.listener.OnCustomRefreshListener
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.util.RefreshHelper
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.fragment_news_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewsListFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener {

    /**
     * Type id read from the arguments; an empty string is sent when no argument was given.
     */
    private var type = ""
    /**
     * Page to request next; set only by onRefreshData from its string argument, for example "2"
     * becomes 2 and is sent as page=2.
     */
    private var mPage = 1
    private lateinit var refreshHelper: RefreshHelper
    private lateinit var adapter: NewsAdapter

    companion object {
        fun newInstance(type: String): NewsListFragment {
            val fragment = NewsListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun init() {
        type = arguments?.getString("type") ?: ""
        // The helper drives refreshLayout and calls back into onRefreshData when the user pulls to
        // refresh or loads more.
        refreshHelper = RefreshHelper(refreshLayout, this)
        adapter = NewsAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The item id is inserted into the page address, and the item title is passed
                // along as the web page title.
                val shareUrl =
                    "http://news.example:8021/h5/view/index.html?id=${adapter.dataList[position].id}"
                startActivity(
                    WebActivity.newIntent(
                        mContext,
                        adapter.dataList[position].newsTitle,
                        shareUrl,
                        action = "news"
                    )
                )
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshHelper.finishLoading()
        // Registration here is undone in onDestroy, so events reach this fragment only between
        // those two calls.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every resume, including the return from the web page opened by a
        // click.
        onRefreshData("1")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Receives every posted event type and reacts only to ReferrerEvent by reloading the first
     * page.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }

    override fun onRefreshData(page: String) {
        // toInt throws on a non-numeric string, so callers must pass page numbers such as "1".
        mPage = page.toInt()
        getData()
    }

    private fun getData() {
        val map = mutableMapOf<String, String>()
        map["type"] = type
        map["page"] = mPage.toString()
        HttpHelper.getNewsList(map, object : MyCallback<NewsListBean>() {
            override fun onFail(msg: String) {
                // Stops the loading indicator on failure, so the layout does not stay in its
                // refreshing state.
                refreshHelper.finishLoading()
                mContext?.toast(msg)
            }

            override fun onResponse(bean: NewsListBean) {
                // A null data field is passed on as an empty list, so the helper always receives a
                // list.
                refreshHelper.setData(adapter, bean.data ?: listOf())
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_list
    }

    override fun onClick(v: View?) {

    }
}
