package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller. It draws no tiles; it keeps the overlays
 * added to it, the camera state, the "my location" data and the listeners, and tells the loaded
 * callback once its MapView has been laid out.
 */
public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    MapStatus status = new MapStatus(null, 12);
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    boolean trafficEnabled;
    float maxZoom = 21;
    float minZoom = 3;
    OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback loadedCallback;
    private final Projection projection = new Projection(this);

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker((MarkerOptions) options) : new Overlay(options);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applied at once; the real map animates the camera change.
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The callback is told once, on the main thread, after the view is (or has been) laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (view.isLaidOut()) {
            mapLoaded();
        }
    }

    /** A tap at a view point reaches the marker listener for the last marker added within 20 pixels of it. */
    void tap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0 && markerClickListener != null; i--) {
            if (overlays.get(i) instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) overlays.get(i)).getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= 20) {
                    markerClickListener.onMarkerClick((Marker) overlays.get(i));
                    return;
                }
            }
        }
    }

    void mapLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }
}
