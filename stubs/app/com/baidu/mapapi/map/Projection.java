package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's screen/geo projection; the app only keeps a reference.
 */
public class Projection {
}
