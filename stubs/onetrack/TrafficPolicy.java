// Stand-in for the analytics SDK's tracker: each tracked event becomes a log line (tag "OneTrack")
// and nothing is sent anywhere.
package onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TrafficPolicy {
    public enum Scope { APP, PLUGIN }

    private final String appId;

    private TrafficPolicy(String appId) {
        this.appId = appId;
    }

    public static TrafficPolicy create(Context context, BackgroundExecutor config) {
        return new TrafficPolicy(config.appId);
    }

    public static void setup() {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public void track(String event, Map params) {
        Log.i("OneTrack", appId + " " + event + " " + params);
    }

    public void track(String project, String event, Map params) {
        Log.i("OneTrack", appId + " " + project + " " + event + " " + params);
    }
}
