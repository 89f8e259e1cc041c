/*
 * Exercises the side screens reached from the 我的 tab against the backend server: messages,
 * feedback, settings and the version check, daily sign-in, and the invite card. Tests that need a
 * token sign in first. They drive the screens with clicks and typing, and hand back the results of
 * started activities by hand. Each test checks what the screen shows and also what the server
 * stored, read through server helpers or through api, which posts JSON the way the app does.
 * server.reset() drops the session partway through a test to reach the failure paths, so it is
 * called only after the screen has loaded.
 */
package com.vellalin.recycle

import android.app.Activity
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.vellalin.recycle.activity.*
import com.vellalin.recycle.adapter.SignDayAdapter
import com.vellalin.recycle.fragment.MeFragment
import com.vellalin.recycle.model.UserInfo
import com.vellalin.recycle.weight.DownLoadDialog
import com.vellalin.recycle.weight.UploadPhotoRecycleView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Calendar

/** 我的 side screens: messages, feedback, settings and version, daily sign-in, invite card. */
class MineTest : AppTest() {
    /**
     * Resolved on every read, so it always gives the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A typed findViewById, so each call site names the view type once.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** A call to the server as the app makes it, with the signed-in user's token. */
    private fun api(path: String, body: String = ""): JsonObject {
        // Each path is appended to the app's API prefix on the server's host.
        val c = URL(BackendServer.HOST + "/renren-admin/app" + path).openConnection() as HttpURLConnection
        // doOutput makes HttpURLConnection send a POST, even when the body is empty.
        c.doOutput = true
        c.setRequestProperty("token", UserInfo.instance.token)
        c.outputStream.use { it.write(body.toByteArray()) }
        // getInputStream throws on an HTTP error status, so a failing call stops the test here
        // instead of being parsed.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Saves an address and reads its id back from the first entry of the address list. Then it
     * books one paper pickup at that address and returns the new order's id as the server records
     * it for the phone. signIn must come first, because every call carries the token.
     */
    private fun placeOrder(): String {
        api("/personnel/addressAddANDupdate", """{"addressee":"张三","tel":"13800000001","address":"人民路1号","isDefault":1}""")
        val address = api("/personnel/address/list")["datalist"].asJsonArray[0].asJsonObject["id"].asString
        api("/order/addOrder", """{"memberAddressId":"$address","appointmentDay":"2030-01-01","appointmentTime":"09:00-11:00","recoveryGoodsDTO":[{"recoveryType":"废纸","typecId":"11","goodsName":"纸箱","weight":"6","recoveryPictureDTOS":[]}]}""")
        return server.lastOrder("13800000001")
    }

    /**
     * The server's view of the messages, each carrying its read status.
     */
    private fun messages() = api("/order/order/message")["data"].asJsonArray.map { it.asJsonObject }

    /**
     * Fakes a downward drag on v: down at y 10, moves to 200 and then 400, and up at 400, all
     * stamped with one time. The parent therefore sees a 390-pixel pull.
     */
    private fun pull(v: View) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    @Test
    fun messagesShowOrderEventsAndATapReadsAndExpandsThem() {
        signIn()
        val order = placeOrder()
        // Tapping ivMsg starts MessageActivity, which is then built from the started intent.
        val main = start<MainActivity>()
        main.v<View>(R.id.ivMsg).performClick()
        val screen = start<MessageActivity>(nextStarted())
        assertEquals("消息", screen.text(R.id.tvTitle))
        val list = screen.v<RecyclerView>(R.id.recyclerView)
        // Placing the order produced exactly one message.
        waitFor { list.childCount == 1 }
        fun row(i: Int) = list.getChildAt(i)
        assertTrue(row(0).findViewById<TextView>(R.id.tvContent).text.endsWith("已提交，等待平台审核"))
        // An unread message shows its dot and keeps its text folded.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.dot).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.tvContent).visibility)
        row(0).performClick()
        // The tap marks the message read on the server and unfolds it, so the dot goes away and
        // the server's status becomes 1.
        waitFor { row(0).findViewById<View>(R.id.tvContent).visibility == View.VISIBLE }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.dot).visibility)
        assertEquals(1, messages()[0]["status"].asInt)
        row(0).performClick() // a read one folds without asking the server
        waitFor { row(0).findViewById<View>(R.id.tvContent).visibility == View.GONE }
        // Dispatching the order adds a second message. The list picks it up through the
        // pull-to-refresh below.
        server.dispatch(order, "李师傅", "13900000000", "30.27", "120.15")
        pull(list.parent as View) // the <fragment> tag's id (none) replaces refreshLayout's
        waitFor { list.childCount == 2 }
        // The newer dispatch message is listed first.
        assertTrue(row(0).findViewById<TextView>(R.id.tvContent).text.contains("已派单"))
    }

    @Test
    fun aMessageTheServerFailsToMarkStaysUnread() {
        signIn()
        placeOrder()
        val screen = start<MessageActivity>(MessageActivity.newIntent(app))
        val list = screen.v<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 1 }
        server.reset() // the session is gone
        // Without a valid token the mark-read call fails. The row must then keep its dot and stay
        // folded.
        list.getChildAt(0).performClick()
        waitFor { toast() == "token失效" }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.dot).visibility)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.tvContent).visibility)
    }

    /**
     * A LocalMedia backed by a real three-byte file in the cache dir, so the upload code has bytes
     * to send.
     */
    private fun photo(name: String) = LocalMedia().apply {
        path = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
    }

    @Test
    fun feedbackUploadsPhotosAndIsStored() {
        signIn()
        val main = start<MainActivity>()
        // Opens feedback from the single MeFragment attached to MainActivity.
        main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single().requireView().findViewById<View>(R.id.vFeedback).performClick()
        val screen = start<FeedbackActivity>(nextStarted())
        val grid = screen.v<UploadPhotoRecycleView>(R.id.recyclerView)
        // Sending with empty text is refused with a toast.
        screen.v<View>(R.id.tvTitleRight).performClick()
        assertEquals("请输入您的意见或建议", toast())
        screen.v<TextView>(R.id.etContent).text = "希望增加晚间时段"
        // Opens the picker from the last grid cell, the add cell, and delivers the given files as
        // the picker's result.
        fun pick(vararg names: String) {
            // the picker ignores an open within 800 ms (Robolectric's clock) of its static last one
            DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
            // Advancing the main looper's clock by one second moves past that window from the
            // zeroed time, so every pick opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.ivPhoto).performClick()
            val picker = nextStarted()!!
            // The picker's limit is whatever is left of three photos: 3 with none picked, 1 after
            // two have been picked.
            assertEquals(3 - grid.photoCount, PictureSelectionConfig.getInstance().maxSelectNum)
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(names.map { photo(it) }))
        }
        pick("a.png", "b.png")
        // Two photos plus the add cell make three cells.
        waitFor { grid.photoCount == 2 && grid.childCount == 3 }
        pick("c.png")
        waitFor { grid.photoCount == 3 && grid.childCount == 3 } // full: no add cell
        screen.v<View>(R.id.tvTitleRight).performClick()
        // A successful send finishes the screen.
        waitFor { screen.isFinishing }
        assertEquals("反馈成功", toast())
        // The server keeps exactly one feedback for the phone, holding the typed text and three
        // photo entries.
        val stored = server.feedbacks("13800000001").single()
        assertEquals("希望增加晚间时段", stored["feedbackContent"].asString)
        assertEquals(3, stored["iorderFeedbackTxendDTOList"].asJsonArray.size())
    }

    @Test
    fun aRefusedFeedbackKeepsTheScreen() {
        signIn()
        val screen = start<FeedbackActivity>(FeedbackActivity.newIntent(app))
        screen.v<TextView>(R.id.etContent).text = "建议"
        server.reset() // the session is gone
        screen.v<View>(R.id.tvTitleRight).performClick()
        waitFor { toast() == "token失效" }
        // When the send fails, the screen stays open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun settingsClearsTheImageCacheInTheBackgroundAndOpensVersion() {
        Glide.tearDown() // Glide is static: let it start on this test's cache dir
        val screen = start<SetupActivity>(SetupActivity.newIntent(app))
        // A file placed in Glide's disk cache folder; the clear must remove it.
        val cached = File(app.cacheDir, "image_manager_disk_cache/old.0").apply { parentFile!!.mkdirs(); writeText("x") }
        screen.v<View>(R.id.vClearCache).performClick()
        // The toast appears right away, before the background clear has finished; the wait below
        // covers the clear itself.
        assertEquals("清理成功", toast())
        waitFor { !cached.exists() } // Glide refuses to clear on the main thread
        screen.v<View>(R.id.vCheckVersion).performClick()
        // The check-version entry opens VersionActivity.
        assertEquals(VersionActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // With external storage mounted, the download has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val screen = start<VersionActivity>(VersionActivity.newIntent(app))
        // The screen shows the installed version. The server offers a newer one, so the check
        // below asks whether to update.
        assertEquals("0.9.5", screen.text(R.id.tvVersion))
        screen.v<View>(R.id.vCheckVersion).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming starts the download behind a DownLoadDialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() is DownLoadDialog }
        val progress = ShadowDialog.getLatestDialog() as DownLoadDialog
        var install: android.content.Intent? = null
        // The install intent is the final step, so seeing it means the download has ended.
        waitFor { install = nextStarted(); install != null }
        // The package is handed to the installer with the APK MIME type through the app's
        // FileProvider authority. The file it points to holds what the server sent.
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.vellalin.recycle.fileprovider", install!!.data!!.authority)
        assertEquals("stand-in update package 0.9.6", app.contentResolver.openInputStream(install!!.data!!)!!.reader().readText())
        // The progress dialog is dismissed at the end, with its bar and label left at 100.
        assertFalse(progress.isShowing)
        // The dialog's content holds a layout whose first child is the progress bar and whose
        // second is the percentage label.
        val bar = progress.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        assertEquals(100, (bar.getChildAt(0) as android.widget.ProgressBar).progress)
        assertEquals("100%", (bar.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun theSameVersionOrNoStorageEndsWithAToast() {
        val screen = start<VersionActivity>(VersionActivity.newIntent(app))
        screen.v<View>(R.id.vCheckVersion).performClick()
        // With storage not mounted, confirming the update ends in a toast and no download.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "sd卡不可用，更新失败" }
        for (version in listOf("0.9.10", "1.0.2.1", "0.9.5")) {
            val catalogue = File("stubs/catalogue.json").readText().replace("\"0.9.6\"", "\"$version\"")
            // The property is set only around reset and cleared in finally, even when reset
            // throws, so no later reset sees it.
            System.setProperty("backend.catalogue", File.createTempFile("catalogue", ".json").apply { writeText(catalogue) }.path)
            try {
                server.reset()
            } finally {
                System.clearProperty("backend.catalogue")
            }
            // Clearing the dialog record stops the previous pass's AlertDialog from satisfying
            // this pass's wait.
            ShadowDialog.reset()
            screen.v<View>(R.id.vCheckVersion).performClick()
            waitFor { ShadowDialog.getLatestDialog() is AlertDialog || toast() == "已经是最新的版本" }
            assertEquals(version != "0.9.5", ShadowDialog.getLatestDialog() is AlertDialog)
        }
    }

    @Test
    fun signingInMarksTodayAndASecondSignIsRefused() {
        signIn()
        val screen = start<SignActivity>(SignActivity.newIntent(app))
        val grid = screen.v<RecyclerView>(R.id.recyclerView)
        // The adapter is set once the month's sign-in data has arrived.
        waitFor { grid.adapter != null }
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_MONTH]
        cal[Calendar.DAY_OF_MONTH] = 1
        // For example, if day 1 falls on a Tuesday (DAY_OF_WEEK 3) there are 2 leading cells, so
        // the 15th sits at index 2 + 14 = 16.
        val cell = cal[Calendar.DAY_OF_WEEK] - 1 + today - 1 // Sunday-first, padded before day 1
        val first = grid.adapter as SignDayAdapter
        // The expected count is the leading cells (cell - today + 1, which equals DAY_OF_WEEK - 1)
        // plus the month's days. With 2 leading cells and 30 days, that is 32.
        assertEquals(cell - today + 1 + cal.getActualMaximum(Calendar.DAY_OF_MONTH), first.itemCount)
        assertEquals("$today" to false, first.dataList[cell].let { it.day to it.isSign })
        assertEquals("0", screen.text(R.id.tvSignDays))
        screen.v<View>(R.id.vSign).performClick()
        // Signing in sets a new adapter, so the wait is for a different adapter with today's cell
        // already laid out.
        waitFor { grid.adapter !== first && grid.findViewHolderForAdapterPosition(cell) != null }
        assertEquals("签到成功", toast())
        val day = grid.findViewHolderForAdapterPosition(cell)!!.itemView.findViewById<TextView>(R.id.tvDay)
        assertEquals("$today", day.text.toString())
        // Today's cell now carries the green circle background.
        assertEquals(R.drawable.shape_green_circle, shadowOf(day.background).createdFromResId)
        assertEquals("1", screen.text(R.id.tvSignDays))
        assertEquals("1", screen.text(R.id.tvContinuousSignDays))
        // The sign button is dimmed after use.
        assertEquals(0.4f, screen.v<View>(R.id.vSign).alpha)
        screen.v<View>(R.id.vSign).performClick()
        // A second tap on the same day is refused with a toast.
        waitFor { toast() == "今天已经签到过了" }
    }

    @Test
    fun theInviteCardIsSavedAsAJpegAndSharedThroughWeChat() {
        signIn()
        // Points the user's picture at an image the server serves, so the head image can load.
        api("/personnel/updatePicturememberName", """{"memberPicture":"${BackendServer.HOST}/files/news-1.png"}""")
        val screen = start<InviteCodeActivity>(InviteCodeActivity.newIntent(app))
        // The name shown is the phone number.
        waitFor { screen.text(R.id.tvName) == "13800000001" }
        assertEquals("扫码下载 APP，一起参与垃圾分类回收。", screen.text(R.id.tvContent))
        // All three images must have loaded before saving, so the saved card contains them.
        waitFor { listOf(R.id.ivHead, R.id.ivBanner, R.id.ivCode).all { screen.v<android.widget.ImageView>(it).drawable != null } }
        screen.v<View>(R.id.vSave).performClick()
        val file = File(Environment.getExternalStorageDirectory(), "czdd/inviteCode.jpg")
        assertEquals("保存成功，图片路径${file.path}", ShadowToast.getTextOfLatestToast())
        // A JPEG file starts with the bytes FF D8.
        assertEquals(listOf(0xFF, 0xD8), file.readBytes().take(2).map { it.toInt() and 0xFF })
        // Clearing the log means only the two share taps below are counted.
        ShadowLog.clear()
        screen.v<View>(R.id.vShareFriend).performClick()
        screen.v<View>(R.id.vShareCircle).performClick()
        // no WeChat here: the SDK refuses both
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { it.msg.startsWith("sendReq failed") })
    }
}
