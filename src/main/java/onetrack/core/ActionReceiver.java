/*
 * Forwards each received broadcast to EventExecutor as an IntentTask that carries this receiver
 * and the intent.
 */
package onetrack.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context pContext, final Intent pIntent) {
        EventExecutor.execute(new IntentTask(this, pIntent));
    }
}
