/*
 * Holds session, profile, balance, location and app-version values as properties whose reads and
 * writes go through AutoPreference delegates, each bound to a key and a default. The companion
 * exposes one shared instance for callers. clear() leaves removal to PreferenceUtils.clean().
 */
package com.vellalin.recycle.model

import com.vellalin.recycle.util.AutoPreference
import com.vellalin.recycle.util.PreferenceUtils

/**
 * @description 个人信息
 */
class UserInfo {
    companion object {
        /**
         * Reached as UserInfo.instance or UserInfo.getInstance(), from Kotlin and Java alike.
         */
        @JvmField
        val instance: UserInfo = UserInfo()

        /**
         * Returns the same object as the field above, so both routes see the same delegated
         * values.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    var token by AutoPreference("token", "")
    var userId by AutoPreference("user_id", "")
    //0-用户 ， 1-回收员
    var identity by AutoPreference("identity", "0")
    var haveCar by AutoPreference("have_car", false)

    //个人信息
    var nickname by AutoPreference("nickname", "")
    var phone by AutoPreference("phone", "")
    var faceUrl by AutoPreference("face_url", "")
    var gender by AutoPreference("gender", "")
    var sign by AutoPreference("sign", "")
    var region by AutoPreference("region", "")

    //金钱
    var money by AutoPreference("money", "")

    /**
     * The property name differs from its stored key, address_history_key.
     */
    var historyKey by AutoPreference("address_history_key", "")

    //系统相关参数
    var pushId by AutoPreference("push_id", "sys")
    var protocol by AutoPreference("protocol", false, "sys")
    //定位
    var city by AutoPreference("city", "","sys")
    var district by AutoPreference("district", "","sys")
    var address by AutoPreference("address", "","sys")
    /**
     * Coordinates are held as strings, so Double values such as those from LocationView must be
     * converted before assignment.
     */
    var latitude by AutoPreference("latitude", "","sys")
    var longitude by AutoPreference("longitude", "","sys")
    //app version
    var appVersion by AutoPreference("app_version", "", "sys")
    var appVersionCode by AutoPreference("app_version_code", 0, "sys")
    /**
     * Resets nothing itself; what gets removed is decided by PreferenceUtils.clean().
     */
    fun clear() {
        PreferenceUtils.clean()
    }

}
