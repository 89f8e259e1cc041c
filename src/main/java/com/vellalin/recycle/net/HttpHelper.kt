/*
 * Gathers the app's server calls as static helpers on one object. Each helper builds a request
 * URL, wraps it in an HttpParams, attaches parameters, and sends it with an xUtils
 * Callback.CommonCallback whose type T is the result the caller expects. Most URLs are BASE_URL
 * plus a fixed endpoint path; a few helpers take a complete URL from the caller instead. Many
 * helpers read the shared UserInfo.instance singleton for the token, user id or location at the
 * moment they run, so that state must be filled in before the call. No helper returns a value, and
 * results reach the caller through the callback.
 */
package com.vellalin.recycle.net

import com.vellalin.recycle.model.UserInfo
import java.io.File
import org.xutils.common.Callback

object HttpHelper {
    /**
     * Scheme, host and port shared by every BASE_URL endpoint. Changing it moves all of them at
     * once, while H5 and the helpers that take a full URL are unaffected.
     */
    private const val DOMAIN = "https://api.recycle.example:8022"

    /**
     * Path segment inserted between DOMAIN and every endpoint path.
     */
    private const val PREFIX = "/renren-admin/app"

    /**
     * Concatenated at compile time. Each endpoint appends a path that starts with a slash, so
     * "$BASE_URL/order/upload" becomes DOMAIN, then PREFIX, then "/order/upload".
     */
    private const val BASE_URL = DOMAIN + PREFIX

    /**
     * Public, unlike the other constants, so other code can build page addresses from it. It is
     * written out in full rather than derived from DOMAIN, so editing DOMAIN leaves it unchanged.
     */
    const val H5 = "https://api.recycle.example:8021/h5"

    /**
     * Wraps a URL with the one-argument HttpParams constructor. Every helper that finishes with
     * get, post or download starts here.
     */
    private fun http(url: String): HttpParams {
        return HttpParams(url)
    }

    /**
     * Passes false as the second HttpParams constructor argument. Its five users (SMS code,
     * password change, password reset, register and login) all finish with postJson instead of
     * post.
     */
    private fun httpJson(url: String): HttpParams {
        return HttpParams(url, false)
    }

    /**
     * 订单凭证
     */
    @JvmStatic
    fun <T> getOrderVoucher(id: String, callback: Callback.CommonCallback<T>) {
        // The id is interpolated straight into the query string here instead of going through
        // addParams, as most GET helpers do.
        http("$BASE_URL/order/voucher?id=$id")
            .get(callback)
    }

    /**
     * 评价
     */
    @JvmStatic
    fun <T> addEvaluate(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        // Non-JSON POSTs to "personnel" endpoints pass their map to setContent, while most "api"
        // endpoints pass theirs to addParams.
        http("$BASE_URL/personnel/iOrderEvaluateAdd")
            .setContent(map)
            .post(callback)
    }

    /**
     * 投诉
     */
    @JvmStatic
    fun <T> addComplaint(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/iOrderComplaint")
            .setContent(map)
            .post(callback)
    }

    /**
     * 反馈
     */
    @JvmStatic
    fun <T> addFeedback(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/iOrderFeedbackADD")
            .setContent(map)
            .post(callback)
    }

    /**
     * Sends its map with setContent and POST, whereas the map overload of getArticle below uses
     * addParams and GET.
     */
    @JvmStatic
    fun <T> getNewsList(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/selectiInformationArticlesList")
            .setContent(map)
            .post(callback)
    }

    /**
     * Kotlin chooses this overload for a Map argument. The String overload sends the id under
     * "cid" to a different endpoint with POST.
     */
    @JvmStatic
    fun <T> getArticle(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/article/introduction")
            .addParams(map)
            .get(callback)
    }

