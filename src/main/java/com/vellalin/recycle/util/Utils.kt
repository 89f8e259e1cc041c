/*
 * Gathers app-wide helpers in a stateless singleton: Gson parsing with reified generic types,
 * phone dialing, location checks, WeChat login, share and pay requests, Alipay launch, timestamp
 * formatting and view inflation. Each WeChat helper builds its own API object with createWXAPI,
 * fills one request and hands it to sendReq, so no result comes back to the caller. wxShareUrl
 * depends on bitmap2Bytes to shrink the launcher icon into thumbnail bytes. openAlipayPayPage goes
 * through openUri and reports a failure as false instead of throwing.
 */
package com.vellalin.recycle.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellalin.recycle.R
import com.vellalin.recycle.bean.WechatDataBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    /**
     * Parses json into T using the full generic type from getType, so a call like
     * getBean<List<WechatDataBean>>(json) gives a typed list rather than raw maps.
     */
    public inline fun <reified T> getBean(json: String): T {
        val type: Type = getType<T>()
        return Gson().fromJson(json, type)
    }

    public inline fun <reified T> getType(): Type {
        // The anonymous TypeToken subclass keeps T's type arguments at runtime, and reified inline
        // is what makes T known here.
        return object : TypeToken<T>() {}.type
    }

    // ------------------拨打电话---------------------------
    fun callPhone(context: Context, phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // This flag is needed when context is not an Activity, such as an application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 判断定位服务是否开启
     *
     * @param context
     * @return true 表示开启
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Returns true when either GPS or network location is on, so a device with only network
        // location still counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    // ------------------微信登录---------------------------
    fun wxLogin(context: Context) {
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        // snsapi_userinfo asks for the user's profile, and state and transaction are echoed back
        // with WeChat's response so a handler can match it.
        req.scope = "snsapi_userinfo"
        req.state = "ilf"
        req.transaction = "login"
        wxapi.sendReq(req)
    }

    // ------------------微信分享---------------------------
    public fun wxShareUrl(
        context: Context,
        url: String,
        title: String
    ) {
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = SendMessageToWX.Req()
        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = url
        val msg = WXMediaMessage(webpageObject)
        // The launcher icon serves as the link thumbnail and goes through bitmap2Bytes to keep it
        // near 32768 bytes.
        val thumb = BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)
        msg.thumbData = bitmap2Bytes(thumb)
        msg.title = title
        req.message = msg
        req.transaction = "share"
        // Sends to a chat conversation, whereas wxShareImage takes the scene as a parameter.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxapi.sendReq(req)
    }

    /**
     * The default scene is a chat share; pass another scene constant for other targets.
     */
    fun wxShareImage(context: Context, bitmap: Bitmap, scene: Int = SendMessageToWX.Req.WXSceneSession) {
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")

        // The whole bitmap is sent as it is, with no thumbnail.
        val wxImage = WXImageObject(bitmap)

        val msg = WXMediaMessage()
        msg.mediaObject = wxImage

        val req = SendMessageToWX.Req()
        req.transaction = "share"
        req.message = msg
        req.scene = scene
        wxapi.sendReq(req)
    }

    @JvmStatic
    fun wxMiniProgramPay(
        context: Context,
        path: String
    ) {

        // userName是小程序端分享出来的参数
        // path是支付出来的主路径  后面的参数是跳转小程序的参数
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
        req.path = path
        req.transaction = "share"
        // Opens the released version of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req)
    }

    fun wxPay(context: Context, bean: WechatDataBean) {
        val wx = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        // Stops before any request is built when WeChat is missing, so nothing is sent.
        if (!wx.isWXAppInstalled) {
            toast(context, "微信未安装")
            return
        }
        val req = PayReq()
        //微信开放平台 应用appid
        req.appId = bean.appid
        //微信开放平台 商户平台id
        req.partnerId = bean.partnerid
        //预支付码 统一下单获取
        req.prepayId = bean.prepayid
        //默认
        req.packageValue = "Sign=WXPay"
        //随机码
        req.nonceStr = bean.noncestr
        //时间戳
        req.timeStamp = bean.timestamp
        //签名
        req.sign = bean.sign
        wx.sendReq(req)
    }

    fun bitmap2Bytes(bmp: Bitmap): ByteArray {

        val baos = ByteArrayOutputStream()
        // PNG is lossless and ignores quality, so a result under 32768 bytes is returned as PNG;
        // otherwise the loop switches to JPEG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        //压缩位图
        var quality = 100
        // Loop stops once the bytes fit in 32768 or quality reaches 10, so the result can still
        // exceed 32K. The first retry uses quality 100, the last 20; quality 10 is never tried.
        while (baos.toByteArray().size > 32768 && quality != 10) {
            //循环判断压缩后图片是否大于32K,如果大于继续压缩
            baos.reset() //重置baos即清空baos
            // Each pass compresses the original bmp, not the previous output, so quality loss does
            // not stack.
            bmp.compress(
                Bitmap.CompressFormat.JPEG,
                quality,
                baos
            ) //这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10 //每次都减少10
        }
        return baos.toByteArray()
    }

    @JvmStatic
    fun openAlipayPayPage(context: Context, url: String): Boolean {
        try {
            // The target url is URL-encoded so that its own ? and & stay inside the url parameter.
            openUri(
                context,
                "alipayqr://platformapi/startapp?appId=20000067&url=${URLEncoder.encode(url, "UTF-8")}"
            )
            return true
        } catch (e: Exception) {
            // A missing handler for the scheme, or a start from a context that cannot launch
            // activities, lands here and yields false.
            e.printStackTrace()
        }
        return false
    }

    private fun openUri(context: Context, uri: String) {
        // Unlike callPhone, no FLAG_ACTIVITY_NEW_TASK is set here.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        context.startActivity(intent)
    }

    @JvmStatic
    fun getTimeText(string: String, type: String = "yyyy-MM-dd HH:mm"): String {
        // 秒级时间戳补齐为毫秒
        val times = if (string.length in 10..12) "${string}000".substring(0, 13) else string
        // Formats in the device's default time zone.
        return SimpleDateFormat(type, Locale.CHINA)
            .runCatching {
                format(Date(times.toLong()))
            }
            .getOrElse {
                // Non-numeric or overflowing input returns the original string unchanged.
                string
            }
    }

    @JvmStatic
    @JvmOverloads
    fun inflate(layoutId: Int, root: ViewGroup, attachToRoot: Boolean = false): View =
        LayoutInflater.from(root.context).inflate(layoutId, root, attachToRoot)
}
