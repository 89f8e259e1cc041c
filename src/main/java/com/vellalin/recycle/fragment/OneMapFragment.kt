/*
 * Shows a map with a pin for the user and a pin for a recycler, then fits the camera so both are
 * in view. newInstance packs two coordinate strings and a recycler JSON string into the fragment
 * arguments, and init reads them back. The user marker is added when lat and lng are present. The
 * recycler marker, the tap handler on vLocation, the camera fit and the map UI settings are
 * applied only when the recycler JSON is present as well. Every marker goes into markerList, which
 * is the only input to the camera bounds. The fragment's lifecycle callbacks are passed on to
 * mapView.
 */
package com.vellalin.recycle.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.vellalin.recycle.R
import com.vellalin.recycle.base.BaseFragment
import com.vellalin.recycle.bean.OrderDetailBean
import com.vellalin.recycle.util.Dimens
import com.vellalin.recycle.util.loadAvatarImageToMarker
import com.vellalin.recycle.weight.RoundImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lihang.ShadowLayout
import kotlinx.android.synthetic.main.fragment_one_map.*

class OneMapFragment : BaseFragment() {

    // Assigned in init from mapView.map, so no marker or camera call may run before init.
    private lateinit var aMap: AMap

    companion object {
        /**
         * Coordinates stay strings until the markers are built; recycler must be a JSON object
         * that Gson can map to IcurrentPositionDTOBean.
         */
        fun newInstance(lat: String, lng: String, recycler: String): OneMapFragment {
            val fragment = OneMapFragment()
            val args = Bundle()
            args.putString("lat", lat)
            args.putString("lng", lng)
            args.putString("recycler", recycler)
            fragment.arguments = args
            return fragment
        }
    }


    override fun init() {
        // The MapView must get onCreate before its map is read on the next line.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map

        arguments?.getString("lat")?.let { lat ->
            arguments?.getString("lng")?.let { lng ->
                addUserMarker(
                    lat,
                    lng
                )
                arguments?.getString("recycler")
                    ?.let { recyclerJson ->
                        addRecyclerMarker(
                            Gson().fromJson<OrderDetailBean.DataBean.IcurrentPositionDTOBean>(
                                recyclerJson, object : TypeToken<OrderDetailBean.DataBean.IcurrentPositionDTOBean>() {}.type
                            )
                        )

                        // A tap repeats the startup fit below, so the view returns to all markers
                        // after the user has panned or zoomed.
                        mView.findViewById<ShadowLayout>(R.id.vLocation).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val boundsBuilder = LatLngBounds.builder()
                                for (item in markerList) {
                                    boundsBuilder.include(item.position)
                                }

                                // The four paddings (58, 58, 80 and 10 dp) keep the markers clear
                                // of the map edges.
                                aMap.moveCamera(
                                    CameraUpdateFactory.newLatLngBoundsRect(
                                        boundsBuilder.build(),
                                        Dimens.dip2px(58f),
                                        Dimens.dip2px(58f),
                                        Dimens.dip2px(80f),
                                        Dimens.dip2px(10f)
                                    )
                                )
                            }
                        })

                        // Fit the camera so that every marker is visible
                        val boundsBuilder = LatLngBounds.builder()
                        // The list holds one or two markers. If the recycler had no latitude, the
                        // bounds cover only the user marker.
                        for (item in markerList) {
                            boundsBuilder.include(item.position)
                        }
                        aMap.moveCamera(
                            CameraUpdateFactory.newLatLngBoundsRect(
                                boundsBuilder.build(),
                                Dimens.dip2px(58f),
                                Dimens.dip2px(58f),
                                Dimens.dip2px(80f),
                                Dimens.dip2px(10f)
                            )
                        )

                        aMap.uiSettings?.setZoomControlsEnabled(false)
                        aMap.uiSettings?.setMyLocationButtonEnabled(false)
                        aMap.uiSettings?.setLogoBottomMargin(-250)
                        // From here on the zoom is held between levels 10 and 19.
                        aMap.setMinZoomLevel(10f)
                        aMap.setMaxZoomLevel(19f)
                    }
            }
        }

    }

    // The MapView gets no lifecycle events of its own, so each of these overrides passes the
    // fragment's event on to it.
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_one_map
    }


    private fun addRecyclerMarker(item: OrderDetailBean.DataBean.IcurrentPositionDTOBean) {
        if (item.latitude.isNullOrEmpty()) return
        val options = MarkerOptions()
        // The anchor (0.5, 1.0) puts the bottom centre of the icon on the coordinate, so a
        // pin-shaped view points at the spot.
        options.anchor(0.5f, 1.0f)
        options.zIndex(15f)
        options.position(LatLng(item.latitude.toDouble(), item.longitude.toDouble()))
        val markerView: View = View.inflate(mContext, R.layout.layout_marker_recycler, null)
        val avatar: RoundImageView = markerView.findViewById(R.id.avatar)
        markerView.findViewById<TextView>(R.id.name).text = item.recyclerName
        // weight is put into the label with %s. A null weight prints as "null".
        markerView.findViewById<TextView>(R.id.weight).text = String.format("已载重%skg", item.weight)
        // No icon is set here; avatar is handed to loadAvatarImageToMarker, and its root view
        // (markerView) becomes the icon once the image loads.
        val marker = aMap.addMarker(options)
        loadAvatarImageToMarker(avatar, item.recyclerPicture, marker)
        // The marker carries recyclerId as its object tag.
        marker.`object` = item.recyclerId
        markerList.add(marker)
    }

    // Holds markers in the order they were added: user first, then recycler. Only the camera
    // bounds code reads it.
    private val markerList = ArrayList<Marker>()

    private fun addUserMarker(lat: String, lng: String) {
        // Returns early on an empty lat. lng is parsed without that check.
        if (lat.isEmpty()) return
        val options = MarkerOptions()
        options.anchor(0.5f, 1.0f)
        options.zIndex(15f)
        options.position(LatLng(lat.toDouble(), lng.toDouble()))
        // Unlike the recycler marker, the icon here is built at once from a static layout.
        options.icon(BitmapDescriptorFactory.fromView(View.inflate(mContext, R.layout.layout_marker_user, null)))
        val marker = aMap.addMarker(options)
        marker.`object` = ""
        markerList.add(marker)
    }

}
