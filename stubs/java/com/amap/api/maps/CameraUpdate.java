// Stands in for AMap's CameraUpdate: a camera move, resolved against the map's size and zoom range.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int[] padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int... padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(int width, int height, float minZoom, float maxZoom) {
        if (bounds == null) {
            return new CameraPosition(position.target, Math.max(minZoom, Math.min(maxZoom, position.zoom)), position.tilt, position.bearing);
        }
        // Fit the bounds into the view less the padding (left, right, top, bottom), centred in what is left.
        double x0 = Projection.x(bounds.southwest.longitude), x1 = Projection.x(bounds.northeast.longitude);
        double y0 = Projection.y(bounds.northeast.latitude), y1 = Projection.y(bounds.southwest.latitude);
        int l = padding[0], r = padding[1], t = padding[2], b = padding[3];
        double fit = Math.min(Math.log(Math.max(1, width - l - r) / (x1 - x0)), Math.log(Math.max(1, height - t - b) / (y1 - y0))) / Math.log(2);
        float zoom = (float) Math.max(minZoom, Math.min(maxZoom, fit));
        double scale = Math.pow(2, zoom);
        return new CameraPosition(Projection.latLng((x0 + x1) / 2 - (l - r) / 2.0 / scale, (y0 + y1) / 2 - (t - b) / 2.0 / scale), zoom, 0f, 0f);
    }
}
