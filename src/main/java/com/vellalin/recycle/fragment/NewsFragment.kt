/*
 * Shows the news screen: a banner carousel on top and a row of tabs over a pager, one news list
 * per news type. init configures the banner and starts two independent requests, one for the news
 * types and one for the banner images, whose callbacks may arrive in either order. When the types
 * arrive they are appended to typeList and initViewPager builds the tabs and pages from that list,
 * while the banner callback fills and starts the carousel.
 */
package com.vellalin.recycle.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.PagerAdapter
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.BannerBean
import com.vellalin.recycle.bean.NewsTypeBean
import com.vellalin.recycle.bean.TabLayoutBean
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.MyCallback
import com.vellalin.recycle.other.GlideImageLoader
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment(), View.OnClickListener {

    // Holds every news type received so far; initViewPager turns each entry into one tab and one
    // page, so this list's order is the tab order.
    private val typeList = ArrayList<NewsTypeBean.DataBean>()
    private lateinit var adapter: PagerAdapter

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(
                context, NewsFragment::class.java
            )
        }
    }

    override fun init() {
        banner.setImageLoader(GlideImageLoader())
        banner.setBannerStyle(1) //设置指示器显示样式
        getData()
        getBanner()
    }

    // Builds both lists in one loop over typeList, so tab i and page i always come from the same
    // type and their indices match the pager positions.
    private fun initViewPager() {
        val tabEntities = ArrayList<CustomTabEntity>()
        val fragments = ArrayList<BaseFragment>()
        for (bean in typeList) {
            tabEntities.add(TabLayoutBean(bean.typeName))
            fragments.add(NewsListFragment.newInstance(bean.id))
        }
        mTabLayout.setTabData(tabEntities)
        adapter = PagerAdapter(
            childFragmentManager,
            fragments
        )
        mViewPager.adapter = adapter
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their list fragments.
        mViewPager.offscreenPageLimit = 3
        // Tab clicks move the pager, and the page listener below moves the tab back, keeping the
        // two in step whichever one the user touches.
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }

        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mTabLayout.currentTab = position
            }
        })
        mTabLayout.currentTab = 0
    }

    private fun getData() {
        HttpHelper.getNewsType(mutableMapOf(), object : MyCallback<NewsTypeBean>() {
            override fun onFail(msg: String) {
                // The safe call skips the toast when the fragment is no longer attached to a
                // context.
                context?.toast(msg)
            }

            override fun onResponse(bean: NewsTypeBean) {
                typeList.addAll(bean.data)
                initViewPager()
            }
        })
    }

   private fun getBanner(){
       val map = HashMap<String,String>()
       // The banner request sends the type as the string "2" in its parameter map.
       map["type"] = "2"
       HttpHelper.getBanner(map,object :MyCallback<BannerBean>(){
           override fun onFail(msg: String) {
              toast(msg)
           }

           // The images are set before start, so the carousel begins with the full list returned
           // by the server.
           override fun onResponse(bean: BannerBean) {
               banner.setImages(bean.data)
               banner.start()
           }

       })
   }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun onClick(v: View?) {

    }
}
