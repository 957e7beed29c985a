/*
 * Answers a launcher's program-info query broadcast with this application's name. The nested
 * receiver asks the application's ProgramInfoManager to resolve a name from the incoming intent.
 * It replies only when that name is non-empty, returning it under APPLI_NAME in the result extras
 * and aborting the broadcast. The outer class only holds the shared constants.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * ランチャプログラムリスナを登録するクラスです。
 * @hide
 */
public class LauncherEventReceiver {
	private static final String TAG = "KA:FC:CM:IM:LncrEvRcvr";

	/**
	 * ランチャプログラムから名称取得時に利用するAction。
	 */
	/* フレームワーク実装用定数 */
	private static final String ACTION_PROGRAM_INFO_ASK = "com.android.launcher.action.PROGRAM_INFO_ASK";
	private static final String EXTRAS_APPLI_NAME = "APPLI_NAME";

	/**
	 * ランチャプログラムの制御用に受け取ったIntentを、ProgramInfoManagerに
	 * 渡すためのBroadcastReceiver
	 */
	public static final class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive:" + intent.getAction());
			//受け取ったIntentを各BroadcastReceiverに応じたinterfaceのメソッドに転送する

			//ホーム画面からの起動画面変更情報の照会応答処理
			if (ACTION_PROGRAM_INFO_ASK.equals(intent.getAction())) {
				// The cast requires the application object to be a SmartSDKApplication; any other
				// application class makes it throw ClassCastException.
				SmartSDKApplication application = (SmartSDKApplication) context
						.getApplicationContext();
				ProgramInfoManager manager = application
						.getProgramInfoManager();
				// Without a manager the query is neither answered nor aborted, so lower-priority
				// receivers still see it.
				if (manager != null) {
					String appliName = manager.askProgramInfo(intent);

					// A null or empty name likewise leaves the broadcast unanswered and passing
					// on.
					if (!TextUtils.isEmpty(appliName)) {
						Bundle extras = new Bundle();
						extras.putString(EXTRAS_APPLI_NAME, appliName);

						// エクストラを設定
						setResultExtras(extras);

						// インテントを落とす
						abortBroadcast();
					}
				}
			}
		}
	}
}
