/*
 * Routes messages on the supplied looper to the tracker: code 1 flushes pending work, code 2
 * forwards a HashMap payload, and any other code is ignored.
 */
package onetrack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

class TrackHandler extends Handler {

  final OneTrackImpl tracker ;

  TrackHandler(OneTrackImpl tracker, Looper looper) {
    super(looper);
    this.tracker = tracker ;
  }

  @Override
  public void handleMessage(Message msg) {
    // what == 1 flushes pending work, what == 2 carries a map payload
    switch (msg.what) {
      case 1:
        tracker.flushPending();
        break;
      case 2:
        // A code-2 message whose payload is not a HashMap is dropped without any log.
        if (msg.obj instanceof HashMap) {
          HashMap map = (HashMap) msg.obj;
          tracker.handleEventMap(map);
        }
        break;
      default:
        break;
    }
  }

}
