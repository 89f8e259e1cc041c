// Stands in for AMap's AMapOptions: only a MapView built from options would read them, and none is.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
    public AMapOptions camera(CameraPosition position) {
        // The position is dropped; AMap keeps it as the map's first camera.
        return this;
    }
}
