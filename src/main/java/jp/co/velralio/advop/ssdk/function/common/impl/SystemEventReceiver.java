/*
 * Bridges the app and an SDK service through broadcast intents. onReceive sorts incoming service
 * broadcasts by action, pulls typed values out of their extras and forwards each one to the single
 * registered AsyncEventListener through a matching notify method, dropping the event when no
 * listener is set. The request methods work the other way. reqPowerModeAct retries a power-state
 * request on a background task until the service answers true. notifyForegroundApp,
 * getShutDownReady and getEnableBackKey send an ordered broadcast and wait on an
 * SDKServiceResultReceiver for the reply extras. reqGetSysconfig sends without waiting, and its
 * answer arrives later through onReceive.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class SystemEventReceiver extends AbstractEventReceiver {
    // Configuration key
    private static final String KEY_REASON = "REASON";
    private static final String KEY_MODE = "POWER_MODE";
    private static final String KEY_HDD = "HDD_AVAILABLE";
    private static final String KEY_OFFLINE = "OFFLINE_MODE";
    private static final String KEY_OFFLINE_MODE_DETAIL = "OFFLINE_MODE_DETAIL";
    public static final String REQ_POWER_MODE_ACT_PKG_NAME = "PACKAGE_NAME";
    public static final String REQ_POWER_MODE_ACT_STATE = "STATE";

    public static final String REQ_POWER_MODE_ACT_RESULT = "RESULT";

    public static final String ENABLE = "ENABLE";

    public static final int RESULT_SUCCESS = 0;
    /**
     * These result codes are for callers of notifyForegroundApp. That method produces only
     * RESULT_OTHER and RESULT_TIMEOUT itself and passes every other value through as the service
     * sent it.
     */
    public static final int RESULT_PANEL_OFF = -4;
    public static final int RESULT_BACKGROUND = -5;
    public static final int RESULT_OTHER = -98;
    public static final int RESULT_TIMEOUT = -99;
    /**
     * Offline detail value that suppresses the offline-mode callback. A missing detail extra reads
     * as 0, so those broadcasts are still forwarded.
     */
    private static final int OFFLINE_DETAIL_PAPER_SETTING = 6;

    private static final String TAG = "KA:FC:CM:IM:SysEvRcvr";

    /**
     * Only one listener is held at a time, so a new registration replaces the previous one. While
     * this is null, every notify method returns without doing anything.
     */
    private AsyncEventListener mSystemEventListener = null;
    /**
     * Holds the most recently started power-mode request, so that a new request can cancel the one
     * still running.
     */
    private SystemPowerModeReqTask mSystemPowerModeReqTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");

        // The extras decide which group of actions is checked. Locale-change and shutdown-ready
        // are matched only when there are no extras; if they arrive with extras, they match no
        // branch and are only logged.
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (bundle != null) {
            if (action.equals("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT")) {
                int powerMode   = bundle.getInt(KEY_MODE);
                // A missing reason reads as -1 and a missing mode as 0, so the listener can tell
                // an absent reason apart from a reason of zero.
                int powerReason = bundle.getInt(KEY_REASON, -1);
                notifySysPowerModeResult(powerMode,powerReason);
                Log.i(TAG, "PowerMode:" + powerMode + " PowerReason:" + powerReason);
            } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY")) {
                boolean hddAvailable    = bundle.getBoolean(KEY_HDD);
                notifySysPowerModeResult(hddAvailable);
                Log.i(TAG, "HddAvailable:" + hddAvailable);
            } else if (action.equals("jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT")) {
                int offLineMode = bundle.getInt(KEY_OFFLINE);
                int detail = bundle.getInt(KEY_OFFLINE_MODE_DETAIL, 0);
                // 給紙設定切替中にオフラインモードを通知しない
                if (OFFLINE_DETAIL_PAPER_SETTING != detail) {
                    notifySysOffLineModeResult(offLineMode);
                }
                Log.i(TAG, "OffLineMode:" + offLineMode + " detail:" + detail);
            } else if ("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES".equals(action)) {
                String reqCmp = bundle.getString("REQUEST_CMP");
                // Replies to a foreground-app request can reach every app registered for this
                // action. Only a reply whose REQUEST_CMP equals this app's package name is
                // forwarded; the others are logged and ignored.
                if (reqCmp.equals(SmartSDKApplication.getContext().getPackageName())) {
                    int result = bundle.getInt("RESULT");
                    Log.i(TAG, "Receive NotifyForegroundApp result:" + result);
                    notifyForegroundAppResult(result);
                } else {
                    Log.i(TAG, "REQUEST_CMP not equal");
                }
            } else if ("jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE".equals(action)) {
                boolean connectState = bundle.getBoolean("STATE", false);
                Log.i(TAG, "ConnectState:" + connectState);
                notifyScanAsyncConnectionConnectState(connectState);
            } else if ("jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT".equals(action)) {
                int panelState = bundle.getInt("PANEL_STATE");
                Log.i(TAG, "Receive notifyPanelStateResult:" + panelState);
                notifyPanelStateResult(panelState);
            } else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED".equals(action)) {
                boolean connected = bundle.getBoolean("CONNECTED");
                Log.i(TAG, "Receive NetworkConnected:" + connected);
                notifyNetworkConnected(connected);
            } else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT".equals(action)) {
                int hddconnect = bundle.getInt("HDD_CONNECT");
                Log.i(TAG, "Receive Sysconfig:" + hddconnect);
                notifySysconfig(hddconnect);
            } else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT".equals(action)) {
                int hddconnect = bundle.getInt("HDD_CONNECT");
                Log.i(TAG, "Receive Sysconfig:" + hddconnect);
                notifySysconfig(hddconnect);
            } else if ("jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY".equals(action)) {
                boolean enable = bundle.getBoolean("ENABLE", false);
                Log.i(TAG, "Receive EnableBackKey:" + enable);
                notifyEnableBackKey(enable);
            }

        } else {
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                Log.i(TAG, "Receive LocaleChangedAction");
                notifyLocalChanged();
            } else if ("jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY".equals(action)) {
                Log.i(TAG, "Receive ShutDownReady");
                notifyShutDownReady();
            }
        }

        Log.i(TAG, "action = [" + action + "]");
    }

    /**
     * Replaces any earlier listener instead of adding to a list.
     */
    public void registSystemEventListener(AsyncEventListener iSysEventListener) {
        mSystemEventListener = iSysEventListener;
    }

    public void removeSystemEventListener() {
        mSystemEventListener = null;
    }

    public void notifySysPowerModeResult(int powerMode, int powerReason) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveSystemPowerModeEvent(powerMode, powerReason);
        }
    }

    /**
     * This overload shares its name with the power-mode method but reports HDD availability to the
     * listener.
     */
    public void notifySysPowerModeResult(boolean hddAvailable) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveSystemHddAvailabilityEvent(hddAvailable);
        }
    }

    public void notifySysOffLineModeResult(int offLineMode) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveSystemOffLineModeEvent(offLineMode);
        }
    }

    public void notifyForegroundAppResult(int result) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveNotifyForegroundAppEvent(result);
        }
    }

    public void notifyScanAsyncConnectionConnectState(boolean state) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveScanAsyncConnectionConnectState(state);
        }
    }

    public void notifyPanelStateResult(int panelState) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceivePanelStateResultEvent(panelState);
        }
    }

    public void notifyNetworkConnected(boolean connected) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveNetworkConnected(connected);
        }
    }

    public void notifyLocalChanged() {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveLocalChanged();
        }
    }

    public void notifyShutDownReady() {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveShutDownReady();
        }
    }

    public void notifySysconfig(int hddconnect) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveSysConfig(hddconnect);
        }
    }

    public void notifyEnableBackKey(boolean enable) {
        if (null != mSystemEventListener) {
            mSystemEventListener.onReceiveEnableBackKey(enable);
        }
    }

    /**
     * This receiver does not take part in app-state, job or fax-info subscriptions. These
     * overrides return null or false and register nothing.
     */
    @Override
    public AsyncConnectState startReceiveAppStateEvent() {
        return null;
    }

    @Override
    public AsyncConnectState endReceiveAppStateEvent() {
        return null;
    }

    @Override
    public String startReceiveJobEvent() {
        return null;
    }

    @Override
    public String endReceiveJobEvent() {
        return null;
    }

    @Override
    public boolean startReceiveFaxInfoEvent() {
        return false;
    }

    @Override
    public boolean endReceiveFaxInfoEvent() {
        return false;
    }

    /*package private*/
    @Override
    String[] getActions() {
        // These actions match the branches in onReceive. An action that is handled there but left
        // out of this list would never be delivered.
        return new String[]{
                "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT",                    // Get Result of System Power Mode
                "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY",         // Get Result of HDD Availability
                "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT",                      // Get Result of OffLine
                "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES",          //Get result of NotifyForegroundApp
                "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE",      // Get ConnectState of AsyncConnection
                "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT",                // Get PanelState of panel
                "jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED",                     // Get Result of NetworkConnected
                "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY",
                Intent.ACTION_LOCALE_CHANGED,                            // Controller system locale changed notification
                "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT",
                "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY",
        };
    }

    /********************************************************************************************
     * Request of System Power Mode
     *******************************************************************************************/
    public void reqPowerModeAct() {
        // cancel(true) also interrupts the background thread. If the thread is waiting for a
        // reply, the InterruptedException ends the loop with false. If it is sleeping, the loop
        // goes on and the isCancelled check at the top of the next pass returns null.
        if (mSystemPowerModeReqTask != null) {
            // if a previous task exists, cancel it
            mSystemPowerModeReqTask.cancel(true);
        }

        mSystemPowerModeReqTask = new SystemPowerModeReqTask();
        // The task is started through CompatUtils instead of AsyncTask.execute directly; how it is
        // run depends on that helper.
        CompatUtils.executeTask(mSystemPowerModeReqTask);
    }

    /**
     * The result is true once the service reports success. It is false on a missing reply bundle,
     * an interrupted wait, or 100 tries without success, and null when the task is cancelled.
     * Because AsyncTask sends a cancelled task to onCancelled instead of onPostExecute, the log
     * line there never shows null.
     */
    class SystemPowerModeReqTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;

            // Each failed try is followed by a 100 ms sleep, so 100 tries add up to at least 10
            // seconds of sleeping, plus the time spent waiting for each reply.
            int send_cnt = 100;
            boolean state = false;


            Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST");
            // One receiver and one intent are reused on every pass. Each getResultExtras call
            // reads the reply to the broadcast just sent.
            SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
            sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
            sendIntent.putExtra(REQ_POWER_MODE_ACT_STATE, 0);

            // An ordered broadcast delivers its final result to the given handler's looper instead
            // of the caller's thread, while this thread waits on the receiver.
            Handler mHandler = new Handler(getResultReceiverLooper());

            for (int i = 0; i < send_cnt; i++) {

                 //cancel test
                 if (isCancelled()) {
                     // cancelled stop task return null
                     ret = null;
                     break;
                 }

                SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent,
                        "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", receiver, mHandler, -1, null, null);

                try {
                    // A null bundle stops the retries at once. Only an explicit false in RESULT
                    // leads to another try.
                    Bundle resultBuddle = receiver.getResultExtras();
                    if (resultBuddle == null) {
                        ret = false;
                        break;
                    }

                    state = resultBuddle.getBoolean(REQ_POWER_MODE_ACT_RESULT, false);
                    ret = state;
                } catch (InterruptedException e) {
                    ret = false;
                    e.printStackTrace();
                    break;
                }

                // Success, finish the task
                if (state) {
                    break;
                }

                try {
                    // An interrupt here is logged and swallowed, so the loop keeps going.
                    // Cancellation is noticed at the next isCancelled check.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "SystemPowerModeReqTask:onPostExecute result = " + result);
        }

    }//end sub class
    
     
    
    /**
     * Blocks the calling thread until the service replies or the receiver's longer wait gives up.
     * It returns RESULT_OTHER (-98) when there is no application context or the wait is
     * interrupted, and RESULT_TIMEOUT (-99) when no reply bundle comes back. Otherwise it returns
     * the service's RESULT value, where a missing key reads as 0, which equals RESULT_SUCCESS.
     */
    public int notifyForegroundApp() {
        if (SmartSDKApplication.getContext() == null) {
            return RESULT_OTHER;
        }
        int result = RESULT_OTHER;
        // Send Intent and get result synchronously.
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP");
        SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
        
        intent.putExtra("REQUEST_CMP", SmartSDKApplication.getContext().getPackageName());
        // Marks the request as coming from a scanner-type app.
        intent.putExtra("APP_TYPE", "SCANNER");
        Handler mHandler = new Handler(getResultReceiverLooper());
        SmartSDKApplication.getContext().sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION", receiver,
                mHandler, -1, null, null);
        try {
            Bundle resultBuddle = receiver.getResultExtrasLong();
            if (resultBuddle == null) {
                result = RESULT_TIMEOUT;
            } else {
                result = resultBuddle.getInt("RESULT");
                Log.i(TAG, "notifyForegroundApp RESULT:" + result);
            }
        } catch (InterruptedException e) {
            result = RESULT_OTHER;
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Synchronous query that waits for the service's reply. Every failure path, including no
     * context, no reply or an interrupted wait, reports false, so false cannot be told apart from
     * "not ready".
     */
    public boolean getShutDownReady() {
        if (SmartSDKApplication.getContext() == null) {
            return false;
        }
        boolean bReady = false;

        // send intent and get result synchronously
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY");
        SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
        Handler mHandler = new Handler(getResultReceiverLooper());
        SmartSDKApplication.getContext().sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", receiver,
                mHandler, -1, null, null);

        try {
            Bundle resultBuddle = receiver.getResultExtrasLong();
            if (resultBuddle == null) {
                bReady = false;
            } else {
                bReady = resultBuddle.getBoolean("RESULT", false);
                Log.i(TAG, "getShutDownReady RESULT:" + bReady);
            }
        } catch (InterruptedException e) {
            bReady = false;
            e.printStackTrace();
        }
        return bReady;
    }

    /**
     * Sends without waiting and returns nothing. The answer comes back as a GET_SYSCONFIG_RESULT
     * broadcast, which onReceive passes to notifySysconfig, so a listener must be registered to
     * see it. If there is no context, nothing is sent.
     */
    public void reqGetSysconfig() {
        if (SmartSDKApplication.getContext() == null) {
            return;
        }
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG");

        intent.putExtra("PACKAGE_NAME", SmartSDKApplication.getContext().getPackageName());


        SmartSDKApplication.getContext().sendBroadcast(intent,"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION");



    }

    /**
     * Asks the settings component whether the back key is enabled and waits for its reply. A
     * missing context, a missing reply or an interrupted wait all give false.
     */
    public boolean getEnableBackKey(){
        if (SmartSDKApplication.getContext() == null) {
            return false;
        }
        boolean result = false;
        // Send Intent and get result synchronously.
        Intent intent = new Intent("jp.co.velralio.advop.settings2.ENABLE_BACKKEY");
        SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
        Handler mHandler = new Handler(getResultReceiverLooper());
        // A null permission means any receiver may answer this broadcast, unlike the other
        // requests, which name an SDK service permission.
        SmartSDKApplication.getContext().sendOrderedBroadcast(intent, null, receiver,
                mHandler, -1, null, null);
        try {
            Bundle resultBuddle = receiver.getResultExtrasLong();
            if (resultBuddle == null) {
                result = false;
            } else {
                result = resultBuddle.getBoolean("ENABLE", false);
                Log.i(TAG, "getEnableBackKey ENABLE:" + result);
            }
        } catch (InterruptedException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
