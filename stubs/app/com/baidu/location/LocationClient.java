package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. While started, it hands every fix of the
 * platform's GPS provider, as a BDLocation, to the registered listeners on the main thread.
 * Fixes are not thinned by the scan span: each platform fix is passed on.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The options are not used: every platform fix is passed on.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            // Only the GPS provider is asked; the real client also locates by network.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    gpsListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager.removeUpdates(gpsListener);
        }
    }

    /**
     * Does nothing: fixes come from the platform's updates while started. (Callers call this from
     * inside the listener, so it must not call back itself.)
     */
    public void requestLocation() {
    }
}
