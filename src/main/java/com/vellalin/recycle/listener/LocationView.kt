/*
 * Callback through which a location result is handed back as latitude, longitude and city.
 */
package com.vellalin.recycle.listener

/**
 * @description 通过接口方式返回定位信息
 */
interface LocationView {
    fun onLocationSuccess(lat: Double, lng: Double, city: String)
}
