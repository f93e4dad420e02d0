package com.rallerel.marathon;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The app targets SDK 22, where a device still takes GpsStatus listeners; Robolectric refuses
 * them on every SDK above 30 whatever the target, so this host takes them as that device would.
 */
@Implements(LocationManager.class)
public class LegacyGpsShadow extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }
}
