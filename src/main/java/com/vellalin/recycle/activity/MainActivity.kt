/*
 * Hosts four top-level fragments in a ViewPager driven by a tab strip, with a shared title bar
 * above them. Tapping a tab moves the pager and sets the status-bar style, the bar's visibility
 * and the title. A swipe is turned back into a click on the matching tab view, so both paths go
 * through the same tab handler. While registered with EventBus, from onResume until onStop, it
 * records a logout flag. It can compare a server version with a fixed local one, and it exits only
 * on a second back press within two seconds.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.vellalin.recycle.R
import com.vellalin.recycle.adapter.PagerAdapter
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.TabLayoutBean
import com.vellalin.recycle.event.JumpEvent
import com.vellalin.recycle.event.LogoutEvent
import com.vellalin.recycle.fragment.MainFragment
import com.vellalin.recycle.fragment.MeFragment
import com.vellalin.recycle.fragment.NewsFragment
import com.vellalin.recycle.fragment.OrderFragment
import com.vellalin.recycle.listener.LocationView
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.VersionUtils
import com.vellalin.recycle.util.isLogin
import com.vellalin.recycle.util.toast

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import qiu.niorgai.StatusBarCompat

class MainActivity : BaseActivity() {

    /**
     * Holds the time of the last back press that showed the exit toast. Zero means none has
     * happened yet.
     */
    private var exitTime: Long = 0//退出时间
    /**
     * Set by a LogoutEvent and cleared on the next onResume.
     */
    private var logout = false//是否是登出登录过来的
    private var oldTab = 0
    private var currentTag = "首页"
    private var transitionTag = ""

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun getCustomTheme(): Int {
        // 设置主题
        return R.style.MainTheme
    }

    override fun getBarLayout(): Int {
        return R.layout.layout_title_bar_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The content draws under a translucent status bar, and the light status-bar style matches
        // the visible title bar of the first tab.
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        tvTitle.text = "首页"
        // The message icon opens MessageActivity only when isLogin reports a logged-in user.
        findViewById<ImageView>(R.id.ivMsg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isLogin(this@MainActivity)) {
                    startActivity(MessageActivity.newIntent(this@MainActivity))
                }
            }
        })

        // The tab order must match the order of the fragments list, because onTabSelect and
        // changeTab work by position alone.
        val tabs = ArrayList<CustomTabEntity>()
        tabs.add(TabLayoutBean("首页", R.mipmap.tab_home_selected_true, R.mipmap.tab_home_selected_false))
        tabs.add(TabLayoutBean("资讯", R.mipmap.tab_news_selected_true, R.mipmap.tab_news_selected_false))
        tabs.add(TabLayoutBean("订单", R.mipmap.tab_order_selected_true, R.mipmap.tab_order_selected_false))
        tabs.add(TabLayoutBean("我的", R.mipmap.tab_mine_selected_true, R.mipmap.tab_mine_selected_false))
        this.mTabLayout.setTabData(tabs)

        val fragments = ArrayList<BaseFragment>()
        fragments.add(MainFragment())
        fragments.add(NewsFragment())
        fragments.add(OrderFragment())
        fragments.add(MeFragment())
        mViewPager.adapter =
            PagerAdapter(supportFragmentManager, fragments)
        // A limit of 4 with only 4 pages keeps every fragment alive, so none of them is destroyed
        // and rebuilt when the user switches pages.
        mViewPager.offscreenPageLimit = 4
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
                // Position 3, the MeFragment page, hides the shared title bar and drops the light
                // status-bar style. Every other position restores both.
                if (position == 3) {
                    StatusBarCompat.cancelLightStatusBar(this@MainActivity)
                    titleBar?.visibility = View.GONE
                } else {
                    StatusBarCompat.changeToLightStatusBar(this@MainActivity)
                    titleBar?.visibility = View.VISIBLE
                }
                // Position 3 leaves tvTitle unchanged, since the bar is hidden on that page.
                when(position) {
                    0 -> tvTitle.text = "首页"
                    1 -> tvTitle.text = "资讯"
                    2 -> tvTitle.text = "订单"
                }
            }

        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab strip, title and bar in step when pages are swiped instead of tapped;
            // a click on the tab already selected does nothing.
            override fun onPageSelected(position: Int) {
                changeTab(position)
            }

        })
    }

    /**
     * Assumes that the tab layout's first child is the LinearLayout of tab views in data order.
     * Clicking a tab view runs the library's selection, which calls onTabSelect. That call sets
     * currentItem to the page already showing, so the pager does not fire a new selection.
     */
    fun changeTab(index: Int) {
        val tabStrip = mTabLayout.getChildAt(0) as LinearLayout
        tabStrip.getChildAt(index).performClick()
    }

    /**
     * This subscription is not sticky, so events posted after onStop has unregistered the activity
     * are never seen. A LogoutEvent only sets the flag, which onResume then clears.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event is LogoutEvent) {
            logout = true
            return
        }
        if (event is JumpEvent) {
        }
    }

    private val locationView = object : LocationView {

        override fun onLocationSuccess(lat: Double, lng: Double, city: String) {

        }
    }

    override fun onResume() {
        super.onResume()
        if (logout) {
            // 登出过来的操作
            logout = false
        }

        // The guard is needed because onResume follows every onStart, and EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop instead of onPause keeps events arriving while the activity is
        // partly covered.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requests the server version and shows an update dialog with app_path when app_version is
     * newer than the fixed local version. If the request fails, a toast shows the server's
     * message.
     */
    private fun getVersion() {
        HttpHelper.version(object : StringCallback() {
            override fun onResponse(json: JSONObject, msg: String) {
                val newVersion = json.optString("app_version")
                val curVersion = "0.9.5"
                // Compared part by part as numbers; a non-numeric part throws NumberFormatException.
                if (VersionUtils.isNewer(newVersion, curVersion)) {
                    VersionUtils.showUpdateDialog(
                        this@MainActivity,
                        newVersion,
                        "有新版本",
                        json.optString("app_path")
                    )
                }
            }

            override fun onFail(code: Int, msg: String) {
                toast(this@MainActivity, msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 returning OK switches to the order tab; the page change selects its tab.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            mViewPager.currentItem = 2
        }

        if (requestCode == Constants.REQ_CODE_LOGIN) {
            val token = UserInfo.instance.token
            if (token.isEmpty()) {

            } else {

            }
        }
    }

    override fun onBackPressed() {
        // The first press, or any press more than 2000 ms after the last recorded one, shows the
        // toast and records the time. A press within that window falls through to the default back
        // behaviour. For example, presses at 10000 and 11500 ms exit, while presses at 10000 and
        // 12500 ms only show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toast(this, getString(R.string.exit_app))
            //时间戳，用于赋值给exitTime
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
