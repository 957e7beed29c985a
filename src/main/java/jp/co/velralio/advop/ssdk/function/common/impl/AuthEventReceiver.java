/*
 * Receives authentication broadcasts, copies their extras into insertion-ordered maps keyed by
 * fixed key arrays, and hands each map to a single AsyncEventListener. onReceive picks
 * updateAuthSetting, updateAuthState or updateAuthSettingDetail by action. setReceiveAuthInfo
 * sends an ordered-broadcast request and passes a successful reply bundle through the same update
 * methods. The listener field is the shared state: if it is null when a notify method runs, the
 * FunctionMessageDispatcher instance is registered first and then used. setReceiveAuthLockLogout
 * sends a request the same way and returns only the reply's RESULT flag.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;

public class AuthEventReceiver extends AbstractEventReceiver {
    private static final String TAG = "KA:FC:CM:IM:AuthEvRcvr";

    /**
     * The one listener every notify method calls; registering replaces any earlier one.
     */
    private AsyncEventListener mAuthEventListener = null;

    /** 認証状態を取得するキー(String) */
    private final String[] authStateStrArray = { 
            "USER_ID",
            "USER_NAME", 
            "MACHINE_ADMIN_PERMISSION", 
            "USER_ADMIN_PERMISSION",
            "DOCUMENT_ADMIN_PERMISSION", 
            "NETWORK_ADMIN_PERMISSION",
            "CERTIFICATE_USER_PERMISSION", 
            "SUPERVISOR_PERMISSION" };

    /** 認証状態を取得するキー(boolean) */
    private final String[] authStateBoolArray = { 
            "LOGIN_STATUS",
            "IS_COPIER_AVAILABLE", 
            "IS_DOCUMENT_SERVER_AVAILABLE",
            "IS_FAX_AVAILABLE", 
            "IS_SCANNER_AVAILABLE",
            "IS_PRINTER_AVAILABLE", 
            "IS_BROWSER_AVAILABLE" };

    /** 認証設定を取得するキー */
    private final String[] authSettingArray = {
            "USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH",
            "DOCUMENT_ADMIN_AUTH", "NETWORK_ADMIN_AUTH",
            "USER_AUTH" };

    /** 認証設定詳細を取得するキー */
    private final String[] authSettingDetailArray = {
            "SCANNER_AUTH"};

    /* (非 Javadoc)
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG, "action = [" + action + "]");
        // A broadcast without extras is dropped, so the listener is not called at all for it.
        if(extras != null) {
            if ("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED".equals(action)) {
                updateAuthSetting(extras);
            } else if ("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED".equals(action)) {
                updateAuthState(extras);
            } else if("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL".equals(action)){
                updateAuthSettingDetail(extras);
            }
        }
    }

    /**
     * 認証状態の更新を行う
     * 
     * @param extras
     *            Bundle
     */
    private void updateAuthState(Bundle extras) {
        // LinkedHashMap keeps the keys in the same order as the key arrays, so the listener sees
        // them in that order.
        LinkedHashMap<String, String> authStateStrMap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> authStateBoolMap = new LinkedHashMap<String, String>();

        // 認証状態を取得する(String型)
        for (String authStateStr : authStateStrArray) {
            // getString returns null for a key the bundle lacks, so the map can hold null values.
            authStateStrMap.put(authStateStr, extras.getString(authStateStr));
        }
        // The string map goes out before the boolean map is built, so one state change reaches the
        // listener as two separate calls.
        notifyAuthStateResult(authStateStrMap);

        // 認証状態を取得する(boolean型)
        for (String authStateBool : authStateBoolArray) {
            // getBoolean yields false for a missing key, and the value is stored as "true" or
            // "false" so that this map can share the String value type.
            authStateBoolMap.put(authStateBool,
                    String.valueOf(extras.getBoolean(authStateBool)));
        }
        
        //アプリ一覧を取得 
        ArrayList<String> disable_apps = 
            extras.getStringArrayList("DISABLE_APP_LIST");   
        //Defaultはtrue
        authStateBoolMap.put("IS_APPLICATION_AVAILABLE", "true");
        // Without a DISABLE_APP_LIST the entry stays "true".
        if(disable_apps!=null){
            //パッケージ名を取得  
            String pkg = SmartSDKApplication.getContext().getPackageName();    
            for(String s : disable_apps){                    
                // This is a substring test, so with package "a.b" an entry "a.b.c" also marks the
                // app unavailable.
                if(s.contains(pkg)){
                    //アプリは無効化されている
                    authStateBoolMap.put("IS_APPLICATION_AVAILABLE", "false");
                    // One match decides the value, so the loop stops there.
                    break;
                }       
            }
        }    
        notifyAuthStateResult(authStateBoolMap);
    }

    /**
     * 認証設定の更新を行う
     * 
     * @param extras
     *            Bundle
     */
    private void updateAuthSetting(Bundle extras) {
        // 認証設定を取得する
        LinkedHashMap<String, Boolean> authSettingMap = new LinkedHashMap<String, Boolean>();
        for (String authSetting : authSettingArray) {
            // Settings missing from the bundle are reported as false.
            authSettingMap.put(authSetting, extras.getBoolean(authSetting));
        }
        notifyAuthSettingResult(authSettingMap);
    }

    /**
     * 認証設定詳細の更新を行う
     * 
     * @param extras
     *            Bundle
     */
    private void updateAuthSettingDetail(Bundle extras) {
        // 認証設定を取得する
        LinkedHashMap<String, Boolean> authSettingDetailMap = new LinkedHashMap<String, Boolean>();
        // Only SCANNER_AUTH is read, so this map always has exactly one entry.
        for (String authSettingDetail : authSettingDetailArray) {
            authSettingDetailMap.put(authSettingDetail, extras.getBoolean(authSettingDetail));
        }
        notifyAuthSettingDetailResult(authSettingDetailMap);
    }
    /**
     * 認証リスナーの登録
     * 
     * @param listener
     *            AsyncEventListener<br>
     *            AsyncEventListener型の引数を設定する。
     */
    public void registAuthEventListener(AsyncEventListener listener) {
        // Called by callers and by the notify fallbacks below.
        mAuthEventListener = listener;
        Log.i(TAG, "mAuthEventListener registered.");
    }

    /**
     * 認証リスナーの登録解除
     * 
     */
    public void removeAuthEventListener() {
        // After removal the next notify call registers the FunctionMessageDispatcher again, so
        // removal only lasts until the next event.
        mAuthEventListener = null;
    }

    /**
     * 認証状態の変更通知
     * 
     * @param stateMap
     *            認証状態の変更状態を格納したMap
     */
    public void notifyAuthStateResult(LinkedHashMap<String, String> stateMap) {
        if (mAuthEventListener == null) {
            Log.i(TAG, "mAuthEventListener == null");
            // From here on the dispatcher stays registered, and later notifications also go to it.
            registAuthEventListener(FunctionMessageDispatcher.getInstance()); // FunctionMessageDispatcherからAuthを受け取れるよう静的に設定
        }
     
        mAuthEventListener.onReceiveAuthStateEvent(stateMap);
    }

    /**
     * 認証設定の変更通知
     * 
     * @param settingMap
     *            認証設定の変更状態を格納したMap
     */
    public void notifyAuthSettingResult(LinkedHashMap<String, Boolean> settingMap) {
        if (mAuthEventListener == null) {
            Log.i(TAG, "mAuthEventListener == null");
            registAuthEventListener(FunctionMessageDispatcher.getInstance()); // FunctionMessageDispatcherからAuthを受け取れるよう静的に設定
        }
        // Same fallback as for state results: a null listener is replaced by the dispatcher before
        // the call.
        mAuthEventListener.onReceiveAuthSettingEvent(settingMap);
    }

    /**
     * 認証設定状態詳細の変更通知
     * 
     * @param settingDetailMap
     *            認証設定の変更状態を格納したMap
     */
    public void notifyAuthSettingDetailResult(LinkedHashMap<String, Boolean> settingDetailMap){
        if (mAuthEventListener == null) {
            Log.i(TAG, "mAuthEventListener == null");
            registAuthEventListener(FunctionMessageDispatcher.getInstance());
        }
        mAuthEventListener.onReceiveAuthSettingDetailEvent(settingDetailMap);
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#startReceiveAppStateEvent
     * ()
     */
    @Override
    public AsyncConnectState startReceiveAppStateEvent() {
        // App-state, job and fax-info subscriptions have no handling in this receiver; these
        // overrides return null or false and do nothing else.
        return null;
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#endReceiveAppStateEvent
     * ()
     */
    @Override
    public AsyncConnectState endReceiveAppStateEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#startReceiveJobEvent()
     */
    @Override
    public String startReceiveJobEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#endReceiveJobEvent()
     */
    @Override
    public String endReceiveJobEvent() {
        return null;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * startReceiveFaxInfoEvent()
     */
    @Override
    public boolean startReceiveFaxInfoEvent() {
        return false;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * endReceiveFaxInfoEvent()
     */
    @Override
    public boolean endReceiveFaxInfoEvent() {
        return false;
    }

    /**
     * 
     * 強制ログアウトの設定を要求
     * 
     * @param lockKey 停止要求を受けるアプリのパッケージ名
     * @param action 登録要求のアクション
     * @return 結果(成功=true)
     */
    public boolean setReceiveAuthLockLogout(String lockKey, String action){
        Intent sendIntent;
        Handler mHandler;
        SDKServiceResultReceiver resultReceiver;
        boolean result = false;
        Bundle resultBundle;
        // Any null input or a missing application context returns false without sending anything.
        if(lockKey == null || action == null || SmartSDKApplication.getContext() == null){        
            return result;
        }
        
        sendIntent = new Intent(action);
        resultReceiver = new SDKServiceResultReceiver();        
        // The reply is collected by the SDKServiceResultReceiver passed to sendOrderedBroadcast,
        // delivered on the handler built from getResultReceiverLooper.
        sendIntent.putExtra("PACKAGE_NAME", lockKey);

        // ResultReceiverに渡すためにHandlerを定義する。
        mHandler = new Handler(getResultReceiverLooper());
        // 処理結果を受け取るためのResultReceiverを設定する。
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent,"jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver, mHandler, Activity.RESULT_OK, null, null);
        try {
            // getResultExtras can throw InterruptedException; in that case result keeps its false
            // value.
            resultBundle = resultReceiver.getResultExtras();       
            if (resultBundle != null) {
                // A reply bundle without RESULT counts as failure.
                result = resultBundle.getBoolean("RESULT", false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 認証状態及び認証設定を要求
     * 
     * @param action 登録要求のアクション 
     * eg."jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE" 
     * eg."jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING"
     * @return 結果(成功=true)
     */
    public boolean setReceiveAuthInfo(String action){
        Intent sendIntent;
        Handler mHandler;
        SDKServiceResultReceiver resultReceiver;
        boolean ret = false;
        Bundle resultBundle;
        // Same guard as above: nothing is sent and false is returned.
        if (action == null || SmartSDKApplication.getContext() == null) {
            return ret;
        }

        sendIntent = new Intent(action);
        resultReceiver = new SDKServiceResultReceiver();

        // ResultReceiverに渡すためにHandlerを定義する。
        mHandler = new Handler(getResultReceiverLooper());
        // 処理結果を受け取るためのResultReceiverを設定する。
        SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent,
                "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION", resultReceiver,
                mHandler, Activity.RESULT_OK, null, null);
        try {
            resultBundle = resultReceiver.getResultExtras();
            if (resultBundle != null) {
                // The reply extras are parsed only when RESULT is true, and then the action picks
                // the update method, so the reply must use the same keys as the change
                // notifications.
                ret = resultBundle.getBoolean("RESULT", false);
                Log.i("[debug]","ret:"+ret);
                if (ret) {
                    // Any other action only returns the RESULT flag and notifies nobody.
                    if ("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING".equals(action))
                        updateAuthSetting(resultBundle);
                    else if ("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE".equals(action))
                        updateAuthState(resultBundle);
                    else if ("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL".equals(action))
                        updateAuthSettingDetail(resultBundle);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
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
        // The action strings this receiver reports through getActions; onReceive acts on three of
        // them.
        String[] actions = { "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED",
                "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED",
                "jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO",
                "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL"};
        return actions;
    }
}
