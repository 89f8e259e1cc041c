/*
 * Tests the first start: the splash screen shows a dialog tagged "protocols". Accepting it sets
 * UserInfo's protocol flag and starts MainActivity, whose four tab titles are then checked.
 * Declining it finishes the splash screen and leaves the flag false.
 */
package com.vellalin.recycle

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.flyco.tablayout.CommonTabLayout
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.SplashActivity
import com.vellalin.recycle.model.UserInfo
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {
    /**
     * The cast throws if no fragment with this tag was added, so a test fails at once when the
     * dialog is not shown.
     */
    private fun protocolDialog(splash: SplashActivity) =
        splash.supportFragmentManager.findFragmentByTag("protocols") as DialogFragment

    @Test
    fun firstRunAcceptsTheProtocolAndOpensTheFourTabs() {
        val splash = start<SplashActivity>()
        protocolDialog(splash).requireView().findViewById<android.view.View>(R.id.tvOk).performClick()
        assertTrue(UserInfo.instance.protocol)
        val next = nextStarted()!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // the activity's own tab bar, beside the pager: the news page holds another mTabLayout
        val root = main.mViewPager.parent as ViewGroup
        // single() fails when the pager's parent holds no CommonTabLayout or more than one of them
        // as a direct child.
        val tabs = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<CommonTabLayout>().single()
        assertEquals(listOf("首页", "资讯", "订单", "我的"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
    }

    @Test
    fun decliningTheProtocolClosesTheApp() {
        val splash = start<SplashActivity>()
        protocolDialog(splash).requireView().findViewById<android.view.View>(R.id.vCancel).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(false, UserInfo.instance.protocol)
    }
}
