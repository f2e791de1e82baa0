/*
 * Reports one exception event on a worker thread, using only the values captured as final fields
 * when the task was constructed. run returns early when tracking is disabled, counts the attempt,
 * and rejects custom crashes whose type is not one of three allowed strings. Otherwise it converts
 * the extras map to JSON, builds the exception event and passes it to the tracker's dispatcher.
 * Any exception is logged and swallowed, and a JSONException additionally records and dispatches a
 * failure statistic.
 */
package onetrack;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import stats.StatisticsRecorder;

class ExceptionTrackTask implements Runnable {

  final OneTrackImpl tracker ;
  final boolean customCrash;
  final String crashType;
  final Map extras;
  final String processName;
  final String versionName;
  final String errorMessage;
  final String stackTrace;
  final String threadName;
  final long timestamp;

  ExceptionTrackTask(OneTrackImpl tracker , boolean customCrash, String crashType, Map extras, String processName, String versionName, String errorMessage, String stackTrace, String threadName, long timestamp) {
    this.tracker = tracker ;
    this.customCrash = customCrash;
    this.crashType = crashType;
    this.extras = extras;
    this.processName = processName;
    this.versionName = versionName;
    this.errorMessage = errorMessage;
    this.stackTrace = stackTrace;
    this.threadName = threadName;
    this.timestamp = timestamp;
  }

  @Override
  public void run() {
    try{
      if (tracker.isTrackingDisabled()) {
        return ;
      }
      // This counts the attempt before validation, so rejected custom crashes are included in this
      // total.
      StatisticsRecorder.record(tracker.config.getAppId(), "onetrack_bug_report", "tr", "", 1);
      // custom exceptions must use one of the known crash types
      if (customCrash && !Arrays.asList("java", "anr", "native").contains(crashType)) {
        Logger.warn("BaseOneTrackImp", "track custom exception failed, crashType invalid!!!");
        // A rejected custom crash is counted under this separate key and never reaches the
        // dispatcher.
        StatisticsRecorder.record(tracker.config.getAppId(), "onetrack_bug_report", "ch", "r2", 1);
        return;
      }

      // A JSONException thrown here or while building the event lands in the catch block below.
      JSONObject jsonObject = tracker.mapToJson(extras) ;
      EventDispatcher eventDispatcher = tracker.getDispatcher();
      eventDispatcher.dispatch("onetrack_bug_report", EventBuilder.buildExceptionEvent(processName, versionName, crashType, errorMessage, stackTrace, threadName, timestamp, tracker.config, jsonObject, tracker.settings, customCrash));
    }catch (Exception e) {
      Logger.error("BaseOneTrackImp", "trackException error: " + e.toString());
      // Only JSON failures produce the extra statistic and stat event; other exceptions are just
      // logged, so run never propagates an exception.
      if (e instanceof JSONException) {
        StatisticsRecorder.record(tracker.config.getAppId(), "onetrack_bug_report", "bu", "", 1);
        EventDispatcher eventDispatcher = tracker.getDispatcher();
        OneTrackImpl.dispatchStatEvent(eventDispatcher, tracker.config, tracker.settings, "onetrack_bug_report", "bu", "");
      }
    }
  }

}
