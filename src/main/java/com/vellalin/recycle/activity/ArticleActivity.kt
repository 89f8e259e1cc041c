/*
 * Shows a web page in a WebView, taking its address and title from the intent extras that
 * newIntent writes. initView sets up the view, loads the page, keeps http and https navigation
 * inside the view, and registers a "jsObj" bridge. The page can call that bridge to close the
 * screen, open login, place a call or post a shop JumpEvent. When the page asks for a file, the
 * callback is stored in a field and an image picker is launched; onActivityResult then hands the
 * result back and clears the field. MyChromeClient also shows full-screen video in landscape on
 * the window's decor view, and restores portrait and the saved UI flags when the video is hidden.
 */
package com.vellalin.recycle.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseActivity
import com.vellalin.recycle.event.JumpEvent
import com.vellalin.recycle.util.Utils
import kotlinx.android.synthetic.main.activity_web.*
import org.greenrobot.eventbus.EventBus
import kotlin.properties.Delegates

class ArticleActivity : BaseActivity() {

    /**
     * Callback from the older openFileChooser path; it is set before the picker starts and cleared
     * after a successful result is delivered.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback from the onShowFileChooser path, which expects an array of Uris rather than a
     * single Uri.
     */
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * The two request codes must differ so that onActivityResult can tell which stored callback
     * the picker result belongs to.
     */
    val FILE_CHOOSER_REQUEST_CODE = 45
    val FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5 = 55

    /**
     * The notNull delegate throws IllegalStateException if url is read before initView assigns it.
     */
    private var url:String by Delegates.notNull()
    override fun initView(savedInstanceState: Bundle?) {
        url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // An empty title leaves the title text from the layout unchanged.
        if (title.isNotEmpty()) tvTitle.text = title
        webView.apply {
            settings.apply {
                // Each resource is fetched from the network instead of the WebView cache.
                setCacheMode(WebSettings.LOAD_NO_CACHE)
                setAllowFileAccess(true)
                setJavaScriptEnabled(true)
                setJavaScriptCanOpenWindowsAutomatically(true)
                setAllowFileAccess(true)
                setDomStorageEnabled(true)
                setDatabaseEnabled(true)
                setBuiltInZoomControls(true)
                setSupportZoom(true)
                //缩放至屏幕的大小
                setUseWideViewPort(true)
                // With the wide viewport on, overview mode zooms out so the page width fits the
                // screen.
                setLoadWithOverviewMode(true)
            }
            loadUrl(this@ArticleActivity.url)
            setWebChromeClient(MyChromeClient())
            setWebViewClient(object : WebViewClient() {
                // Returning false lets the WebView load the URL itself. Only http: and https: URLs
                // do that; a null URL or any other scheme, such as "tel:1", returns true and
                // nothing loads.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url == null) return true
                    return !(url.startsWith("http:") || url.startsWith("https:"))
                }
            })
            // Page scripts call these methods as jsObj.jumpMine() and so on. They run off the UI
            // thread, so each one posts its work onto the WebView's UI thread.
            addJavascriptInterface(object {
                @JavascriptInterface
                fun jumpMine() {
                    webView.post {
                        // jumpMine only closes this screen, which returns to whatever activity
                        // launched it.
                        finish()
                    }
                }
                @JavascriptInterface
                fun jumpLogin() {
                    webView.post {
                        startActivity(LoginActivity.newIntent(this@ArticleActivity))
                    }
                }
                @JavascriptInterface
                fun call(){
                    webView.post {
                        // Dials a fixed number through Utils.callPhone.
                        Utils.callPhone(this@ArticleActivity, "05550000000")
                    }
                }
                @JavascriptInterface
                fun jumpShop(){
                    webView.post {
                        // Other parts of the app that subscribe to JumpEvent on the default
                        // EventBus act on the "shop" target.
                        EventBus.getDefault().post(JumpEvent("shop"))
                    }
                }
            }, "jsObj")
        }
    }

    override fun onBackPressed() {
        // Back first moves through the WebView's page history, and leaves the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) webView.goBack()
        else super.onBackPressed()
    }

    /**
     * Stores the callback so onActivityResult can deliver the picked image, then opens a chooser
     * for openable image content.
     */
    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>) {
        mUploadMessage = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_REQUEST_CODE)
    }

    private fun openFileChooserImplForAndroid5(filePathCallback: ValueCallback<Array<Uri>>) {
        mUploadMessageForAndroid5 = filePathCallback
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        // ACTION_CHOOSER wraps the picker intent passed in EXTRA_INTENT and shows it under the
        // given title.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5)
    }

    /**
     * On RESULT_OK with data, the request code picks which callback gets the Uri, and that
     * callback is then cleared. On cancel or no data, null is sent to any callback still set,
     * which tells the page that no file was chosen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                // Returns early when no page callback is waiting for this result.
                if (null == mUploadMessage) {
                    return
                }
                mUploadMessage?.onReceiveValue(data.data)
                mUploadMessage = null
            } else if (requestCode == FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5) {
                if (null == mUploadMessageForAndroid5) {
                    return
                }
                if (data.data != null) {
                    // A single pick becomes a one-element array; with no Uri, an empty array is
                    // sent instead.
                    mUploadMessageForAndroid5?.onReceiveValue(arrayOf(data.data!!))
                } else {
                    mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
                }
                mUploadMessageForAndroid5 = null
            }
        } else {
            if (mUploadMessage != null) mUploadMessage?.onReceiveValue(null)
            if (mUploadMessageForAndroid5 != null) mUploadMessageForAndroid5?.onReceiveValue(null)
        }
    }

    inner class MyChromeClient : WebChromeClient() {

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            openFileChooserImpl(uploadMsg)
        }

        override fun onShowFileChooser(webView: WebView,
                                       filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            openFileChooserImplForAndroid5(filePathCallback)
            // Returning true tells the WebView that filePathCallback will be answered later, from
            // onActivityResult.
            return true
        }

        // 视频播放相关的方法
        protected val mFullscreenContainer by Delegates.notNull<FrameLayout>()
        /**
         * The view the page hands over for full screen; it is non-null only while that view is
         * shown.
         */
        private var mCustomView: View? = null
        private var mCustomViewCallback: CustomViewCallback? = null
        /**
         * The decor view's UI visibility is saved when full screen starts and restored when it
         * ends.
         */
        private var mOriginalSystemUiVisibility: Int = 0
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // 设置播放时横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // 如果一个视图已经存在，那么立刻终止
            if (mCustomView != null) {
                // If a custom view is already showing, it is hidden and the new request is refused
                // through its own callback.
                onHideCustomView()
                callback.onCustomViewHidden()
                return
            }
            mCustomView = view
            mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
            mCustomViewCallback = callback
            (window.decorView as FrameLayout).addView(this.mCustomView, FrameLayout.LayoutParams(-1, -1))
            // Hides the status bar while the video is shown full screen.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        override fun onHideCustomView() {
            // 设置退出视频返回竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (window.decorView as FrameLayout).removeView(mCustomView)
            mCustomView = null
            window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
            // Tells the WebView the custom view is gone so the video can go back inline.
            mCustomViewCallback?.onCustomViewHidden()
            mCustomViewCallback = null
        }
    }

    override fun layoutId(): Int =  R.layout.activity_web
    companion object {
        @JvmStatic
        fun newIntent(context: Context, title: String, url: String): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
                putExtra("action", "")
            }
        }
    }
}
