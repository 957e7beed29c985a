package jp.co.velralio.advop.ssdk.function.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.SDKServiceResultReceiver;

/**
 * Base class of an application that runs on the device's operation panel. It keeps the
 * application context for the SDK classes and owns the requests to the device's system service
 * that concern the application as a whole (state, alert dialog, launch and counter notices).
 */
public abstract class SmartSDKApplication extends Application {
	private static final String TAG = "KA:FC:CM:SmartSDKApp";

	/** Application state: normal. */
	public static final int STAT_NORMAL = 0;
	/** Application state: error. */
	public static final int STAT_ERROR = 1;

	private static final String PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	private static final String ACTION_PANEL = "jp.co.velralio.isdk.sdkservice.panel.";
	private static final String ACTION_SYSTEM = "jp.co.velralio.isdk.sdkservice.system.SystemManager.";

	private static SmartSDKApplication sContext = null;

	/** Thread on which the replies of this application's ordered broadcasts are delivered. */
	private HandlerThread mResultThread;

	/**
	 * {@inheritDoc}
	 * A subclass calls this first, so the SDK classes find the context.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else. SDK classes created earlier see a null context.
		sContext = this;
		// Replies to getUserCustomize are delivered on this thread, not the caller's. A caller
		// blocked waiting for the reply therefore does not stop its delivery.
		mResultThread = new HandlerThread("SmartSDKApplicationResult");
		mResultThread.start();
	}

	/**
	 * Returns the running application, or null before it is created.
	 *
	 * @return application context
	 */
	public static Context getContext() {
		return sContext;
	}

	/**
	 * Returns the id the device knows this application by: its package name.
	 *
	 * @return product id
	 */
	public static String getProductId() {
		// Before onCreate, sContext is null and this throws NullPointerException.
		return sContext.getPackageName();
	}

	/**
	 * Returns the program information manager of this application.
	 *
	 * @return ProgramInfoManager, or null when the application keeps no programs
	 */
	public abstract ProgramInfoManager getProgramInfoManager();

	/**
	 * Tells the system service the state of this application, shown on the device's status
	 * display; a touch on it starts the given activity.
	 *
	 * @param activityName class name of the activity to start
	 * @param stat STAT_NORMAL or STAT_ERROR
	 * @param message state text
	 */
	public void setAppStat(String activityName, int stat, String message) {
		Intent intent = newIntent(ACTION_PANEL + "SET_APP_STAT");
		intent.putExtra("ACTIVITY_NAME", activityName);
		intent.putExtra("STAT", stat);
		intent.putExtra("MESSAGE", message);
		// Only receivers holding PERMISSION get the broadcast.
		sendBroadcast(intent, PERMISSION);
	}

	/**
	 * Tells the system service that this application has come to the front.
	 */
	public void sendNotifyLaunch() {
		sendBroadcast(newIntent(ACTION_PANEL + "NOTIFY_LAUNCH"), PERMISSION);
	}

	/**
	 * Asks the system service to count one use of this application.
	 *
	 * @param kind counter kind
	 */
	public void sendAppCounter(int kind) {
		Intent intent = newIntent(ACTION_SYSTEM + "APP_COUNTER");
		intent.putExtra("COUNTER", kind);
		sendBroadcast(intent, PERMISSION);
	}

	/**
	 * Asks the system service to show its alert dialog for a function of this application.
	 *
	 * @param appType function, e.g. "SCANNER"
	 * @param state function state
	 * @param reason alert text
	 */
	public void displayAlertDialog(String appType, String state, String reason) {
		sendAlertDialog("DISPLAY_ALERT_DIALOG", appType, state, reason);
	}

	/**
	 * Asks the system service to change the text of its alert dialog.
	 *
	 * @param appType function, e.g. "SCANNER"
	 * @param state function state
	 * @param reason alert text
	 */
	public void updateAlertDialog(String appType, String state, String reason) {
		sendAlertDialog("UPDATE_ALERT_DIALOG", appType, state, reason);
	}

	/**
	 * Asks the system service to close its alert dialog.
	 *
	 * @param appType function, e.g. "SCANNER"
	 * @param activityName class name of the activity started when the dialog is closed
	 */
	public void hideAlertDialog(String appType, String activityName) {
		Intent intent = newIntent(ACTION_PANEL + "HIDE_ALERT_DIALOG");
		intent.putExtra("APP_TYPE", appType);
		intent.putExtra("ACTIVITY_NAME", activityName);
		sendBroadcast(intent, PERMISSION);
	}

	/**
	 * Reads the user customize setting of the device. The caller's thread waits for the reply, so
	 * this is not called on the main thread.
	 *
	 * @return reply with boolean "ENABLE", or null when no reply came
	 */
	public Bundle getUserCustomize() {
		SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
		// Initial result code -1, with no initial data or extras. The reply is whatever the
		// receivers of the ordered broadcast set.
		sendOrderedBroadcast(newIntent(ACTION_SYSTEM + "GET_USER_CUSTOMIZE"), PERMISSION, receiver,
				new Handler(mResultThread.getLooper()), -1, null, null);
		try {
			return receiver.getResultExtras();
		} catch (InterruptedException e) {
			// An interrupted wait is reported the same way as no reply, as null.
			Log.w(TAG, "getUserCustomize", e);
			return null;
		}
	}

	private void sendAlertDialog(String name, String appType, String state, String reason) {
		Intent intent = newIntent(ACTION_PANEL + name);
		intent.putExtra("APP_TYPE", appType);
		intent.putExtra("STATE", state);
		intent.putExtra("REASON", reason);
		sendBroadcast(intent, PERMISSION);
	}

	private Intent newIntent(String action) {
		Intent intent = new Intent(action);
		// Every request carries the package name, the same value getProductId returns.
		intent.putExtra("PACKAGE_NAME", getPackageName());
		return intent;
	}
}
