// Stands in for AMap's GeocodeSearch: hands geocoding to android.location.Geocoder and answers on the main looper (1000 = success).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    // No address at the point is still a success, with empty fields; a failed lookup gives no result and AMap's network error.
    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                Address a = found.isEmpty() ? new Address(null) : found.get(0);
                // The city code is filled with the address's postal code, a different number from
                // the city code AMap's own lookup reports.
                RegeocodeAddress address = new RegeocodeAddress(orEmpty(a.getLocality()), orEmpty(a.getSubLocality()), orEmpty(a.getPostalCode()));
                handler.post(() -> listener.onRegeocodeSearched(new RegeocodeResult(address), 1000));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> listener.onRegeocodeSearched(null, 1804));
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        new Geocoder(context).getFromLocationName((query.city + " " + query.locationName).trim(), 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                List<GeocodeAddress> addresses = new ArrayList<>();
                // Points come from Android's Geocoder in WGS-84, whereas AMap's geocoding answers
                // with GCJ-02 coordinates inside China.
                for (Address a : found) addresses.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
                handler.post(() -> listener.onGeocodeSearched(new GeocodeResult(addresses), 1000));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> listener.onGeocodeSearched(null, 1804));
            }
        });
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
