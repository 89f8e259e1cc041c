/*
 * Robolectric tests that drive the account screens through their views against the test backend in
 * server: password and WeChat login, registration, password reset and change, profile editing and
 * logout, and real-name submission. Activities are built with open, which records each controller
 * so the @After hook can pause and stop them. started reads the next started intent, which the
 * test then opens itself. Shared process state such as UserInfo.instance and sticky EventBus
 * events carries results between screens, and the assertions check both that state and the
 * accounts stored on the server.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.vellalin.recycle.activity.*
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.event.WXEvent
import com.vellalin.recycle.fragment.MeFragment
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.wxapi.WXEntryActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.xutils.HttpManager
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class AccountTest : AppTest() {
    /**
     * Accounts created by server.signIn have the password 123456, which the login test and the
     * last assertion of the password-change test rely on.
     */
    private val phone = "13800000001"
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    // paused, so a screen left open here takes no later test's sticky WXEvent
    @After
    fun pauseAll() = opened.forEach { runCatching { it.pause().stop() } }

    /**
     * setup() takes the activity through create, start and resume, so it is on screen before the
     * test touches it.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null) =
        Robolectric.buildActivity(T::class.java, intent).also { opened += it }.setup()

    /**
     * performClick returns false when the view has no click listener, so a tap that does nothing
     * fails the test instead of passing silently.
     */
    private fun Activity.tap(id: Int) = assertTrue("no listener", findViewById<View>(id).performClick())

    /**
     * The matching intent is kept from inside the condition because each nextStarted call takes an
     * intent off the queue, as the draining loop in the profile test shows.
     */
    private fun started(): Intent {
        var next: Intent? = null
        waitFor { nextStarted().also { next = it } != null }
        return next!!
    }

    /** Asks the server for an SMS code from the screen and types it in. */
    private fun code(a: Activity, tel: String) {
        a.type(R.id.etPhone, tel)
        a.tap(R.id.tvGetCode)
        // The code is read only after the sent toast, which shows the screen's request has reached
        // the server.
        waitFor { toast() == "验证码已发送" }
        a.type(R.id.etCode, server.smsCode(tel))
    }

    private fun passwords(a: Activity, pwd: String) {
        a.type(R.id.etPwd1, pwd)
        a.type(R.id.etPwd2, pwd)
    }

    /** Picks a real PNG through the screen's picker, answered as PictureSelector answers (request 188). */
    private fun pick(a: Activity, id: Int, name: String): File {
        Thread.sleep(800) // PictureSelector ignores a tap within 800 ms (wall clock) of the last
        a.tap(id)
        val picker = nextStarted()!!
        // A real 4×4 PNG is written so the screen gets a readable image file.
        val f = File(app.cacheDir, name).also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = f.path })))
        // The screen records the picked path in the view's tag_image tag once it has handled the
        // result.
        waitFor { a.findViewById<View>(id).getTag(R.id.tag_image) == f.path }
        return f
    }

    @Test
    fun logInStoresTheUserAndReturnsToTheTabs() {
        // signIn returns the created account, and its id must end up as UserInfo.userId.
        val id = server.signIn(phone)["id"].asString
        val login = open<LoginActivity>().get()
        login.type(R.id.etPhone, phone)
        login.type(R.id.etPwd, "123456")
        login.tap(R.id.vLogin)
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, started().cls())
        assertEquals("登录成功", toast())
        with(UserInfo.instance) {
            assertTrue(token.isNotEmpty())
            assertEquals(listOf(id, phone, phone), listOf(userId, nickname, this.phone))
        }
    }

    @Test
    fun logInChecksThePhoneAndPasswordAndShowsTheRefusal() {
        server.signIn(phone)
        val login = open<LoginActivity>().get()
        // The checks run in order: an empty phone is refused first, then a missing password. Only
        // after that is the server asked, and its refusal keeps the screen open and the token
        // empty.
        login.tap(R.id.vLogin)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.etPhone, phone)
        login.tap(R.id.vLogin)
        assertEquals("请输入密码", toast())
        login.type(R.id.etPwd, "654321")
        login.tap(R.id.vLogin)
        waitFor { toast() == "密码错误" }
        assertFalse(login.isFinishing)
        assertEquals("", UserInfo.instance.token)
    }

    @Test
    fun weChatLoginBindsAPhoneOnceThenSignsStraightIn() {
        val c = open<LoginActivity>()
        c.get().tap(R.id.vWxLogin) // WeChat is not installed here: it answers through WXEntryActivity below
        UserInfo.instance.nickname = "微信用户" // WeChat's profile, kept by WXEntryActivity
        UserInfo.instance.faceUrl = "http://wx.example/h.png"
        // LoginActivity takes the sticky WXEvent when it resumes, so the event is posted between
        // pause and resume, as happens when the user comes back from WeChat.
        c.pause()
        EventBus.getDefault().postSticky(WXEvent("oWx1", "AT1"))
        c.resume()
        // An openid with no account yet leads to RegisterActivity, which gets the openid and
        // access token as extras so a phone can be bound.
        val bind = started()
        assertEquals(RegisterActivity::class.java.name, bind.cls())
        assertEquals(listOf("oWx1", "AT1"), listOf(bind.getStringExtra("openid"), bind.getStringExtra("accessToken")))
        val reg = open<RegisterActivity>(bind).get()
        code(reg, phone)
        passwords(reg, "abc123")
        reg.findViewById<CheckBox>(R.id.agree).isChecked = true
        reg.tap(R.id.vRegister)
        assertEquals(MainActivity::class.java.name, started().cls())
        val u = server.user(phone)
        // Registration stores the openid on the account and uses the WeChat nickname kept in
        // UserInfo as memberName.
        assertEquals(listOf("oWx1", "微信用户"), listOf(u["openid"].asString, u["memberName"].asString))
        assertEquals(u["id"].asString, UserInfo.instance.userId)
        assertTrue(UserInfo.instance.token.isNotEmpty())

        // In the second round the user is cleared, and the same openid signs straight in and
        // finishes the login screen, restoring phone, nickname and avatar.
        UserInfo.instance.clear()
        c.pause()
        EventBus.getDefault().postSticky(WXEvent("oWx1", "AT2"))
        c.resume()
        waitFor { c.get().isFinishing }
        assertEquals(MainActivity::class.java.name, started().cls())
        with(UserInfo.instance) { assertEquals(listOf(phone, "微信用户", "http://wx.example/h.png"), listOf(this.phone, nickname, faceUrl)) }
    }

    @Test
    fun weChatEntryTradesTheCodeAndPostsTheOpenid() {
        val urls = mutableListOf<String>()
        val replies = ArrayDeque(listOf("""{"access_token":"AT9","expires_in":7200,"openid":"oWx9"}""",
            """{"openid":"oWx9","nickname":"微信用户","headimgurl":"http://wx.example/h.png"}"""))
        // The real manager is kept so the finally block can put it back, leaving later tests on
        // the normal HTTP path.
        val real = x.http()
        try {
            // WeChat's OAuth servers are not rebuilt: record each request and answer as they do
            x.Ext.setHttpManager(object : HttpManager by real {
                // Routing GET through post records and answers both kinds of request the same way.
                override fun <T> get(p: RequestParams, cb: Callback.CommonCallback<T>) = post(p, cb)
                override fun <T> post(p: RequestParams, cb: Callback.CommonCallback<T>): Callback.Cancelable {
                    urls += p.uri
                    // Each request is answered at once, on the calling thread, with the next
                    // canned reply in order: first the token reply, then the profile. The cast
                    // assumes the caller expects a String result.
                    @Suppress("UNCHECKED_CAST")
                    (cb as Callback.CommonCallback<String>).onSuccess(replies.removeFirst())
                    return object : Callback.Cancelable {
                        override fun cancel() {}
                        override fun isCancelled() = false
                    }
                }
            })
            // the WeChat app's answer to Utils.wxLogin, sent through the SDK's own channel
            val resp = SendAuth.Resp().apply { code = "CODE7"; state = "ilf"; transaction = "login" }
            val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
            // Delivers the response to this app's package, which must start WXEntryActivity.
            MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = extras })
            val entry = open<WXEntryActivity>(nextStarted()!!.also { assertEquals(WXEntryActivity::class.java.name, it.cls()) })
            // The entry activity finishes during onCreate.
            assertTrue(entry.get().isFinishing)
        } finally {
            x.Ext.setHttpManager(real)
        }
        // The second URL carries the token and openid taken from the first reply, which shows the
        // two requests are chained.
        assertEquals(listOf("https://api.weixin.qq.com/sns/oauth2/access_token?appid=${Constants.WX_APPID}&secret=${Constants.WX_SECRET}" +
                "&code=CODE7&grant_type=authorization_code", "https://api.weixin.qq.com/sns/userinfo?access_token=AT9&openid=oWx9"), urls)
        // removeStickyEvent both returns the event and clears it, so it cannot reach a
        // LoginActivity in a later test.
        val event = EventBus.getDefault().removeStickyEvent(WXEvent::class.java)!!
        assertEquals(listOf("oWx9", "AT9"), listOf(event.openid, event.accessToken))
        assertEquals(listOf("微信用户", "http://wx.example/h.png"), listOf(UserInfo.instance.nickname, UserInfo.instance.faceUrl))
    }

    @Test
    fun registerFromLoginCountsTheCodeDownAndReturnsToLogin() {
        open<LoginActivity>().get().tap(R.id.tvTitleRight)
        val reg = open<RegisterActivity>(started().also { assertEquals(RegisterActivity::class.java.name, it.cls()) }).get()
        reg.tap(R.id.vProtocol)
        assertEquals(WebActivity::class.java.name, started().cls())
        code(reg, phone)
        val get = reg.findViewById<TextView>(R.id.tvGetCode)
        // Once a code is sent, the button stops taking clicks and counts down from 60 seconds. One
        // second later it reads 59s, and after 60 more it shows its first text again and is
        // clickable.
        assertFalse(get.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", get.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("发送验证码", get.text.toString())
        assertTrue(get.isClickable)
        passwords(reg, "abc123")
        reg.findViewById<CheckBox>(R.id.agree).isChecked = true
        reg.tap(R.id.vRegister)
        waitFor { reg.isFinishing }
        assertEquals("注册成功", toast())
        assertEquals("abc123", server.user(phone)["memberPassword"].asString)
        // Registering from the login screen does not sign in, so the token stays empty.
        assertEquals("", UserInfo.instance.token)
    }

    @Test
    fun registerChecksItsFieldsInOrderAndShowsTheRefusal() {
        val reg = open<RegisterActivity>(RegisterActivity.newIntent(app)).get()
        // A 7-digit number is refused by both the get-code and register buttons before any other
        // field is checked.
        reg.type(R.id.etPhone, "1380000")
        for (id in listOf(R.id.tvGetCode, R.id.vRegister)) {
            reg.tap(id)
            assertEquals("请输入正确的手机号", toast())
        }
        reg.type(R.id.etPhone, phone)
        reg.tap(R.id.vRegister)
        assertEquals("请输入验证码", toast())
        // The remaining checks are the code, matching passwords (etPwd2 is still empty here) and
        // then the agreement box. The made-up code 000000 passes all of them and is refused only
        // by the server.
        reg.type(R.id.etCode, "000000")
        reg.type(R.id.etPwd1, "abc123")
        reg.tap(R.id.vRegister)
        assertEquals("两次输入的密码不一样", toast())
        reg.type(R.id.etPwd2, "abc123")
        reg.tap(R.id.vRegister)
        assertEquals("请勾选协议后再注册", toast())
        reg.findViewById<CheckBox>(R.id.agree).isChecked = true
        reg.tap(R.id.vRegister)
        waitFor { toast() == "验证码错误" }
        assertFalse(reg.isFinishing)
    }

    @Test
    fun forgotPasswordFromLoginSetsANewOne() {
        server.signIn(phone)
        open<LoginActivity>().get().tap(R.id.vForgetPwd)
        val next = started()
        // The type extra "2" opens ModifyPwdActivity in forgotten-password mode, which the title
        // reflects.
        assertEquals("2", next.getStringExtra("type"))
        val pwd = open<ModifyPwdActivity>(next).get()
        assertEquals("忘记密码", pwd.text(R.id.tvTitle))
        code(pwd, phone)
        passwords(pwd, "newpw1")
        pwd.tap(R.id.vOk)
        waitFor { pwd.isFinishing }
        assertEquals("密码修改成功", toast())
        assertEquals("newpw1", server.user(phone)["memberPassword"].asString)
    }

    @Test
    fun changePasswordFromTheProfileChecksItsFieldsAndTheAccountsPhone() {
        signIn(phone)
        open<MyInfoActivity>(MyInfoActivity.newIntent(app)).get().tap(R.id.tvModifyPwd)
        val pwd = open<ModifyPwdActivity>(started()).get()
        assertEquals("修改密码", pwd.text(R.id.tvTitle))
        pwd.tap(R.id.vOk)
        assertEquals("请输入手机号", toast())
        // Each triple fills one more field and expects the next refusal. The third sets a second
        // password that differs, and the fourth makes it match so only the code is missing.
        for ((id, value, refusal) in listOf(Triple(R.id.etPhone, phone, "请输入新密码"), Triple(R.id.etPwd1, "newpw1", "请再次输入新密码"),
                Triple(R.id.etPwd2, "newpw2", "两次密码输入不一样！"), Triple(R.id.etPwd2, "newpw1", "请输入验证码"))) {
            pwd.type(id, value)
            pwd.tap(R.id.vOk)
            assertEquals(refusal, toast())
        }
        val other = "13800000009"
        // A second account whose valid SMS code is still refused, because its phone is not the
        // signed-in account's.
        server.signIn(other)
        code(pwd, other)
        pwd.tap(R.id.vOk)
        waitFor { toast() == "手机号与当前账号不符" }
        assertFalse(pwd.isFinishing)
        code(pwd, phone)
        pwd.tap(R.id.vOk)
        waitFor { pwd.isFinishing }
        // Only the signed-in account's password changes; the other keeps the one server.signIn
        // gave it.
        assertEquals(listOf("newpw1", "123456"), listOf(phone, other).map { server.user(it)["memberPassword"].asString })
    }

    @Test
    fun profileChangesAvatarAndNicknameThenLogsOut() {
        signIn(phone)
        val mainC = open<MainActivity>()
        val main = mainC.get()
        main.changeTab(3)
        val me = main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single().requireView()
        // Drops every intent started so far, so started() below returns the one the avatar tap
        // starts.
        while (nextStarted() != null) Unit
        assertTrue(me.findViewById<View>(R.id.avatar).performClick())
        val info = open<MyInfoActivity>(started().also { assertEquals(MyInfoActivity::class.java.name, it.cls()) }).get()
        assertEquals(listOf(phone, phone), listOf(info.text(R.id.tvNickname), info.text(R.id.tvPhone)))

        pick(info, R.id.ivAvatar, "face.png")
        waitFor { toast() == "修改成功" }
        val face = UserInfo.instance.faceUrl
        // The uploaded avatar is served from the backend's files path and stored as the account's
        // memberPicture.
        assertTrue(face.startsWith("${backend.BackendServer.HOST}/files/"))
        assertEquals(face, server.user(phone)["memberPicture"].asString)

        info.tap(R.id.tvNickname)
        val nickIntent = started()
        val nick = open<ModifyNicknameActivity>(nickIntent).get()
        nick.type(R.id.etNickname, "新昵称")
        nick.tap(R.id.vModify)
        waitFor { nick.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(nick).resultCode)
        // The nickname screen's result is handed to MyInfoActivity by hand, keyed by the intent
        // that started it, and then the profile shows the new name.
        shadowOf(info).receiveResult(nickIntent, Activity.RESULT_OK, null)
        assertEquals("新昵称", info.text(R.id.tvNickname))
        assertEquals("新昵称", server.user(phone)["memberName"].asString)

        info.tap(R.id.vProtocol)
        assertEquals(WebActivity::class.java.name, started().cls())

        info.tap(R.id.vLogout)
        // Logout finishes the profile, clears the user id and opens LoginActivity; backing out of
        // login goes to MainActivity.
        assertTrue(info.isFinishing)
        assertEquals("", UserInfo.instance.userId)
        val login = open<LoginActivity>(started().also { assertEquals(LoginActivity::class.java.name, it.cls()) }).get()
        login.onBackPressed()
        assertEquals(MainActivity::class.java.name, started().cls())
        // Pausing and resuming MainActivity makes the me tab reload and show the signed-out text.
        mainC.pause().resume()
        assertEquals("请先登录", me.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun realNameUploadsBothSidesOfTheCardAndSubmits() {
        signIn(phone)
        val rn = open<RealNameActivity>(RealNameActivity.newIntent(app)).get()
        assertEquals("实名认证", rn.text(R.id.tvTitle))
        // Each side goes through pick, which also waits out the picker's 800 ms tap guard between
        // the two picks.
        pick(rn, R.id.ivCardPositive, "front.png")
        pick(rn, R.id.ivCardNegative, "back.png")
        rn.type(R.id.etName, "张三")
        rn.type(R.id.etCardNum, "11010119900101123X")
        rn.tap(R.id.vCommit)
        waitFor { rn.isFinishing }
        assertEquals("提交成功", toast())
        val u = server.user(phone)
        assertEquals(listOf("张三", "11010119900101123X"), listOf(u["real_name"].asString, u["real_ID_num"].asString))
        val front = u["real_positive_image"].asString
        // Both card sides are uploaded, each to its own file.
        assertTrue(front.startsWith("${backend.BackendServer.HOST}/files/") && front != u["real_back_image"].asString)
    }
}
