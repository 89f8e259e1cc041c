// Stands in for AMap's Marker: a marker kept by the map, with its position and attached object.
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private Object object;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    // Nothing is drawn, so a new icon changes nothing seen.
    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
