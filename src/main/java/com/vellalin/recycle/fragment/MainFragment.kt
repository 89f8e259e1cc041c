/*
 * Home screen. init attaches click handlers and starts three independent requests: banner images,
 * the minimum-weight tip, and the home article list. Each callback fills only its own view, so the
 * order in which they return does not matter. Clicks open the price screen, fixed article pages in
 * WebActivity titled with the button's label, or the reservation screen for logged-in users. The
 * "more news" click asks the host MainActivity to switch to tab 1. getData copies the user's
 * profile into the UserInfo singleton when a token exists.
 */
package com.vellalin.recycle.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalin.recycle.R
import com.vellalin.recycle.activity.GarbagePriceActivity
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.ReservationsActivity
import com.vellalin.recycle.activity.WebActivity
import com.vellalin.recycle.adapter.NewsAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.BannerBean
import com.vellalin.recycle.bean.NewsListBean
import com.vellalin.recycle.bean.UserDataBean
import com.vellalin.recycle.listener.OnItemClickListener
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.other.GlideImageLoader
import com.vellalin.recycle.util.isLogin
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.fragment_main.*
import org.json.JSONObject

class MainFragment : BaseFragment(), View.OnClickListener {


    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * The three requests run concurrently; a failure in one only produces a toast and leaves the
     * other views unaffected.
     */
    override fun init() {
        vGarbagePrice.setOnClickListener(this)
        vGarbageRemoval.setOnClickListener(this)
        vGarbageDisposal.setOnClickListener(this)
        vGarbageInstructions.setOnClickListener(this)
        vReservation.setOnClickListener(this)
        vMoreNews.setOnClickListener(this)


        getBanner()
        getMinWeight()
        getArticle()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when (v) {
            // Launching through activity?. means the click does nothing if the fragment is already
            // detached.
            vGarbagePrice -> activity?.startActivity(GarbagePriceActivity.newIntent(   mContext))
            // The page title is taken from the button's visible text, and the URL points at
            // article id 2.
            vGarbageRemoval -> activity?.startActivity(
                WebActivity.newIntent(   mContext,
                    vGarbageRemoval.text.toString(),
                    "http://portal.example:8021/h5/view/article.html?id=2"
                )
            )
            vGarbageDisposal -> activity?.startActivity(
                WebActivity.newIntent(
                    mContext,
                    vGarbageDisposal.text.toString(),
                    "http://portal.example:8021/h5/view/article.html?id=3"
                )
            )
            vGarbageInstructions -> activity?.startActivity(
                WebActivity.newIntent(
                    mContext,
                    vGarbageInstructions.text.toString(),
                    "http://portal.example:8021/h5/view/article.html?id=4"
                )
            )
            // The screen opens only when isLogin passes. Because it starts through the activity
            // with request code 1, the result goes to the host activity's onActivityResult.
            vReservation -> if (isLogin(mContext)) activity?.startActivityForResult(
                ReservationsActivity.newIntent(mContext),
                1
            )
            // Checks for a non-null host but then casts it, so the fragment must be hosted by
            // MainActivity or this throws ClassCastException.
            vMoreNews -> activity?.let { (activity as MainActivity).changeTab(1) }
        }

    }


    private fun getData() {
        // An empty token means the user is not logged in, so no profile request is made.
        if (UserInfo.getInstance().token.isEmpty()) return
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                context?.let { toast(it, msg) }
            }

            override fun onResponse(bean: UserDataBean) {
                // The !! operators throw if the response lacks data, identity or balance.
                val data = bean.data!!
                UserInfo.getInstance().identity = data.identity!!
                UserInfo.getInstance().nickname = data.nickname
                UserInfo.getInstance().faceUrl = data.header_img
                UserInfo.getInstance().phone = data.mobile
                UserInfo.getInstance().money = data.balance!!
                // Any identity other than "0" counts as having a car, for example "1" or "2" gives
                // true.
                UserInfo.getInstance().haveCar = data.identity != "0"
            }
        })
    }

    private fun getMinWeight() {
        HttpHelper.getMinWeight(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@MainFragment, msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                // optString returns "" for a missing key, and toFloat then throws. A value of "5"
                // becomes 5.0, and the tip shows "5.0".
                val minWeight = (json.optString("minWeight")).toFloat()
                tvWeightTip.text = "注意：预约回收物品需满${minWeight}公斤以上"
            }
        })
    }

    private fun getBanner() {
        val map = HashMap<String, String>()
        // Requests banners of type "1" only.
        map["type"] = "1"

        HttpHelper.getBanner(map, object : MyCallback<BannerBean>() {
            override fun onFail(msg: String) {
                toast(this@MainFragment, msg)
            }

            override fun onResponse(bean: BannerBean) {
                // The banner is fully reconfigured and restarted each time a response arrives.
                banner.setImageLoader(GlideImageLoader())
                banner.setBannerStyle(1)
                banner.setImages(bean.data)
                banner.start()
            }
        })
    }

    private fun getArticle() {
        HttpHelper.getHomeArticle(object : MyCallback<NewsListBean>() {
            override fun onFail(msg: String) {
                toast(this@MainFragment, msg)
            }

            override fun onResponse(bean: NewsListBean) {
                // A new adapter is built for each response, replacing the previous list.
                val  adapter = NewsAdapter()
                adapter.finalDataList = bean.data
                adapter.onItemClickListener = object : OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {

                        // The clicked item's id from the adapter's dataList selects the page, and
                        // its newsTitle becomes the title.
                        val url =
                            "http://portal.example:8021/h5/view/index.html?id=${adapter.dataList[position].id}"
                        startActivity(
                            WebActivity.newIntent(
                            mContext,
                            adapter.dataList[position].newsTitle,
                            url,
                            action = "news"
                        )
                        )
                    }
                }
                // The layout manager is attached only here, so the list has no layout until
                // articles load.
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = adapter
            }
        })
    }
}
