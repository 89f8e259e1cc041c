/*
 * Hosts a WebView screen that either loads a remote URL or renders HTML passed in the intent or
 * fetched from the server. It configures the WebView, keeps page navigation inside it for
 * http/https links, and exposes a small JavaScript bridge named jsObj whose calls post back to the
 * UI thread. MyChromeClient routes page file-upload requests to the activity, which starts an
 * image chooser and delivers the result to the stored callback in onActivityResult. The same
 * client shows fullscreen custom views over the decor view and restores the previous state when
 * they close.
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
import com.vellalin.recycle.net.HttpHelper
import com.vellalin.recycle.net.StringCallback
import com.vellalin.recycle.util.Utils
import com.vellalin.recycle.util.toast
import kotlinx.android.synthetic.main.activity_web.*
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WebActivity : BaseActivity(){

    /**
     * Pending upload callbacks held between starting the chooser and onActivityResult; the
     * single-Uri one pairs with FILE_CHOOSER_REQUEST_CODE and the array one with
     * FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Reading url before initView assigns it throws, because of the notNull delegate.
     */
    private var url : String by Delegates.notNull()

    /**
     * The request codes let onActivityResult tell which pending callback should get the picked
     * file.
     */
    val FILE_CHOOSER_REQUEST_CODE = 45
    val FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5 = 55


    override fun initView(savedInstanceState: Bundle?) {
        url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        val action = intent.getStringExtra("action")
        // An empty title hides the whole title bar instead of showing a blank heading.
        if (title.isEmpty()){
            titleBar?.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        val webSettings = webView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.builtInZoomControls = false //隐藏缩放按钮
        webSettings.setSupportZoom(false)    //不可缩放

        // A non-empty url loads the remote page; an empty url means the content comes from the
        // "data" extra instead.
        if (url.isNotEmpty()) {
            // 网络加载
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webView.loadUrl(url)
            // For news pages the passed title is replaced by a fixed label, and the share icon
            // shares the url with the original title.
            if (action == "news"){  //  资讯有分享
                tvTitle.text = "资讯"
                ivTitleRight?.run {
                    setImageResource(R.mipmap.ic_share)
                    setOnClickListener {
                        Utils.wxShareUrl(this@WebActivity, url, title)
                    }
                }
            }
        } else {
            // 加载内容
            val data = intent.getStringExtra("data")
            webSettings.useWideViewPort = false // 自适应屏幕
            webSettings.loadWithOverviewMode = true // 自适应屏幕
            // The "article" marker makes the HTML come from the server; any other value is itself
            // rendered as HTML.
            if (data == "article"){
                getArticle(url)
            } else {
                webView.loadData(data ?: "" , "text/html; charset=UTF-8", null)
            }
        }
        webView.webChromeClient = MyChromeClient()
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load http/https links in place; any other scheme,
            // or a null url, returns true and is not loaded.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return true
                // 表示拦截
                return !(url.startsWith("http:") || url.startsWith("https:"))
            }
        }
        // Page scripts call these methods off the UI thread, so each posts its work to the
        // WebView's handler before touching the activity.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun jumpMine(){
                webView.post {
                    // jumpMine closes this screen, returning to whatever started it.
                    finish()
                }
            }

            @JavascriptInterface
            fun jumpLogin(){
                webView.post {
                    startActivity(LoginActivity.newIntent(this@WebActivity))
                }
            }

            @JavascriptInterface
            fun call(){
                webView.post {
                    Utils.callPhone(this@WebActivity, "01234567890")
                }
            }

            @JavascriptInterface
            fun jumpShop(){
                webView.post {
                    // jumpShop only broadcasts a JumpEvent("shop") on the default EventBus;
                    // subscribers elsewhere decide what to show.
                    EventBus.getDefault().post(JumpEvent("shop"))
                }
            }
        }, "jsObj")
    }

    /**
     * Sends owner as the only parameter; on success the response's content field is rendered as
     * HTML, and optString gives an empty string if that field is absent. Failures show the server
     * message as a toast.
     */
    private fun getArticle(owner : String) {
        val params : MutableMap<String, String> = HashMap()
        params.put("owner", owner)
        HttpHelper.getArticle(params, object : StringCallback(){
            override fun onFail(code: Int, msg: String) {
                this@WebActivity.toast(msg)
            }

            override fun onResponse(json: JSONObject, msg: String) {
                webView.loadData(json.optString("content"), "text/html; charset=UTF-8", null)
            }
        })
    }

    /**
     * Inner class so it can reach the activity's window, orientation and chooser methods.
     */
    inner class MyChromeClient : WebChromeClient(){

        protected val mFullscreenContainer: FrameLayout by Delegates.notNull()
        private var mCustomView: View? = null
        private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
        private var mOriginalSystemUiVisibility: Int = 0

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            this@WebActivity.openFileChooserImpl(uploadMsg)
        }


        /**
         * Returning true commits to calling filePathCallback later, which onActivityResult does.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            this@WebActivity.openFileChooserImplForAndroid5(filePathCallback)
            return true
        }

        /**
         * Forces landscape, saves the current system UI flags, and lays the view over the decor
         * view at MATCH_PARENT size (-1, -1); if a custom view is already showing, it hides that
         * one instead.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            if (mCustomView != null) {
                onHideCustomView()
                return
            }
            mCustomView = view
            mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
            mCustomViewCallback = callback
            (window.decorView as FrameLayout).addView(mCustomView, FrameLayout.LayoutParams(-1, -1))
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        }

        /**
         * Undoes onShowCustomView in reverse: portrait, remove the view, restore the saved flags,
         * then tell the WebView the view is gone.
         */
        override fun onHideCustomView() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (window.decorView as FrameLayout).removeView(mCustomView)
            mCustomView = null
            window.decorView.systemUiVisibility = mOriginalSystemUiVisibility

            mCustomViewCallback?.onCustomViewHidden()
            mCustomViewCallback = null
        }
    }

    /**
     * Stores the callback and opens a chooser limited to openable image content.
     */
    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>) {
        mUploadMessage = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(
            Intent.createChooser(i, "File Chooser"),
            FILE_CHOOSER_REQUEST_CODE)    }

    /**
     * Same as openFileChooserImpl, but wraps the pick intent in an explicit ACTION_CHOOSER with a
     * title.
     */
    private fun openFileChooserImplForAndroid5(filePathCallback: ValueCallback<Array<Uri>>) {
        mUploadMessageForAndroid5 = filePathCallback
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5)
    }

    /**
     * On RESULT_OK the picked URI goes to the callback matching requestCode, which is then
     * cleared; for the array callback a result without a URI sends an empty array. Any other
     * result code sends null to whichever callbacks are pending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no intent returns without calling either callback.
            if (data == null) return
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                val callback = mUploadMessage ?: return
                callback.onReceiveValue(data.data)
                this.mUploadMessage = null
            } else if (requestCode == FILE_CHOOSER_REQUEST_CODE_FOR_ANDROID_5) {
                if (mUploadMessageForAndroid5 == null) {
                    return
                }
                if (data.data == null){
                    mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
                } else {
                    mUploadMessageForAndroid5?.onReceiveValue(arrayOf(data.data!!))
                }
                mUploadMessageForAndroid5 = null
            }
        } else {
            if (mUploadMessage != null) {
                mUploadMessage?.onReceiveValue(null)
            }
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5?.onReceiveValue(null)
            }
        }

    }

    /**
     * Back steps through the page history first and leaves the screen only when there is none.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun layoutId(): Int = R.layout.activity_web

    companion object {
        @JvmStatic
        fun newIntent(context: Context, title:String, url: String = "", data : String = "", action: String = ""): Intent {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("data", data)
            intent.putExtra("title", title)
            intent.putExtra("action", action)
            return intent
        }
    }
}
