/*
 * Answers help-service requests for this app and announces the app's start and end to the help
 * service. When a HELP_INFO_ASK broadcast names this app's own package, sendHelpInfoRes replies
 * with a HELP_INFO_RES broadcast carrying the package name, a fixed app id and null keyword, error
 * id and contents URL. reqStartHelpService and reqEndHelpService send APP_START and APP_END with
 * the package name. Every sender does nothing while SmartSDKApplication has no context.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class HelpServiceEventReceiver extends AbstractEventReceiver {

    private static final String TAG = "KA:FC:CM:IM:HlpSrvEvRcvr";

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if(extras != null) {
            if (action.equals(RECEIVE_HELP_SERVICE_EVENT)) {
                String pkgName;
                // スマートアプリからのヘルプ要求
                pkgName = extras.getString(KEY_PKG_NAME);
                sendHelpInfoRes(pkgName);
                Log.i(TAG, "Receive HelpSrv");
            }
        }
        Log.i(TAG, "action = [" + action + "]");
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * startReceiveAppStateEvent()
     */
    @Override
    public AsyncConnectState startReceiveAppStateEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver
     * #endReceiveAppStateEvent()
     */
    @Override
    public AsyncConnectState endReceiveAppStateEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver
     * #startReceiveJobEvent()
     */
    @Override
    public String startReceiveJobEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver
     * #endReceiveJobEvent()
     */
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

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * getActions()
     */
    @Override
    String[] getActions() {
        String[] actions = { RECEIVE_HELP_SERVICE_EVENT };
        return actions;
    }

    /**
     * The only action getActions lists for this receiver.
     */
    public static final String RECEIVE_HELP_SERVICE_EVENT = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";

    public static final String KEY_PKG_NAME = "package_name";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_HELP_KEYWORD = "help_keyword";
    public static final String KEY_ERROR_ID = "error_id";
    public static final String KEY_CONTENTS_URL = "contents_url";

    public static final String VAL_APP_ID = "quickscanner";
    /**
     * Extras put with this value exist in the intent but hold null.
     */
    public static final String VAL_NONE = null;

    public void sendHelpInfoRes(String pkgName) {
        // 自アプリからの呼出のみ有効.
        if (SmartSDKApplication.getContext() != null
                && SmartSDKApplication.getContext().getPackageName().equals(pkgName)) {

            Intent sendIntent;
            sendIntent = new Intent(
                    "jp.co.velralio.advop.helpservice.HELP_INFO_RES");
            sendIntent.putExtra(KEY_PKG_NAME, SmartSDKApplication
                    .getContext().getPackageName());
            sendIntent.putExtra(KEY_APP_ID, VAL_APP_ID);
            sendIntent.putExtra(KEY_HELP_KEYWORD, VAL_NONE);
            sendIntent.putExtra(KEY_ERROR_ID, VAL_NONE);
            sendIntent.putExtra(KEY_CONTENTS_URL, VAL_NONE);
            // Sent without a permission argument, unlike the requests in the other receivers.
            SmartSDKApplication.getContext().sendBroadcast(sendIntent);
            Log.d(TAG, "sendHelpInfoRes");
        }
    }

    public void reqStartHelpService() {
        // With no context this call does nothing and reports nothing.
        if (SmartSDKApplication.getContext() != null) {
            Intent sendIntent;
            sendIntent = new Intent("jp.co.velralio.advop.helpservice.APP_START");
            sendIntent.putExtra(KEY_PKG_NAME, SmartSDKApplication
                    .getContext().getPackageName());
            SmartSDKApplication.getContext().sendBroadcast(sendIntent);
        }
    }

    public void reqEndHelpService() {
        // Same as the start request, but with the APP_END action.
        if (SmartSDKApplication.getContext() != null) {
            Intent sendIntent;
            sendIntent = new Intent("jp.co.velralio.advop.helpservice.APP_END");
            sendIntent.putExtra(KEY_PKG_NAME, SmartSDKApplication
                    .getContext().getPackageName());
            SmartSDKApplication.getContext().sendBroadcast(sendIntent);
        }
    }

}
