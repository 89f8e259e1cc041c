package com.vellalin.recycle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.util.PreferenceUtils
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the app in Robolectric against the stand-in server, with a fresh server and no stored user. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer

    @Before
    fun startServer() {
        // Each test starts from a freshly reset server, so data written by one test never reaches
        // the next.
        server = BackendServer.start()
        server.reset()
        // commit() writes synchronously, so the cleared preferences are on disk before the first
        // activity reads them.
        PreferenceUtils.user.edit().clear().commit()
        PreferenceUtils.system.edit().clear().commit()
    }

    /** Idles the main looper until [done] holds: xUtils answers on its own threads. */
    fun waitFor(done: () -> Boolean) {
        // Ten seconds at most; the failure message carries the latest toast, which usually holds
        // the app's error.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Runs whatever the background threads have posted to the main thread so far.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${toast()}" }
            Thread.sleep(20)
        }
    }

    /** Signs a user in as the login screen does, through the server's own session. */
    fun signIn(phone: String = "13800000001") {
        // The token comes from the server's own session, so later requests carry one the server
        // accepts.
        val s = server.signIn(phone)
        UserInfo.instance.token = s["token"].asString
        UserInfo.instance.userId = s["id"].asString
        UserInfo.instance.phone = phone
        UserInfo.instance.nickname = phone
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Reads the text from the toast's msg_text view; null when no toast has been shown or it has
     * no such view.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.msg_text)?.text?.toString()

    /**
     * Each call takes one started intent off the queue; null once none are left.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String?) = findViewById<TextView>(id).setText(text)

    /**
     * Fails on an intent with no component, such as the dial intent.
     */
    fun Intent.cls() = component!!.className
}
