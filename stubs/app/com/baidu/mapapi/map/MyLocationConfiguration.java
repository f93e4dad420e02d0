package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's "my location" layer settings; the app uses only the mode.
 */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
