/*
 * Receives scan-service broadcasts for app state, job events, reset timer and reset setting. For
 * each one it forwards the event's string payload to postEvent with an integer code for its kind.
 * Actions come in pairs: a RECEIVE_ action that the start and end methods pass to superclass
 * helpers, and an event action that onReceive matches and getActions lists. Each start/end method
 * sends its RECEIVE_ action with true to start or false to end, and returns the helper's result.
 * Fax info is not handled: both fax methods return false.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * スキャンのイベント受付用BroadCastReceiverクラスです。
 */
public class ScanEventReceiver extends AbstractEventReceiver {

	// ジョブイベントを受信するイベント
	private static final String RECEIVE_SCAN_JOB_STATE_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.RECEIVE_JOB_EVENT";
	/**
	 * Each event action here pairs with the RECEIVE_ action above it: the RECEIVE_ one is sent
	 * through the helpers, and this one is what arrives in onReceive.
	 */
	private static final String SCAN_JOB_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.JOB_EVENT";

	// アプリ起動、停止を受信するイベント
	private static final String RECEIVE_SCAN_APP_STATE_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.RECEIVE_APP_STATE";
	private static final String SCAN_APP_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.STATE_EVENT";

	//リセットタイマーイベントを受信するイベント
	private static final String RECEIVE_SCAN_RESET_TIMER_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT";
	public static final String SCAN_RESET_TIMER_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent.RESET_TIMER_EVENT";

	//リセット設定イベントを受信するイベント
	private static final String RECEIVE_SCAN_RESET_SETTING_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT";
	public static final String SCAN_RESET_SETTING_EVENT_ACTION = "jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.RESET_SETTING_EVENT";

	//リセット設定の理由
	/**
	 * 他理由
	 */
	public static final String RESET_REASON_OTHER = "other";
	/**
	 * 課金プリント不可
	 */
	public static final String RESET_REASON_CHARGE_UNIT_LIMIT = "charge_unit_limit";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		// A broadcast without extras is dropped, as is one whose expected payload key is missing
		// or null.
		if (extras != null) {
			if( SCAN_APP_EVENT_ACTION.equals(action)) {
				String eventData = extras.getString("APP_STATE");
				if (null != eventData) {
					// App-state events use code 0, job events 1, reset-timer events 3 and
					// reset-setting events 4; code 2 is never posted by this class.
					postEvent(0, eventData);
				}
			}
			else if(SCAN_JOB_EVENT_ACTION.equals(action)) {
				String eventData = extras.getString("JOB_EVENT");
				if (null != eventData) {
					postEvent(1, eventData);
				}
			}
			else if (SCAN_RESET_TIMER_EVENT_ACTION.equals(action)) {
				String eventData = extras.getString("RESET_TIMER_EVENT");
				if (null != eventData) {
					postEvent(3, eventData);
				}
			}
			else if (SCAN_RESET_SETTING_EVENT_ACTION.equals(action)) {
				String eventData = extras.getString("RESET_SETTING_EVENT");
				if (null != eventData) {
					postEvent(4, eventData);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AsyncConnectState startReceiveAppStateEvent() {
		// The app-state subscription is switched on with true here and off with false in
		// endReceiveAppStateEvent, both through the same action.
		return setReceiveFunctionAppState(RECEIVE_SCAN_APP_STATE_ACTION, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AsyncConnectState endReceiveAppStateEvent() {
		return setReceiveFunctionAppState(RECEIVE_SCAN_APP_STATE_ACTION, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String startReceiveJobEvent() {
		// Unlike the app-state methods, the job-event helper returns a String, which is passed
		// back to the caller unchanged.
		return setReceiveFunctionJobEvent(RECEIVE_SCAN_JOB_STATE_ACTION, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String endReceiveJobEvent() {
		return setReceiveFunctionJobEvent(RECEIVE_SCAN_JOB_STATE_ACTION, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean startReceiveFaxInfoEvent() {
		// Scan has no fax information, so both the start and end requests report false without
		// contacting the service.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean endReceiveFaxInfoEvent() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	String[] getActions() {
		// These are exactly the four event actions onReceive dispatches on; an action checked
		// there but missing here would be skipped by any registration built from this list.
		return new String[]{
				SCAN_APP_EVENT_ACTION,
				SCAN_JOB_EVENT_ACTION,
				SCAN_RESET_TIMER_EVENT_ACTION,
				SCAN_RESET_SETTING_EVENT_ACTION
		};
	}

	/**
	 * リセットタイマーの開始指示
	 */
	public int startReceiveResetTimerEvent() {
		// The reset-timer and reset-setting methods return the int result of their helper, with
		// the same true/false start and end convention.
		return setReceiveResetTimerEvent(RECEIVE_SCAN_RESET_TIMER_EVENT_ACTION, true);
	}

	/**
	 * リセットタイマーの終了指示
	 */
	public int endReceiveResetTimerEvent() {
		return setReceiveResetTimerEvent(RECEIVE_SCAN_RESET_TIMER_EVENT_ACTION, false);
	}

	/**
	 * リセット設定の開始指示
	 */
	public int startReceiveResetSettingEvent() {
		return setReceiveResetSettingEvent(RECEIVE_SCAN_RESET_SETTING_EVENT_ACTION, true);
	}

	/**
	 * リセット設定の終了指示
	 */
	public int endReceiveResetSettingEvent() {
		return setReceiveResetSettingEvent(RECEIVE_SCAN_RESET_SETTING_EVENT_ACTION, false);
	}

}