    @JvmStatic
    fun <T> getNewsType(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/selectsysDictData")
            .setContent(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getHomeArticle(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/information/index")
            .get(callback)
    }

    /**
     * 获取广告
     */
    @JvmStatic
    fun <T> getBanner(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/selectiCarouselMapHome")
            .setContent(map)
            .post(callback)
    }

    /**
     * The map entries travel through addParams on a GET, as in the order list below.
     */
    @JvmStatic
    fun <T> getOrderDetail(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/recovery/order/detail")
            .addParams(map)
            .get(callback)
    }

    @JvmStatic
    fun <T> getOrderList(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/recovery/order/list")
            .addParams(map)
            .get(callback)
    }

    /**
     * The map is typed Map<String, *>, so values of any type, including null, can reach
     * setContent. The Map<String, String> helpers do not allow this, and the same holds for
     * cancelOrder and addOrder below.
     */
    @JvmStatic
    fun <T> updateOrder(map: Map<String, *>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/updateOrder")
            .setContent(map)
            .post(callback)
    }
    @JvmStatic
    fun <T> cancelOrder(map: Map<String, *>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/CancelOrder")
            .setContent(map)
            .post(callback)
    }
    @JvmStatic
    fun <T> addOrder(map: Map<String, *>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/addOrder")
            .setContent(map)
            .post(callback)
    }

    /**
     * A GET with no parameters, like the type list and weight list below.
     */
    @JvmStatic
    fun <T> getAppointmentTimeList(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/appointment/time/list")
            .get(callback)
    }

    @JvmStatic
    fun <T> getTypeList(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/recovery/type/list")
            .get(callback)
    }

    @JvmStatic
    fun <T> getMinWeight(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/weight/list")
            .get(callback)
    }

    /**
     * The id argument goes out under the key "cid".
     */
    @JvmStatic
    fun <T> getArticle(id: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/index/article")
            .addParams("cid", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> getBalance(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/myBalance")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getMessage(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/order/message")
            .addParams(map)
            .get(callback)
    }

    @JvmStatic
    fun <T> readMsg(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/order/order/updateMessage")
            .addParams(map)
            .get(callback)
    }

    /**
     * A POST with no parameters at all.
     */
    @JvmStatic
    fun <T> getFixFactory(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/factory/getList")
            .post(callback)
    }

    @JvmStatic
    fun <T> getHomeBanner(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/adv/banner")
            .setContent("")
            .post(callback)
    }

    /**
     * The url is used as given, without BASE_URL, and path is handed to HttpParams.download as the
     * target.
     */
    @JvmStatic
    fun <T> downloadApk(url: String, path: String, callback: Callback.CommonCallback<T>) {
        http(url)
            .download(path, callback)
    }

    /**
     * The caller builds the full URL, so any query values must already be inside it.
     */
    @JvmStatic
    fun <T> getWxAccessToken(url: String, callback: Callback.CommonCallback<T>) {
        http(url)
            .get(callback)
    }

    /**
     * Also uses the caller's full URL, sent as a POST with nothing added.
     */
    @JvmStatic
    fun <T> getWxUserInfo(url: String, callback: Callback.CommonCallback<T>) {
        http(url)
            .post(callback)
    }

    // 拼车

    @JvmStatic
    fun <T> getDistance(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/getDistance")
            .addParams(map)
            .post(callback)
    }

    // 发布顺风车
    @JvmStatic
    fun <T> passengerPublish(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/publish")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverPublish(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/pPublish")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverReleaseIntercity(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/cjorder/insertOrder")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getDriverItinerary(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Map entries are added first, then the current UserInfo token under the key "openid". If
        // the map already holds "openid", both are added, and HttpParams decides how the duplicate
        // is handled.
        http("$BASE_URL/api/hitchhiking/driverOrders")
            .addParams(map)
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> passengerIntercityItinerary(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Attaches the token as "openid" in the same order as getDriverItinerary.
        http("$BASE_URL/api/cjorder/cjlist")
            .addParams(map)
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> passengerIntercityItineraryDetail(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Unlike the itinerary list, this helper adds no token, so any user identifier must come
        // in the map.
        http("$BASE_URL/api/cjorder/cjorderDetail")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getDriverCancelOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/driverCancelList")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getDriverOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
    }

    @JvmStatic
    fun <T> getPassengerItinerary(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/pOrders")
            .addParams(map)
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> getPassengerOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/getPorders")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getPassengerItineraryDetail(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Adds the token under "openid" after the map, like the other itinerary helpers.
        http("$BASE_URL/api/hitchhiking/passengerOrderDetail")
            .addParams(map)
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> getDriverItineraryDetail(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/driverOrderDetail")
            .addParams(map)
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> payOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Payment sends only the caller's map. No token is added here.
        http("$BASE_URL/api/apppay/accountPay")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> payByWeChat(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/apppay/apppay")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> chooseCar(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/takeHisCar")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> takeOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/takeThisOrder")
            .addParams(map)
            .post(callback)
    }

    // 获取验证码
    @JvmStatic
    fun <T> authCode(mobile: String, smsType: String = "", callback: Callback.CommonCallback<T>) {
        // smsType defaults to empty and is sent under the key "smsCode". Because a defaulted
        // parameter comes before callback, Kotlin callers that skip smsType must name the callback
        // argument. Without @JvmOverloads, Java sees only the three-argument form.
        httpJson("$BASE_URL/personnel/sendSmsCode")
            .addParams("mobile", mobile)
            .addParams("smsCode", smsType)
            .postJson(callback)
    }

    @JvmStatic
    fun <T> updateInfo(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Uses setContent with a plain POST, while the password helpers below use the JSON path.
        http("$BASE_URL/personnel/updatePicturememberName")
            .setContent(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> updatePassword(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        httpJson("$BASE_URL/personnel/updatepassword")
            .addParams(map)
            .postJson(callback)
    }

    @JvmStatic
    fun <T> forgetPassword(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        httpJson("$BASE_URL/personnel/forgetPassword")
            .addParams(map)
            .postJson(callback)
    }

    @JvmStatic
    fun <T> register(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Only the presence of the "openid" key is checked. A map holding "mobile" and "openid"
        // goes to WXimemberUserRegister, and a map without "openid" goes to imemberUserRegister.
        val path = if (map.containsKey("openid")) "WXimemberUserRegister" else "imemberUserRegister"
        httpJson("$BASE_URL/personnel/$path")
            .addParams(map)
            .postJson(callback)
    }

    @JvmStatic
    fun <T> login(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Uses the same key test as register: with "openid" present, the request goes to
        // WXimemberUserLogin.
        val path = if (map.containsKey("openid")) "WXimemberUserLogin" else "imemberUserLogin"
        httpJson("$BASE_URL/personnel/$path")
            .addParams(map)
            .postJson(callback)
    }




    @JvmStatic
    fun <T> index(callback: Callback.CommonCallback<T>) {

        // Longitude, latitude and city are read from UserInfo when the call is made, so a call
        // before location is stored sends whatever UserInfo holds then.
        http("$BASE_URL/api/index/index")
            .addParams("longitude", UserInfo.instance.longitude)
            .addParams("latitude", UserInfo.instance.latitude)
            .addParams("city", UserInfo.instance.city)
            .get(callback)
    }

    @JvmStatic
    fun <T> vipPayment(type: String, sn: String, callback: Callback.CommonCallback<T>) {

        // The token goes under "token", together with the payment type and order number.
        http("$BASE_URL/api/pay/package")
            .addParams("token", UserInfo.instance.token)
            .addParams("pay_type", type)
            .addParams("sn", sn)
            .post(callback)
    }

    @JvmStatic
    fun <T> dailySign(callback: Callback.CommonCallback<T>) {

        // Both signing helpers send only the token. This one uses GET and the next uses POST.
        http("$BASE_URL/api/user/daily_sign")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> sign(callback: Callback.CommonCallback<T>) {

        http("$BASE_URL/api/user/click_to_sign_in")
            .addParams("token", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> storeDetail(sid: String, callback: Callback.CommonCallback<T>) {
        // Sends location and store id but no token, unlike memberVerify below.
        http("$BASE_URL/api/store/store_detail")
            .addParams("longitude", UserInfo.instance.longitude)
            .addParams("latitude", UserInfo.instance.latitude)
            .addParams("sid", sid)
            .get(callback)
    }

    @JvmStatic
    fun <T> memberVerify(sid: String, callback: Callback.CommonCallback<T>) {

        http("$BASE_URL/api/store/verification")
            .addParams("token", UserInfo.instance.token)
            .addParams("sid", sid)
            .get(callback)
    }

    @JvmStatic
    fun <T> confirmVerify(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Adds the map first and the token second, the reverse of realName.
        http("$BASE_URL/api/store/confirm")
            .addParams(map)
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> getFoodOrderPayment(sn: String, callback: Callback.CommonCallback<T>) {
        // Looks up the order by sn alone, with no token.
        http("$BASE_URL/api/store/food_order_confirm")
            .addParams("sn", sn)
            .get(callback)
    }

    @JvmStatic
    fun <T> foodOrder(type: String, sn: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/pay/food_order_pay")
            .addParams("token", UserInfo.instance.token)
            .addParams("sn", sn)
            .addParams("type", type)
            .post(callback)
    }

    @JvmStatic
    fun <T> myUnread(callback: Callback.CommonCallback<T>) {
        // This endpoint and the "member" endpoints take the token under "openid", while the
        // "store", "mine" and "account" endpoints take it under "token".
        http("$BASE_URL/api/July/myUnread")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> version(callback: Callback.CommonCallback<T>) {
        // Reads the index version endpoint. getVersion at the end of the object reads a separate
        // settings endpoint.
        http("$BASE_URL/api/index/version")
            .get(callback)
    }

    /**
     * 我的
     */
    @JvmStatic
    fun <T> getUserData(callback: MyCallback<T>) {
        // Takes MyCallback rather than Callback.CommonCallback, so callers must supply that type.
        http("$BASE_URL/api/member/getInfo")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> getCoupon(type: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/myCoupons")
            .addParams("openid", UserInfo.instance.token)
            .addParams("cid", type)
            .post(callback)
    }

    @JvmStatic
    fun <T> myInviteCode(callback: Callback.CommonCallback<T>) {
        // With an empty token, the method returns before any request is made and the callback is
        // never invoked.
        if (UserInfo.instance.token.isEmpty()) return
        http("$BASE_URL/api/mine/get_extension_info")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> modifyNickname(nickname: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/mine/change_nickname")
            .addParams("token", UserInfo.instance.token)
            .addParams("nickname", nickname)
            .get(callback)
    }

    @JvmStatic
    fun <T> uploadImage(file: File, callback: Callback.CommonCallback<T>) {
        // Attaches the file through addFile and sends it with POST. No token or other field is
        // added.
        http("$BASE_URL/order/upload")
            .addFile(file)
            .post(callback)
    }

    @JvmStatic
    fun <T> realName(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Adds the token first, then the map entries.
        http("$BASE_URL/api/account/real_name")
            .addParams("token", UserInfo.instance.token)
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> myAccount(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/account/account")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> getBankCard(callback: Callback.CommonCallback<T>) {
        // Sends the token as "openid"; addCard below relies on the map alone.
        http("$BASE_URL/api/member/myCards")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> addCard(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/addCard")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> unbindCard(cid: String, callback: Callback.CommonCallback<T>) {
        // The card id goes under "cid", the same key getCoupon uses for its type argument.
        http("$BASE_URL/api/account/bank_card_relieve")
            .addParams("token", UserInfo.instance.token)
            .addParams("cid", cid)
            .post(callback)
    }

    @JvmStatic
    fun <T> achievement(date: String, page: String, callback: Callback.CommonCallback<T>) {
        // Both date and page are strings passed through unchanged, together with the token.
        http("$BASE_URL/api/mine/achievement")
            .addParams("token", UserInfo.instance.token)
            .addParams("date", date)
            .addParams("page", page)
            .get(callback)
    }

    @JvmStatic
    fun <T> withdraw(id: String, amount: String, callback: Callback.CommonCallback<T>) {
        // The id argument is sent as "card_id"; amount is sent as a string without checks here.
        http("$BASE_URL/api/member/withdraw")
            .addParams("openid", UserInfo.instance.token)
            .addParams("card_id", id)
            .addParams("amount", amount)
            .post(callback)
    }

    @JvmStatic
    fun <T> recharge(amount: String, callback: Callback.CommonCallback<T>) {
        // Sends only the token as "openid" and the amount.
        http("$BASE_URL/api/member/recharge")
            .addParams("openid", UserInfo.instance.token)
            .addParams("amount", amount)
            .post(callback)
    }

    @JvmStatic
    fun <T> myAddress(callback: Callback.CommonCallback<T>) {
        // The user id is appended to the path rather than sent as a parameter, so a userId of "42"
        // requests ".../personnel/address/42".
        http("$BASE_URL/personnel/address/"+UserInfo.instance.userId)
            .get(callback)
    }

    @JvmStatic
    fun <T> addressDetail(id: String, callback: Callback.CommonCallback<T>) {
        // The address id goes out as "address_id" next to the token.
        http("$BASE_URL/api/member/addressDetail")
            .addParams("openid", UserInfo.instance.token)
            .addParams("address_id", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> postAddressDetail(map: Map<String, *>, callback: Callback.CommonCallback<T>) {
        // Accepts Map<String, *> so mixed value types can pass to setContent.
        http("$BASE_URL/personnel/addressAddANDupdate")
            .setContent(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> delAddress(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Deleting an address and setting the default below both send the caller's map with
        // setContent.
        http("$BASE_URL/personnel/addressdelete")
            .setContent(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> defaultAddress(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/personnel/isDefaultaddress")
            .setContent(map)
            .post(callback)
    }



    @JvmStatic
    fun <T> boss(callback: Callback.CommonCallback<T>) {
        // A GET carrying only the token.
        http("$BASE_URL/api/boss/index")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> myOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // The order list relies on the map alone, with no token added.
        http("$BASE_URL/api/member/horders")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> myOrderDetail(id: String, callback: Callback.CommonCallback<T>) {
        // The id argument is sent as "order_id" with the token as "openid".
        http("$BASE_URL/api/July/porderDetail")
            .addParams("openid", UserInfo.instance.token)
            .addParams("order_id", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> myOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // This helper and the cancel, go, pickup, arrive and delete helpers that follow add no
        // token, so the map must carry every identifier the endpoint needs.
        http("$BASE_URL/api/hitchhiking/porderCancel")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> passengerOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/cancelPassenger")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverIntercityOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/carmember/cancelCjorder")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/cancelMyself")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverOrderGo(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/gonow")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverOrderPick(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/dpickup")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> driverOrderArrive(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/darrive")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> passengerOrderArrive(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/confirmarrive")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> delIntercityOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/carmember/cjorderDel")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> delOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/pdel")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> carOwnerApply(map: Map<String, *>, callback: Callback.CommonCallback<T>) {
        // Like postAddressDetail, it takes Map<String, *> and sends it with setContent.
        http("$BASE_URL/api/member/ownerVerify")
            .setContent(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getVersion(callback: Callback.CommonCallback<T>) {
        // A GET with no parameters against the settings version endpoint, separate from version
        // above.
        http("$BASE_URL/api/setting/version")
            .get(callback)
    }


}
