/*
 * Stand-in for the device's system service (the jp.co.velralio.isdk.sdkservice.* function, auth,
 * system and panel services, the settings and help services) as the scanner app sees it through
 * Android broadcasts. It answers the ordered broadcasts from its in-memory state by setting their
 * result extras, records the notices the app sends, and sends the events the app subscribed to.
 * It runs inside the Robolectric application on its own thread; install() registers it. As a
 * listener of StandinDevice it sends the device's status and job changes as events.
 */
package standin.device;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandinSystemService extends BroadcastReceiver implements StandinDevice.Listener {
    private static final String SDK = "jp.co.velralio.isdk.sdkservice.";
    private static final String SCAN = SDK + "function.scan.";
    private static final String AUTH = SDK + "auth.";
    private static final String SYSTEM = SDK + "system.SystemManager.";
    private static final String PANEL = SDK + "panel.";
    private static final String CONFIG = SDK + "system.AsyncConfigChangeEvent.";

    /** Notices the service only records. */
    private static final String[] NOTICES = {
            PANEL + "SET_APP_STAT", PANEL + "NOTIFY_LAUNCH", SYSTEM + "APP_COUNTER",
            PANEL + "DISPLAY_ALERT_DIALOG", PANEL + "UPDATE_ALERT_DIALOG", PANEL + "HIDE_ALERT_DIALOG",
            "jp.co.velralio.advop.helpservice.APP_START", "jp.co.velralio.advop.helpservice.APP_END",
            "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON"};

    private static final String[] REQUESTS = {
            SCAN + "AsyncAppState.RECEIVE_APP_STATE", SCAN + "AsyncJobEvent.RECEIVE_JOB_EVENT",
            SCAN + "AsyncResetTimerEvent.RECEIVE_TIMER_EVENT",
            SCAN + "AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT",
            CONFIG + "RECEIVE_CONFIG_CHANGE_EVENT",
            AUTH + "GET_AUTH_STATE", AUTH + "GET_AUTH_SETTING", AUTH + "GET_AUTH_SETTING_DETAIL",
            AUTH + "LOCK_LOGOUT", AUTH + "UNLOCK_LOGOUT",
            SDK + "system.PowerMode.CONTROLLER_STATE_REQUEST", PANEL + "NOTIFY_FOREGROUND_APP",
            SYSTEM + "GET_SHUTDOWN_READY", SYSTEM + "GET_SYSCONFIG", SYSTEM + "GET_USER_CUSTOMIZE",
            "jp.co.velralio.advop.settings2.ENABLE_BACKKEY"};

    private final Application mApp;

    /** Logged-in user; LOGIN_STATUS is true while it is set. */
    public volatile String userId = "user01";
    public volatile boolean scannerAvailable = true;
    public volatile boolean userAuth = true;
    public volatile boolean shutdownReady = false;
    public volatile boolean backKeyEnabled = true;
    public volatile boolean userCustomize = true;
    /** HDD_CONNECT of the system configuration; 1 = a hard disk is fitted. */
    public volatile int hddConnect = 1;
    /** Configuration change count, sent with each config change event. */
    public volatile int configChangeCount = 0;
    /** Whether the logout is locked by a running job. */
    public volatile boolean logoutLocked = false;
    /** Package last notified as foreground app. */
    public volatile String foregroundApp = null;
    /** The device whose job the panel's stop key stops. */
    public volatile StandinDevice device;
    /** Every notice the app sent, in order. */
    public final List<Intent> notices = Collections.synchronizedList(new ArrayList<Intent>());

    private volatile boolean mAppStateOn;
    private volatile String mJobSubscription;
    private volatile boolean mResetTimerOn;
    private volatile boolean mResetSettingOn;
    private volatile boolean mConfigChangeOn;
    private int mSubscriptionCount = 0;

    private StandinSystemService(Application app) {
        mApp = app;
    }

    /**
     * Registers the system service, the program-info and job-history services and the preset icon
     * provider in the application; they answer on their own thread.
     *
     * @param app the Robolectric application
     * @return the system service
     */
    public static StandinSystemService install(Application app) {
        HandlerThread thread = new HandlerThread("StandinSystemService");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        StandinSystemService service = new StandinSystemService(app);
        register(app, service, handler, REQUESTS, NOTICES);
        StandinProgramInfoService.install(app, handler);
        StandinJobHistoryService.install(app, handler);
        return service;
    }

    static void register(Context app, final BroadcastReceiver receiver, Handler handler, String[]... actions) {
        for (String[] list : actions) {
            for (String action : list) {
                IntentFilter filter = new IntentFilter(action);
                // Ahead of the app's own receivers of the same actions, as a service answers first.
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                // One receiver per action: Robolectric binds an ordered broadcast's result to its
                // receiver when it is sent, so broadcasts sent at once must not share a receiver.
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receiver.setPendingResult(getPendingResult());
                        receiver.onReceive(context, intent);
                    }
                }, filter, null, handler);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String name = action.substring(action.lastIndexOf('.') + 1);
        boolean receive = intent.getBooleanExtra("RECEIVE_SETTING", false);
        Bundle result = new Bundle();
        if ("RECEIVE_APP_STATE".equals(name)) {
            mAppStateOn = receive;
            result.putInt("ERROR_CODE", 0);
            // The scan function's event connection comes up (or goes down) with the subscription.
            mApp.sendBroadcast(new Intent(SCAN + "AsyncConnection.CONNECT_STATE").putExtra("STATE", receive));
        } else if ("RECEIVE_JOB_EVENT".equals(name)) {
            String id = receive ? "subscription" + (++mSubscriptionCount) : mJobSubscription;
            mJobSubscription = receive ? id : null;
            result.putString("SUBSCRIBED_ID", id);
        } else if ("RECEIVE_TIMER_EVENT".equals(name)) {
            mResetTimerOn = receive;
            result.putInt("RESULT", 0);
        } else if ("RECEIVE_RESET_SETTING_EVENT".equals(name)) {
            mResetSettingOn = receive;
            result.putInt("RESULT", 0);
        } else if ("RECEIVE_CONFIG_CHANGE_EVENT".equals(name)) {
            mConfigChangeOn = receive;
            Intent reply = new Intent(SDK + "system.AsyncConnection.CONNECT_STATE");
            reply.putExtra("ERROR_CODE", 0);
            mApp.sendBroadcast(reply);
            return;
        } else if ("GET_AUTH_STATE".equals(name)) {
            putAuthState(result);
        } else if ("GET_AUTH_SETTING".equals(name)) {
            result.putBoolean("RESULT", true);
            for (String key : new String[]{"USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH", "DOCUMENT_ADMIN_AUTH", "NETWORK_ADMIN_AUTH"}) {
                result.putBoolean(key, false);
            }
            result.putBoolean("USER_AUTH", userAuth);
        } else if ("GET_AUTH_SETTING_DETAIL".equals(name)) {
            result.putBoolean("RESULT", true);
            result.putBoolean("SCANNER_AUTH", userAuth);
        } else if ("LOCK_LOGOUT".equals(name) || "UNLOCK_LOGOUT".equals(name)) {
            logoutLocked = "LOCK_LOGOUT".equals(name);
            result.putBoolean("RESULT", true);
        } else if ("CONTROLLER_STATE_REQUEST".equals(name)) {
            result.putBoolean("RESULT", true);
        } else if ("NOTIFY_FOREGROUND_APP".equals(name)) {
            foregroundApp = intent.getStringExtra("REQUEST_CMP");
            result.putInt("RESULT", 0);
            Intent reply = new Intent(PANEL + "NOTIFY_FOREGROUND_APP_RES");
            reply.putExtra("REQUEST_CMP", foregroundApp);
            reply.putExtra("RESULT", 0);
            mApp.sendBroadcast(reply);
        } else if ("GET_SHUTDOWN_READY".equals(name)) {
            result.putBoolean("RESULT", shutdownReady);
        } else if ("GET_SYSCONFIG".equals(name)) {
            Intent reply = new Intent(SYSTEM + "GET_SYSCONFIG_RESULT");
            reply.putExtra("HDD_CONNECT", hddConnect);
            mApp.sendBroadcast(reply);
            return;
        } else if ("GET_USER_CUSTOMIZE".equals(name)) {
            result.putBoolean("ENABLE", userCustomize);
        } else if ("ENABLE_BACKKEY".equals(name)) {
            result.putBoolean("ENABLE", backKeyEnabled);
        } else {
            notices.add(intent);
            if ("PRESSED_STOP_BUTTON".equals(name)) {
                device.stopKey();
            }
            return;
        }
        setResultCode(Activity.RESULT_OK);
        setResultExtras(result);
    }

    private void putAuthState(Bundle result) {
        result.putBoolean("RESULT", true);
        result.putString("USER_ID", userId);
        result.putString("USER_NAME", userId);
        for (String key : new String[]{"MACHINE_ADMIN_PERMISSION", "USER_ADMIN_PERMISSION",
                "DOCUMENT_ADMIN_PERMISSION", "NETWORK_ADMIN_PERMISSION", "CERTIFICATE_USER_PERMISSION",
                "SUPERVISOR_PERMISSION"}) {
            result.putString(key, "none");
        }
        result.putBoolean("LOGIN_STATUS", userId != null);
        for (String key : new String[]{"IS_COPIER_AVAILABLE", "IS_DOCUMENT_SERVER_AVAILABLE",
                "IS_FAX_AVAILABLE", "IS_PRINTER_AVAILABLE", "IS_BROWSER_AVAILABLE"}) {
            result.putBoolean(key, true);
        }
        result.putBoolean("IS_SCANNER_AVAILABLE", scannerAvailable);
        result.putStringArrayList("DISABLE_APP_LIST", new ArrayList<String>());
    }

    @Override
    public void onScannerStatusChanged(String statusJson) {
        sendAppState(statusJson);
    }

    @Override
    public void onJobChanged(String jobJson) {
        sendJobEvent(jobJson);
    }

    /**
     * Sends the scanner status to the app if it receives application state events.
     *
     * @param statusJson scanner status object, as the web API's scanner status body
     */
    public void sendAppState(String statusJson) {
        if (mAppStateOn) {
            send(SCAN + "AsyncAppState.STATE_EVENT", "APP_STATE", "{\"data\":" + statusJson + "}");
        }
    }

    /**
     * Sends a job status to the app if it receives job events.
     *
     * @param jobStatusJson job status object, as the web API's job status body
     */
    public void sendJobEvent(String jobStatusJson) {
        if (mJobSubscription != null) {
            send(SCAN + "AsyncJobEvent.JOB_EVENT", "JOB_EVENT", "{\"data\":" + jobStatusJson + "}");
        }
    }

    /**
     * Sends the reset timer state to the app if it receives reset timer events.
     *
     * @param counting whether the device's auto reset timer counts
     */
    public void sendResetTimer(boolean counting) {
        if (mResetTimerOn) {
            send(SCAN + "AsyncResetTimerEvent.RESET_TIMER_EVENT", "RESET_TIMER_EVENT",
                    "{\"data\":{\"resetTimerStatus\":\"" + (counting ? "counting" : "not_counting") + "\"}}");
        }
    }

    /**
     * Tells the app to reset its job settings if it receives reset setting events.
     *
     * @param reason "other" or "charge_unit_limit"
     */
    public void sendResetSetting(String reason) {
        if (mResetSettingOn) {
            send(SCAN + "AsyncResetJobSettingEvent.RESET_SETTING_EVENT", "RESET_SETTING_EVENT",
                    "{\"reason\":\"" + reason + "\"}");
        }
    }

    /**
     * Counts a configuration change made from remote and tells the app if it receives config
     * change events.
     */
    public void changeConfiguration() {
        configChangeCount++;
        if (mConfigChangeOn) {
            send(CONFIG + "CONFIG_CHANGE_EVENT", "CONFIG_CHANGE_EVENT",
                    "{\"event\":\"config_change_from_remote\",\"data\":{\"count\":" + configChangeCount + "}}");
        }
    }

    /**
     * Tells the app the device's power mode changed.
     *
     * @param mode 0 (awake) to 5; 3 is the night mode, 4 and 5 cut the power
     */
    public void sendPowerMode(int mode) {
        mApp.sendBroadcast(new Intent(SDK + "system.PowerMode.POWER_MODE_RESULT").putExtra("POWER_MODE", mode)
                .putExtra("REASON", 0));
    }

    private void send(String action, String key, String json) {
        Intent intent = new Intent(action);
        intent.putExtra(key, json);
        mApp.sendBroadcast(intent);
    }
}
