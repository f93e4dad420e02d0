package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapView options; the app passes default options only.
 */
public class BaiduMapOptions {
}
