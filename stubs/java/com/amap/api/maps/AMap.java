// Stands in for AMap's AMap: keeps the camera, markers, UI settings and camera listener of a map that draws nothing.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.904989, 116.405285), 10f, 0f, 0f);
    private float minZoom = 3f;
    private float maxZoom = 19f;
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int[] size = size();
        return new Projection(camera, size[0], size[1]);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    // The move is done at once; the listener hears of it on the main looper, as after a real map's frame.
    public void moveCamera(CameraUpdate update) {
        int[] size = size();
        CameraPosition moved = update.apply(size[0], size[1], minZoom, maxZoom);
        camera = moved;
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(moved);
                cameraListener.onCameraChangeFinish(moved);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Every marker ever added is returned, on screen or not, as the map's own list rather than a
     * copy; AMap returns only the markers within the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return markers;
    }

    public void setMinZoomLevel(float zoom) {
        setZoomRange(zoom, maxZoom);
    }

    public void setMaxZoomLevel(float zoom) {
        setZoomRange(minZoom, zoom);
    }

    private void setZoomRange(float min, float max) {
        minZoom = min;
        maxZoom = max;
        if (camera.zoom < min || camera.zoom > max) moveCamera(CameraUpdateFactory.newCameraPosition(camera));
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    // Before layout the map is taken to fill the screen.
    private int[] size() {
        if (view.getWidth() > 0 && view.getHeight() > 0) return new int[]{view.getWidth(), view.getHeight()};
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
