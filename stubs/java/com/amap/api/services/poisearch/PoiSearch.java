// Stands in for AMap's PoiSearch: finds places through android.location.Geocoder and answers on the main looper (1000 = success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * AMap limits results to this POI category, but the stub drops ctgr.
         */
        public Query(String query, String ctgr, String city) {
            keyword = query;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    // Geocoder takes no radius: a bound searches the places at its centre.
    public static class SearchBound {
        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    // One page of up to pageSize places: near the bound's centre, else the keyword within the city.
    public void searchPOIAsyn() {
        Handler handler = new Handler(Looper.getMainLooper());
        Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                ArrayList<PoiItem> pois = new ArrayList<>();
                for (Address a : found) {
                    // Every id is empty here, whereas AMap's PoiItem carries the POI's own id.
                    PoiItem poi = new PoiItem("", new LatLonPoint(a.getLatitude(), a.getLongitude()),
                            orEmpty(a.getFeatureName()), orEmpty(a.getThoroughfare()) + orEmpty(a.getSubThoroughfare()));
                    poi.setCityName(orEmpty(a.getLocality()));
                    poi.setAdName(orEmpty(a.getSubLocality()));
                    poi.setProvinceName(orEmpty(a.getAdminArea()));
                    pois.add(poi);
                }
                handler.post(() -> listener.onPoiSearched(new PoiResult(pois, query), 1000));
            }

            @Override
            public void onError(String message) {
                handler.post(() -> listener.onPoiSearched(null, 1804));
            }
        };
        // pageNum is never read, so every page repeats the first results; AMap returns the page
        // asked for.
        Geocoder geocoder = new Geocoder(context);
        if (bound != null) {
            // With a bound, only the centre is reverse-geocoded and the keyword is ignored; AMap
            // searches the keyword inside the circle.
            geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), query.pageSize, answer);
        } else {
            geocoder.getFromLocationName((query.city + " " + query.keyword).trim(), query.pageSize, answer);
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
