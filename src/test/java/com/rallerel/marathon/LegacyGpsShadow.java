package com.rallerel.marathon;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app targets SDK 22, where a device still takes GpsStatus listeners; Robolectric refuses
 * them on every SDK above 30 whatever the target, so this host takes them, and lets them go, as
 * that device would.
 */
@Implements(LocationManager.class)
public class LegacyGpsShadow extends ShadowLocationManager {
    /**
     * This is a set, so registering the same listener twice keeps one entry, and registration
     * order is kept.
     */
    private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<GpsStatus.Listener>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        // Every listener is accepted.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        // This returns a copy, so adding or removing while a caller walks the list does not
        // disturb it.
        return new ArrayList<GpsStatus.Listener>(gpsStatusListeners);
    }
}
