/*
 * Runs AMap location updates for an activity, writes each successful fix into the UserInfo
 * singleton, and then tells the LocationView. The constructor creates the client, attaches the
 * listener and sets the options, and this calls start at once. start begins locating only when
 * fine location is already granted; otherwise it requests the permission and returns, so start has
 * to be called again after the grant. The listener calls onDestroy when the activity is null or
 * destroyed, and onDestroy clears the references and destroys the client.
 */
package com.vellalin.recycle.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.vellalin.recycle.base.Constants
import com.vellalin.recycle.listener.LocationView
import com.vellalin.recycle.model.UserInfo

class LocationHelper(hostActivity: Activity?, isOnce: Boolean, locationView: LocationView?) {
    var activity: Activity? = hostActivity

    /**
     * The error text is logged on every callback, success included; a nonzero errorCode ends
     * handling without touching UserInfo or the view.
     */
    private val aMapLocationListener = AMapLocationListener { location ->
        val errorText = "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo
        log("AmapError$errorText")
        // activity becomes null after onDestroy or when null was passed in, so a late callback
        // then destroys the client again.
        if (activity == null) {
            onDestroy()
        } else {
            if (activity!!.isDestroyed) {
                onDestroy()
            } else {
                if (location.errorCode != 0) return@AMapLocationListener
                log("latitude" + location.latitude)
                log("longitude" + location.longitude)
                UserInfo.getInstance().latitude = location.latitude.toString()
                UserInfo.getInstance().longitude = location.longitude.toString()
                UserInfo.getInstance().city = location.city
                UserInfo.getInstance().district = location.district
                UserInfo.getInstance().address = location.description
                // Uses the constructor's locationView, so clearing the view field in onDestroy
                // does not stop this call.
                locationView?.onLocationSuccess(location.latitude, location.longitude, location.city)
            }
        }
    }

    private var view: LocationView? = locationView
    private val mLocationClient: AMapLocationClient

    /**
     * Runs after aMapLocationListener and view are initialized, because Kotlin runs property
     * initializers and init blocks in declaration order.
     */
    init {
        mLocationClient = AMapLocationClient(activity?.applicationContext)
        mLocationClient.setLocationListener(aMapLocationListener)
        initLocation(isOnce)
    }

    /**
     * 初始化定位
     */
    private fun initLocation(isOnce: Boolean) {
        val option = AMapLocationClientOption()
        /*设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。*/
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        /*设置是否只定位一次,默认为false*/
        option.isOnceLocation = isOnce
        option.isOnceLocationLatest = true
        /*设置是否返回地址信息（默认返回地址信息）*/
        option.isNeedAddress = true
        /*设置是否使用缓存定位*/
        option.isLocationCacheEnable = true
        /*给定位客户端对象设置定位参数*/
        mLocationClient.setLocationOption(option)
        start()
    }

    private fun checkLocationPermission(): Boolean {
        // Runtime permissions exist from API 23; below that the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The result goes to the activity under Constants.REQ_CODE_LOCATION_PERMISSION;
                // nothing here listens for it, so the host must call start once permission is
                // granted.
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), Constants.REQ_CODE_LOCATION_PERMISSION)
                return false
            }
        }
        return true
    }

    fun start() {
        if (checkLocationPermission()) {
            mLocationClient.startLocation()
        }
    }

    /**
     * Called by the host and by the listener itself; afterwards the listener treats any further
     * callback as coming from a gone activity.
     */
    fun onDestroy() {
        activity = null
        view = null
        mLocationClient.onDestroy()
    }

    companion object {
        private const val TAG = "LocationHelper"

        /**
         * Same as the constructor, but takes an AppCompatActivity and a view that cannot be null.
         */
        fun init(activity: AppCompatActivity, isOnce: Boolean, view: LocationView): LocationHelper {
            return LocationHelper(activity, isOnce, view)
        }
    }
}
