// Stands in for AMap's Projection: the visible region of a flat (tilt 0, bearing 0) Web Mercator view of 256-pixel tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Tilt and bearing are ignored, so the four corners always form an upright rectangle; AMap's
     * region follows a tilted or rotated camera.
     */
    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude), cy = y(camera.target.latitude);
        double dx = width / 2.0 / scale, dy = height / 2.0 / scale;
        return new VisibleRegion(latLng(cx - dx, cy + dy), latLng(cx + dx, cy + dy), latLng(cx - dx, cy - dy), latLng(cx + dx, cy - dy));
    }

    // World pixels at zoom 0; y grows southwards.
    static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128)))), x / 256 * 360 - 180);
    }
}
