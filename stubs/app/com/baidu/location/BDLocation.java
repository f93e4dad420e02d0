package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the Baidu location SDK's fix, made from a platform GPS fix. Speed is in km/h
 * (the platform's m/s times 3.6), as the app shows stored fix speeds as km/h; radius is the
 * platform's accuracy in metres (0 if the fix has none); direction is the bearing in degrees.
 */
public class BDLocation {
    /** Location type of a GPS fix, in the real SDK's numbering. */
    public static final int TypeGpsLocation = 61;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final float direction;
    private final String time;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        speed = location.getSpeed() * 3.6f;
        direction = location.getBearing();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    /**
     * Always the GPS type here; the real SDK also reports network and failure types.
     */
    public int getLocType() {
        return TypeGpsLocation;
    }

    public String getTime() {
        return time;
    }
}
