/*
 * Sends the app's analytics events through two TrafficPolicy trackers built from
 * BackgroundExecutor configs. init must run first to build the main tracker, which trackEvent,
 * recordPageStart and recordPageEnd use; the one-hand tracker is built lazily on its first open
 * event. Every method catches Throwable and only logs it, so a failed setup or a null tracker
 * never reaches callers.
 */
package com.miui.touchassistant.stat;

import android.content.Context;
import android.util.Log;

import com.miui.touchassistant.AssistantApp;

import onetrack.BackgroundExecutor;
import onetrack.TrafficPolicy;

import java.util.HashMap;
import java.util.Map;

public class OneTrackAnalyticsImpl implements StatHelper.Analytics {
    private static final String APP_ID_TOUCH_ASSISTANT = "YOUR_ONETRACK_APP_ID";
    private static final String APP_ID_ONEHAND = "YOUR_ONETRACK_ONEHAND_APP_ID";
    /**
     * Main tracker; it stays null if init is never called or fails, and the track calls below then
     * throw and are only logged.
     */
    private TrafficPolicy oneTrack;
    /**
     * Created on demand by recordOneHandOpenEvent and reused by every later call.
     */
    private TrafficPolicy oneHandModeTrack;

    @Override
    public void init(Context context) {
        try {
            BackgroundExecutor config = new BackgroundExecutor.Builder()
                    .setAppId(APP_ID_TOUCH_ASSISTANT).setRegion("miui").setSandbox(false)
                    .setScope(TrafficPolicy.Scope.APP)
                    .setEnableLog(true)
                    .build();
            oneTrack = TrafficPolicy.create(context, config);
            TrafficPolicy.setup();
            TrafficPolicy.setDebugMode(false);
            Log.i("OneTrackAnalyticsImpl", "OneTrack has been initialized");
        } catch (Throwable t) {
            Log.i("OneTrackAnalyticsImpl", "OneTrack init error: " + t);
        }
    }

    @Override
    public void recordOneHandOpenEvent() {
        try {
            // No Context is passed to this method, so creation uses the application context from
            // AssistantApp; once the field is set, later calls skip this block.
            if (oneHandModeTrack == null) {
                BackgroundExecutor config = new BackgroundExecutor.Builder()
                        .setAppId(APP_ID_ONEHAND).setSandbox(false)
                        .setScope(TrafficPolicy.Scope.PLUGIN)
                        .setProject("touchassistant_handmode")
                        .setEnableRemote(false)
                        .setEnableLog(true)
                        .build();
                oneHandModeTrack = TrafficPolicy.create(AssistantApp.getAppContext(), config);
                TrafficPolicy.setup();
                TrafficPolicy.setDebugMode(false);
                Log.i("OneTrackAnalyticsImpl", "OneTrackForOneHandMode has been initialized");
            }
            // Still null here only if create returned null, in which case no event is sent.
            if (oneHandModeTrack != null) {
                Map<String, String> params = new HashMap<>();
                params.put("tip", "830.1.0.1.19157");
                params.put("open_way", "悬浮球");
                oneHandModeTrack.track("touchassistant_handmode", "open", params);
            }
        } catch (Throwable t) {
            Log.i("OneTrackAnalyticsImpl", "OneTrackForOneHandMode recordOneHandOpenEvent error: " + t);
        }
    }

    @Override
    public final void trackEvent(String category, String event) {
        try {
            oneTrack.track(event, new HashMap());
        } catch (Throwable t) {
            Log.e("OneTrackAnalyticsImpl", "trackEvent error: " + t.toString());
        }
    }

    @Override
    public final void trackEvent(String category, String event, Map params) {
        try {
            // params is passed on as given, so its null handling depends on track.
            oneTrack.track(event, params);
        } catch (Throwable t) {
            Log.e("OneTrackAnalyticsImpl", "trackEvent error: " + t.toString());
        }
    }

    @Override
    public final void recordPageStart(String page) {
        try {
            // The event name is the page plus a suffix, e.g. "settings" gives "settings_start",
            // pairing with "settings_end" from recordPageEnd.
            oneTrack.track(page + "_start", new HashMap());
        } catch (Throwable t) {
            Log.e("OneTrackAnalyticsImpl", "recordPageStart error: " + t.toString());
        }
    }

    @Override
    public final void recordPageEnd(String page) {
        try {
            oneTrack.track(page + "_end", new HashMap());
        } catch (Throwable t) {
            Log.e("OneTrackAnalyticsImpl", "recordPageEnd error: " + t.toString());
        }
    }
}
