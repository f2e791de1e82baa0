/*
 * Forwards the app's statistics events, all tagged with the "touchassistant" category, to one
 * Analytics implementation held in a static field. init creates that implementation and release
 * clears it. Events recorded before init or after release are dropped because every call checks
 * for null first.
 */
package com.miui.touchassistant.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's statistics events to the analytics implementation created in init.
 */
public class StatHelper {
    private static final String CATEGORY = "touchassistant";
    /**
     * Null until init and again after release; each record method checks it before use.
     */
    private static Analytics analytics;

    public interface Analytics {
        void init(Context context);

        void recordOneHandOpenEvent();

        void trackEvent(String category, String event);

        void trackEvent(String category, String event, Map map);

        void recordPageStart(String page);

        void recordPageEnd(String page);
    }

    public static void init(Context context) {
        // Each init replaces any earlier instance with a new one.
        analytics = new OneTrackAnalyticsImpl();
        analytics.init(context);
    }

    public static void release(Context context) {
        analytics = null;
    }

    public static void recordCountEvent(String event) {
        if (analytics != null) {
            analytics.trackEvent(CATEGORY, event);
        }
    }

    /**
     * motionBehavior is "0" (sliding) or "1" (clicking).
     */
    public static void recordMotionBehavior(String motionBehavior) {
        if (analytics != null) {
            Map<String, String> params = new HashMap<>();
            params.put("motion_behavior", motionBehavior);
            // Sends the behaviour as the single "motion_behavior" parameter of an event with the
            // same name.
            analytics.trackEvent(CATEGORY, "motion_behavior", params);
        }
    }

    public static void trackOneHandedModeActivated() {
        if (analytics != null) {
            analytics.recordOneHandOpenEvent();
        }
    }
}
