package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu route search SDK's walking route; the app uses only the step type.
 */
public class WalkingRouteLine {
    public static class WalkingStep {
    }
}
