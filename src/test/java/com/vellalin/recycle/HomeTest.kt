/*
 * Checks MainActivity's tabs and home page, the price screen, the news lists, WebActivity,
 * ArticleActivity and the image loader against BackendServer's data. Most tests tap views, read
 * the started intent with nextStarted, then build that activity from the intent to check its title
 * and loaded URL. Private helpers find views by id, read row texts, count banner pages, and reach
 * MainActivity's own pager and tab bar by child position. Content arrives from server calls on
 * other threads, so it is read only after waitFor.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.flyco.tablayout.CommonTabLayout
import com.vellalin.recycle.activity.ArticleActivity
import com.vellalin.recycle.activity.GarbagePriceActivity
import com.vellalin.recycle.activity.LoginActivity
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.MessageActivity
import com.vellalin.recycle.activity.ReservationsActivity
import com.vellalin.recycle.activity.WebActivity
import com.vellalin.recycle.adapter.NewsAdapter
import com.vellalin.recycle.event.JumpEvent
import com.vellalin.recycle.fragment.MainFragment
import com.vellalin.recycle.fragment.MeFragment
import com.vellalin.recycle.fragment.NewsFragment
import com.vellalin.recycle.util.load
import com.vellalin.recycle.weight.CustomRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class HomeTest : AppTest() {
    private fun <T : View> View.v(id: Int): T = findViewById(id)
    private fun text(v: View, id: Int) = v.v<TextView>(id).text.toString()
    private fun list(v: View, id: Int = R.id.recyclerView) = v.v<RecyclerView>(id)
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Rows not laid out yet have no view holder and give null, so the result keeps one entry per
     * adapter item.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { i -> findViewHolderForAdapterPosition(i)?.let { text(it.itemView, id) } }
    /**
     * single() fails the test when the activity holds none or more than one fragment of that type.
     */
    private inline fun <reified F : Fragment> MainActivity.page() =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()
    /**
     * The banner keeps its ViewPager as child 0, and the count is 0 until that pager has an
     * adapter.
     */
    private fun bannerPages(v: View) = v.v<com.youth.banner.Banner>(R.id.banner).getChildAt(0).let { (it as ViewPager).adapter?.count ?: 0 }
    private fun web(intent: Intent) = start<WebActivity>(intent)
    // the activity's own pager and tab bar: the news page holds views with the same ids
    private val MainActivity.bar get() = findViewById<ViewGroup>(R.id.layoutContent).getChildAt(0) as ViewGroup
    /**
     * These child positions follow MainActivity's layout: child 0 of the bar is the pager and
     * child 1 is the tab bar.
     */
    private val MainActivity.pager get() = bar.getChildAt(0) as ViewPager
    private val MainActivity.tabs get() = bar.getChildAt(1) as CommonTabLayout
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tvTitle).text.toString()

    /**
     * The home page shows two banner pages, the weight tip and three news rows. The first row
     * opens WebActivity on its article id, titled 资讯, with a share icon.
     */
    @Test
    fun homeTabShowsBannerTipAndNewsAndOpensAnArticleToShare() {
        val main = start<MainActivity>()
        val home = main.page<MainFragment>()
        waitFor { bannerPages(home) == 2 && text(home, R.id.tvWeightTip).isNotEmpty() && list(home).adapter?.itemCount == 3 }
        assertEquals("注意：预约回收物品需满5.0公斤以上", text(home, R.id.tvWeightTip))
        assertEquals("垃圾分类新规下月起施行", list(home).texts(R.id.title)[0])
        assertEquals("政策", text(list(home).row(0), R.id.classification))
        list(home).row(0).performClick()
        val next = nextStarted()!!
        assertEquals(WebActivity::class.java.name, next.cls())
        val page = web(next)
        assertEquals("http://portal.example:8021/h5/view/index.html?id=101", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("资讯", title(page))
        val share = page.findViewById<ImageView>(R.id.ivTitleRight)
        assertEquals(R.mipmap.ic_share, shadowOf(share.drawable).createdFromResId)
        share.performClick() // the link goes to WeChat's SDK, which declines here: WeChat is not installed
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") })
        assertFalse(page.isFinishing)
    }

    /**
     * vGarbagePrice opens the price screen. The other three shortcuts open WebActivity on article
     * ids 2, 3 and 4, each titled with the shortcut's own label.
     */
    @Test
    fun homeShortcutsOpenPricesInfoPagesAndMoreNews() {
        val main = start<MainActivity>()
        val home = main.page<MainFragment>()
        home.v<View>(R.id.vGarbagePrice).performClick()
        assertEquals(GarbagePriceActivity::class.java.name, nextStarted()!!.cls())
        for ((id, n) in listOf(R.id.vGarbageRemoval to 2, R.id.vGarbageDisposal to 3, R.id.vGarbageInstructions to 4)) {
            home.v<View>(id).performClick()
            val page = web(nextStarted()!!)
            assertEquals(text(home, id), title(page))
            assertEquals("http://portal.example:8021/h5/view/article.html?id=$n", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        home.v<View>(R.id.vMoreNews).performClick()
        // vMoreNews moves the pager and the tab bar together to the news page, and the title
        // follows.
        assertEquals(1, main.pager.currentItem)
        assertEquals(1, main.tabs.currentTab)
        assertEquals("资讯", title(main))
    }

    /**
     * Without a user the shortcut opens login. Once signed in, it starts booking for result with
     * code 1, and only RESULT_OK moves the pager to orders.
     */
    @Test
    fun bookingFromHomeNeedsLoginAndShowsOrdersOnOk() {
        val main = start<MainActivity>()
        val home = main.page<MainFragment>()
        home.v<View>(R.id.vReservation).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.cls())
        signIn()
        home.v<View>(R.id.vReservation).performClick()
        val booking = shadowOf(main).nextStartedActivityForResult
        assertEquals(ReservationsActivity::class.java.name, booking.intent.cls())
        assertEquals(1, booking.requestCode)
        // A cancel leaves the pager on the home page.
        shadowOf(main).receiveResult(booking.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, main.pager.currentItem)
        home.v<View>(R.id.vReservation).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals(2, main.pager.currentItem)
        assertEquals(2, main.tabs.currentTab)
        assertEquals("订单", title(main))
    }

    /**
     * The first category starts selected, with its items on the right. Picking another moves the
     * mark and reloads the right list, where an item with no price shows 暂无定价.
     */
    @Test
    fun pricesShowTheSelectedCategorysItems() {
        val prices = start<GarbagePriceActivity>(GarbagePriceActivity.newIntent(application()))
        val root = prices.window.decorView
        val left = list(root, R.id.recyclerViewLeft)
        val right = list(root, R.id.recyclerViewRight)
        // Both lists fill from the server, so their counts are polled.
        waitFor { left.adapter!!.itemCount == 4 && right.adapter!!.itemCount == 2 }
        assertEquals("回收品价格", title(prices))
        assertEquals(listOf("废纸", "塑料", "金属", "旧衣物"), left.texts(R.id.tvName))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), (0..3).map { left.row(it).v<View>(R.id.ivSelected).visibility })
        assertEquals(listOf("纸箱", "书本报纸"), right.texts(R.id.tvName))
        assertEquals(listOf("¥ 1.00/kg", "¥ 0.80/kg"), right.texts(R.id.tvPrice))
        left.row(3).performClick()
        waitFor { right.texts(R.id.tvName) == listOf("衣服", "旧鞋") }
        assertEquals(listOf("¥ 0.40/kg", "暂无定价"), right.texts(R.id.tvPrice))
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), (0..3).map { left.row(it).v<View>(R.id.ivSelected).visibility })
        left.row(0).performClick()
        waitFor { right.texts(R.id.tvName)[0] == "纸箱" }
        // Only one category is marked at a time: picking row 0 again clears row 3.
        assertEquals(View.GONE, left.row(3).v<View>(R.id.ivSelected).visibility)
        prices.findViewById<View>(R.id.vReserve).performClick()
        assertEquals(ReservationsActivity::class.java.name, nextStarted()!!.cls())
    }

    /**
     * The news page has one tab and one list per article type. The longer list loads a second page
     * when scrolled to its end, and a row opens its article.
     */
    @Test
    fun newsTabShowsOnePagePerTypeLoadsMoreAndOpensArticles() {
        repeat(19) { server.addArticle("1", "资讯$it") } // 21 of type 1: a page of 20 and one more
        val main = start<MainActivity>()
        main.page<MainFragment>().v<View>(R.id.vMoreNews).performClick()
        val news = main.page<NewsFragment>()
        val tabs = news.v<CommonTabLayout>(R.id.mTabLayout)
        val pager = news.v<ViewPager>(R.id.mViewPager)
        waitFor { bannerPages(news) == 1 && tabs.tabCount == 2 }
        assertEquals(listOf("环保资讯", "回收知识"), (0..1).map { tabs.getTitleView(it).text.toString() })
        // The pager adds its pages after loading, so each call reads every page's RecyclerView,
        // held as its first child, afresh.
        val lists = { (0..1).map { pager.getChildAt(it) as ViewGroup }.map { it.getChildAt(0) as RecyclerView } }
        // The page order is not assumed: one list holds a full first page of 20 and the other
        // holds 2, so they are matched as a set.
        waitFor { pager.childCount == 2 && lists().map { it.adapter!!.itemCount }.toSet() == setOf(20, 2) }
        (tabs.getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.currentTab)
        assertEquals(setOf(listOf("垃圾分类新规下月起施行", "社区回收站开放时间调整"), listOf("纸箱回收前要压平", "塑料瓶要倒空再回收")),
            lists().map { it.texts(R.id.title).take(2) }.toSet())
        val first = lists().single { it.adapter!!.itemCount == 20 }
        first.scrollBy(0, 100000) // to the end: load more
        waitFor { first.adapter!!.itemCount == 21 }
        first.scrollBy(0, 100000) // the last page was short: no more
        assertFalse((first.parent as CustomRefreshLayout).isLoadingMore)
        // 21 distinct ids show that the second page was appended without repeating any first-page
        // item.
        assertEquals(21, (first.adapter as NewsAdapter).dataList.map { it.id }.distinct().size)
        val second = lists().single { it.texts(R.id.title)[0] == "纸箱回收前要压平" }
        second.row(1).performClick()
        val next = nextStarted()!!
        // The row's title travels as the title extra, while the page's own title stays 资讯.
        assertEquals("塑料瓶要倒空再回收", next.getStringExtra("title"))
        val page = web(next)
        assertEquals("http://news.example:8021/h5/view/index.html?id=202", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("资讯", title(page))
        assertEquals(R.mipmap.ic_share, shadowOf(page.findViewById<ImageView>(R.id.ivTitleRight).drawable).createdFromResId)
    }

    /**
     * About us has no share icon. Back steps through the WebView's history while it can go back,
     * and finishes the page once it cannot.
     */
    @Test
    fun aboutUsOpensTheWebPageAndBackWalksItsHistory() {
        val main = start<MainActivity>()
        main.page<MeFragment>().v<View>(R.id.vAboutUs).performClick()
        val page = web(nextStarted()!!)
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals("关于我们", title(page))
        assertEquals("http://app.example:8021/h5/view/article.html?id=5", shadowOf(webView).lastLoadedUrl)
        assertEquals(null, page.findViewById<ImageView>(R.id.ivTitleRight).drawable)
        shadowOf(webView).setCanGoBack(true) // a link was followed in the page
        page.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(page.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        // tvTitleLeft acts as back; with no history left it finishes the page.
        page.findViewById<View>(R.id.tvTitleLeft).performClick()
        assertTrue(page.isFinishing)
    }

    /**
     * An empty title hides the whole title bar, and data is handed to loadData instead of loading
     * a URL.
     */
    @Test
    fun htmlIsLoadedAsDataAndAnEmptyTitleHidesTheBar() {
        val page = web(WebActivity.newIntent(application(), "", data = "<p>服务协议</p>"))
        assertEquals("<p>服务协议</p>", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadData.data)
        assertEquals(View.GONE, page.findViewById<View>(R.id.titleBar).visibility)
    }

    /**
     * WebActivity and ArticleActivity both register a jsObj interface. Each method is invoked by
     * reflection, as page script would call it, and the main looper is then idled so that posted
     * work runs.
     */
    @Test
    fun jsBridgesDoWhatTheirFunctionsSay() {
        // Collects the name of every JumpEvent on the default EventBus. It is unregistered at the
        // end so later tests do not feed it.
        val events = object { val got = ArrayList<String>(); @Subscribe fun on(e: JumpEvent) { got += e.name } }
        EventBus.getDefault().register(events)
        for ((page, tel) in listOf(web(WebActivity.newIntent(application(), "页", "http://portal.example:8021/a.html")) to "tel:01234567890",
                start<ArticleActivity>(ArticleActivity.newIntent(application(), "文章", "http://portal.example:8021/b.html")) to "tel:05550000000")) {
            val webView = page.findViewById<WebView>(R.id.webView)
            val js = shadowOf(webView).getJavascriptInterface("jsObj")
            // isAccessible lets the call through even when the interface's class is not public.
            val call = { name: String -> js.javaClass.getMethod(name).apply { isAccessible = true }.invoke(js); shadowOf(android.os.Looper.getMainLooper()).idle() }
            call("call")
            // Each activity dials its own number.
            assertEquals(tel, nextStarted()!!.data.toString())
            call("jumpLogin")
            assertEquals(LoginActivity::class.java.name, nextStarted()!!.cls())
            // Between them, jumpShop and jumpMine post one shop event per page and leave the page
            // finishing.
            call("jumpShop")
            call("jumpMine")
            assertTrue(page.isFinishing)
        }
        assertEquals(listOf("shop", "shop"), events.got)
        EventBus.getDefault().unregister(events)
    }

    /**
     * Tab taps move the pager and swipes move the tabs. The title follows the page, and page 3
     * hides the title bar.
     */
    @Test
    fun tabsAndPagerStayInStepAndTheTitleFollows() {
        val main = start<MainActivity>()
        val tabViews = main.tabs.getChildAt(0) as LinearLayout
        tabViews.getChildAt(2).performClick()
        assertEquals(2, main.pager.currentItem)
        assertEquals("订单", title(main))
        tabViews.getChildAt(3).performClick()
        assertEquals(3, main.pager.currentItem)
        assertEquals(View.GONE, main.findViewById<View>(R.id.titleBar).visibility)
        main.pager.currentItem = 1 // a swipe
        assertEquals(1, main.tabs.currentTab)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.titleBar).visibility)
        assertEquals("资讯", title(main))
        main.pager.currentItem = 0
        assertEquals("首页", title(main))
    }

    /**
     * The message icon needs login, as booking does. A back outside the two-second window only
     * shows the exit toast again, and a second back within it finishes.
     */
    @Test
    fun messageIconNeedsLoginAndBackTwiceWithinTwoSecondsExits() {
        val main = start<MainActivity>()
        main.findViewById<View>(R.id.ivMsg).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.cls())
        signIn()
        main.findViewById<View>(R.id.ivMsg).performClick()
        assertEquals(MessageActivity::class.java.name, nextStarted()!!.cls())
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_app), toast())
        // Real sleeps are used because the window is read from a clock that moves with real time,
        // not with the idled looper.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        Thread.sleep(1000)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /**
     * A failed load clears tag_image so the same URL can be loaded again once the server is up. A
     * later load of null with a placeholder must win over a URL load that finishes after it.
     */
    @Test
    fun aPictureRetriesAFailedUrlAndGivesWayToALocalOne() {
        fun view() = ImageView(application()).apply { layoutParams = ViewGroup.LayoutParams(64, 64) }
        val url = BackendServer.HOST + "/files/news-1.png?retry" // a URL no earlier test has cached
        val first = view()
        server.stop() // no network
        first.load(url)
        waitFor { first.getTag(R.id.tag_image) == null }
        BackendServer.start()
        first.load(url)
        waitFor { first.drawable != null }

        // a row rebound to an item with no URL while its URL still loads
        val row = view()
        val other = view()
        row.load(BackendServer.HOST + "/files/news-2.png?rebound")
        row.load(null, R.mipmap.ic_launcher_round)
        // A second view loads the same URL, so waiting on it shows when that download has
        // finished.
        other.load(BackendServer.HOST + "/files/news-2.png?rebound")
        waitFor { other.drawable != null }
        // One more idle lets any late result reach the rebound view; its drawable must still be
        // the placeholder.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(row.drawable).createdFromResId)
    }

    /**
     * Robolectric's application, used as the context for intents and views.
     */
    private fun application() = org.robolectric.RuntimeEnvironment.getApplication()
}
