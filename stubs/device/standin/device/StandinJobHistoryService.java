/*
 * Stand-in for the device's job history information service (package
 * jp.co.velralio.advop.jobhistoryinfoservice): records every history entry an app saves, in memory.
 */
package standin.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandinJobHistoryService extends BroadcastReceiver {
    /** The saved entries, oldest first: the extras of each SAVE_HISTORY_INFO request. */
    public static final List<Bundle> HISTORY = Collections.synchronizedList(new ArrayList<Bundle>());

    static void install(Application app, Handler handler) {
        HISTORY.clear();
        StandinSystemService.register(app, new StandinJobHistoryService(), handler,
                new String[]{"jp.co.velralio.advop.jobhistoryinfoservice.SAVE_HISTORY_INFO"});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HISTORY.add(intent.getExtras());
    }
}
