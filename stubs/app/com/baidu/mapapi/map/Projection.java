package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's screen/geo projection: a flat one, the map's target at the
 * view's centre and 256 * 2^zoom pixels to 360 degrees.
 */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, map.status.zoom) / 360;
        return new Point((int) Math.round(map.view.getWidth() / 2 + (point.longitude - map.status.target.longitude) * scale),
                (int) Math.round(map.view.getHeight() / 2 - (point.latitude - map.status.target.latitude) * scale));
    }
}
