/*
 * Manages the config-change event subscription and delivers its results to one AsyncEventListener.
 * setReceiveConfigChange broadcasts a request with the product id and an on or off flag. When
 * turning on, it blocks for up to 3000 ms on a CountDownLatch, which onReceive releases when a
 * CONNECT_STATE broadcast arrives, and then reads ERROR_CODE from that reply. CONFIG_CHANGE_EVENT
 * broadcasts carry JSON, and for remote config changes the count is passed on. The latch and the
 * response bundle are shared by the calling thread and onReceive and are guarded by
 * lockConfigChange.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class ConfigChangeEventReceiver extends AbstractEventReceiver {

    private static final String TAG = "KA:FC:CM:IM:ConfEvRcvr";
    /**
     * While this is null, both notify methods drop their events silently.
     */
    private AsyncEventListener mConfigChangeListener = null;

    /**
     * Non-null only from setWaitObject until the wait ends; a CONNECT_STATE arriving while it is
     * null is ignored.
     */
    private CountDownLatch mLatchConfigChange = null;
    private Object lockConfigChange = new Object();
    /**
     * Reply extras of the latest CONNECT_STATE, read by waitForResult after the latch is released.
     */
    private Bundle mExtrasResponse = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if (extras != null) {
            // 接続状態通知
            if (CONNECT_STATE_ACTION.equals(action)) {
                // Holding the lock keeps the reply and the latch consistent with setWaitObject,
                // which resets both.
                synchronized (lockConfigChange) {
                    if (mLatchConfigChange != null) {
                        // The bundle is stored before countDown, so the waiting thread finds it
                        // when await returns.
                        mExtrasResponse = extras;
                        mLatchConfigChange.countDown();
                    }
                }
                Log.i(TAG, "Action:[syncConnection.CONNECT_STATE]");
            } else if (CONFIG_CHANGE_ACTION.equals(action)) {
                String param = extras.getString("CONFIG_CHANGE_EVENT");
                if(param != null) {
                    // A null map, any other event name or a missing data object ends handling
                    // without a notification.
                    Map<String, Object> paramMap = GenericJsonDecoder.decodeToMap(param);
                    if(paramMap != null) {
                        Object event = paramMap.get("event");
                        if("config_change_from_remote".equals(event)) {
                            Map<String, Object> data = (Map<String, Object>)paramMap.get("data");
                            if(data != null) {
                                Object countObj = data.get("count");
                                final int count;
                                // The decoder may give the count as Integer or BigDecimal;
                                // BigDecimal 2.7 becomes 2 through intValue.
                                if(countObj instanceof Integer) {
                                    count = (Integer) countObj;
                                } else if(countObj instanceof BigDecimal) {
                                    count = ((BigDecimal)countObj).intValue();
                                } else {
                                    // 想定外の型の場合は通知しない
                                    Log.e(TAG,"Unknown data type:" + countObj);
                                    return;
                                }
                                Log.i(TAG, "CONFIG_CHANGE_EVENT:" + count);
                                notifyConfigChange(count);
                            }
                        }
                    }
                }
            }
        }
    }

    public void notifyConfigConnectState(int errorCode) {
        if (mConfigChangeListener != null) {
            mConfigChangeListener.onReceiveConfigConnectState(errorCode);
        }
    }

    public void notifyConfigChange(int count) {
        if (mConfigChangeListener != null) {
            mConfigChangeListener.onReceiveConfigChangeEvent(count);
        }
    }

    public int startReceiveConfigChangeEvent() {
        return setReceiveConfigChange(RECEIVE_CONFIG_CHANGE_EVENT, true);
    }

    public int endReceiveConfigChangeEvent() {
        return setReceiveConfigChange(RECEIVE_CONFIG_CHANGE_EVENT, false);
    }

    public int setReceiveConfigChange(String action, boolean isReceiveEvent) {
        // A null action is rejected with an exception rather than an error code.
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }

        int errorCode = 0;
        // アプリケーションコンテキストがない場合は処理しない.
        if (SmartSDKApplication.getContext() == null) {
            // Without a context no broadcast is sent and CONNECT_STATE_FAILE (-99) is returned.
            return CONNECT_STATE_FAILE;
        }

        Intent sendIntent = new Intent(action);
        sendIntent.putExtra("PRODUCT_ID",
                SmartSDKApplication.getProductId());
        sendIntent.putExtra("RECEIVE_SETTING",
                isReceiveEvent);

        // The latch is set up before the broadcast so that a fast reply still finds it.
        setWaitObject();

        SmartSDKApplication.getContext().sendBroadcast(sendIntent,
                "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION");

        // Unsubscribing does not wait and reports 0 at once.
        if (!isReceiveEvent) {
            return 0;
        } else {
            // 受信設定の登録時のみ結果を待つ
            errorCode = waitForResult();
            Log.i(TAG, "errorCode:" + errorCode);
            // Only success (0) reaches the listener as a connect state; other codes are only
            // returned.
            if(errorCode == 0){
                notifyConfigConnectState(errorCode);
            }
        }
        return errorCode;
    }

    private void setWaitObject() {
        synchronized (lockConfigChange) {
            mExtrasResponse = null;
            mLatchConfigChange = new CountDownLatch(1);
        }
    }

    private int waitForResult() {
        // Stays -99 when no reply carried a code or the wait was interrupted.
        int errorCode = CONNECT_STATE_FAILE;

        // 結果待ち
        if (mLatchConfigChange != null) {
            try {
                // The await result is ignored, so a timeout leads to the same path as a reply.
                // mExtrasResponse is cleared when each wait is set up, so after a timeout no
                // earlier response's ERROR_CODE is returned.
                mLatchConfigChange.await(3000, TimeUnit.MILLISECONDS);
                synchronized (lockConfigChange) {
                    // Clearing the latch makes any later CONNECT_STATE reply be ignored.
                    mLatchConfigChange = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                synchronized (lockConfigChange) {
                    mLatchConfigChange = null;
                }
                return errorCode;
            }
        }

        // For example, a reply with ERROR_CODE 3 yields CONNECT_STATE_BUSY, and a reply without
        // the key yields -99.
        if (mExtrasResponse != null) {
            Bundle bundle = mExtrasResponse;
            errorCode = bundle.getInt("ERROR_CODE",
                    CONNECT_STATE_FAILE);
        }

        Log.i(TAG, "ERROR_CODE:" + errorCode);
        return errorCode;
    }

    public void registConfigChangeEventListener(AsyncEventListener listener) {
        mConfigChangeListener = listener;
        Log.i(TAG, "mConfigChangeListener registered.");
    }

    public void removeConfigChangeEventListener() {
        mConfigChangeListener = null;
    }

    public static final String CONNECT_STATE_ACTION = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";
    public static final String CONFIG_CHANGE_ACTION = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
    public static final String RECEIVE_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";

    /**
     * Values compared with the reply's ERROR_CODE; this class itself only tests for 0 and returns
     * -99.
     */
    public static final int CONNECT_STATE_SUCCESS = 0;
    public static final int CONNECT_STATE_INVALID = 1;
    public static final int CONNECT_STATE_TIMEOUT = 2;
    public static final int CONNECT_STATE_BUSY = 3;
    public static final int CONNECT_STATE_FAILE = -99;

    /*
     * (クラス説明部)
     * 
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * startReceiveAppStateEvent()
     */
    @Override
    public AsyncConnectState startReceiveAppStateEvent() {
        // App-state, job and fax subscriptions are not handled here; these overrides return null
        // or false.
        return null;
    }

    /*
     * (クラス説明部)
     * 
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * endReceiveAppStateEvent()
     */
    @Override
    public AsyncConnectState endReceiveAppStateEvent() {
        return null;
    }

    /*
     * (クラス説明部)
     * 
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * startReceiveJobEvent()
     */
    @Override
    public String startReceiveJobEvent() {
        return null;
    }

    /*
     * (クラス説明部)
     * 
     * @see jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * endReceiveJobEvent()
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
     * (クラス説明部)
     * 
     * @see
     * jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver#
     * getActions()
     */
    @Override
    String[] getActions() {
        // The two actions onReceive handles.
        String[] actions = { CONNECT_STATE_ACTION, CONFIG_CHANGE_ACTION };
        return actions;
    }
}
