/*
 * Listens for two ordered broadcasts that ask to stop jobs, one for all jobs and one for the
 * current job. When the broadcast names this application's own package, it answers the request and
 * notifies one listener. Creating an instance registers it with the application context for the
 * actions returned by getActions. onReceive matches the action and compares a package-name extra
 * with the application's package. On a match it sets a result bundle holding a "result" boolean,
 * aborts the broadcast, and calls the listener with the matching JobStopEvent. The listener field
 * holds at most one listener, replaced on each set call.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * ジョブ停止ボタンイベント受付用BroadCastReceiverクラスです。
 * @hide
 */
public class JobStopEventReceiver extends BroadcastReceiver {
	private static final String TAG = "KA:FC:CM:IM:JobStpEvRcvr";

	// ----SDKマネージャからのイベント受け取り用のIntent Filter----//
	/** IntentFilterイベント : ALL_STOP(ALL JOB)ボタン押下イベントを購読するAction */
	static final String	ALL_JOB_STOP_SCREEN_ASK = "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";

	/** IntentFilterイベント : JOB_STOP(カレントジョブ停止)ボタン押下イベントを購読するAction */
	static final String	JOB_STOP_KEY_ACCEPT_ASK = "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK";


	/**
	 * ジョブ停止種別
	 */
	public enum JobStopEvent {
		/** ALL JOB停止 */
		JOB_STOP_ALL_EVENT,
		/** カレントジョブ停止 */
		JOB_STOP_EVENT
	}

	// コントローラリスナー
	JobStopEventListener mJobStopEventListener = null;

	/**
	 * コンストラクタです。<br/>
	 */
	public JobStopEventReceiver() {
		// Registration happens here, so merely constructing the receiver starts delivery of both
		// actions.
		registerApplicationContext();
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive()");

		Bundle extras = intent.getExtras();

		String action = intent.getAction();

		// A broadcast without extras is ignored for both actions, and only its action is logged
		// below.
		if(extras != null) {
			if(ALL_JOB_STOP_SCREEN_ASK.equals(action)){
				/********************** ALL_JOB_STOP_SCREEN_ASK イベントを購読したときの処理 ***********************/
				Log.i(TAG, "ALL_JOB_STOP_SCREEN_ASK");

				// イベント内容を取得する
				Intent broadcastIntent = intent;

				// 送信生の確認
				Bundle intentExtras = broadcastIntent.getExtras();
                // ボタンを無効にする
				if(SmartSDKApplication.getContext().getPackageName().equals(intentExtras.getString("enable_screen_package_name"))){
					// Only a request whose enable_screen_package_name equals this application's
					// package is answered; any other request is left for other receivers
					// untouched.
					Bundle retExtras = new Bundle();

					// The all-jobs request is answered with result false, while the current-job
					// request below answers true.
					retExtras.putBoolean("result", false);

					// エクストラを設定
					setResultExtras(retExtras);

					// インテントを落とす
					abortBroadcast();

					// 登録しているリスナーに通知
					if (mJobStopEventListener != null) {
						// The broadcast has already been answered and aborted here, so with no
						// listener set the stop request is still consumed but nobody is told.
						mJobStopEventListener.onJobStopEvent(JobStopEvent.JOB_STOP_ALL_EVENT);
					}
				}


			} else if(JOB_STOP_KEY_ACCEPT_ASK.equals(action)) {
				/********************** JOB_STOP_KEY_ACCEPT_ASK イベントを購読したときの処理 ***********************/
				Log.i(TAG, "JOB_STOP_KEY_ACCEPT_ASK");

				// イベント内容を取得する
				Intent broadcastIntent = intent;

				// 送信生の確認
				Bundle intentExtras = broadcastIntent.getExtras();
				// The current-job request carries the target package under package_name rather
				// than enable_screen_package_name.
				if(SmartSDKApplication.getContext().getPackageName().equals(intentExtras.getString("package_name"))){
					Bundle retExtras = new Bundle();

					retExtras.putBoolean("result", true);

					// エクストラを設定
					setResultExtras(retExtras);

					// インテントを落とす
					abortBroadcast();

					// 登録しているリスナーに通知
					if (mJobStopEventListener != null) {
						mJobStopEventListener.onJobStopEvent(JobStopEvent.JOB_STOP_EVENT);
					}
				}
			}
		}
		// This runs for every broadcast, including ones ignored above.
		Log.i(TAG, "action = [" + action + "]");
	}



	/**
	 * ジョブ停止イベントリスナーをセットします。<br/>
	 * イベントの通知はそれぞれのイベント受信単位で行われます。<br/>
	 * リスナーのセットは何度行っても構いませんが、通知は一つのリスナーのみに行われます。常に最新のものにセットされます。<br/>
	 * <br/>
	 *
	 * @param jobStopEventListener	{@link jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventListener JobStopEventListener}を実装したイベントリスナー
	 */
	public void setJobStopEventListener (JobStopEventListener jobStopEventListener){
		// Passing null stops notifications, but matching broadcasts are still answered and aborted
		// in onReceive.
		mJobStopEventListener = jobStopEventListener;
	}

	void registerApplicationContext() {
		// If the application context is not yet available, nothing is registered and this instance
		// receives nothing through this path.
		if(SmartSDKApplication.getContext() == null)
			return;

		IntentFilter filter = new IntentFilter();

		// The filter is built from getActions, so an action added there is registered without
		// further changes.
		for (String action : getActions()) {
			filter.addAction(action);
		}

		SmartSDKApplication.getContext().registerReceiver( this, filter );
	}

	/**
	 * レシーバにレジスタするアクション一覧を取得する
	 *
	 * @return レシーバにレジスタするアクション一覧
	 */
	String[] getActions() {
		String[] actions = new String[] {
				ALL_JOB_STOP_SCREEN_ASK,
				JOB_STOP_KEY_ACCEPT_ASK
		};
        return actions;
	}
}
