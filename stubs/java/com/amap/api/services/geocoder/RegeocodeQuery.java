// Stands in for AMap's RegeocodeQuery: Geocoder takes neither a radius nor a coordinate type, so only the point counts.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
