/*
 * Drives the app from a cold start. SplashActivity's protocol dialog is accepted, and the
 * MainActivity it launches is built from the intent it started. Each of the three screens is then
 * drawn into a PNG under target/screens. save draws whatever the view holds at the moment it is
 * called, so each capture must come after that screen has been laid out and loaded. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.vellalin.recycle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.DialogFragment
import com.vellalin.recycle.activity.MainActivity
import com.vellalin.recycle.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app as a phone would, through the protocol dialog to
 * the main screen, against the stand-in server, and saves each screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    private fun save(view: View, name: String) {
        // Bitmap.createBitmap throws when the width or height is 0, so the view must already have
        // been measured and laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screens/$name.png")
    }

    @Test
    fun launch() {
        val splash = start<SplashActivity>()
        val dialog = splash.supportFragmentManager.findFragmentByTag("protocols") as DialogFragment
        save(splash.window.decorView, "1-splash")
        save(dialog.dialog!!.window!!.decorView, "2-protocol")
        dialog.requireView().findViewById<View>(R.id.tvOk).performClick()
        // Tapping tvOk started MainActivity. Building it from that started intent runs the same
        // launch the dialog asked for.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
        waitFor { main.findViewById<View>(R.id.recyclerView) != null }
        // A wall-clock pause and then one more waitFor pass give asynchronous loading time to land
        // before the main screen is captured.
        Thread.sleep(1000)
        waitFor { true }
        save(main.window.decorView, "3-main")
    }
}
