/*
 * Acts as a blocking client for a separate program-info service app that it reaches only through
 * intents and broadcasts. open() counts its users. The first call creates the request and response
 * maps and a handler thread, registers one receiver on that thread, sends a start-setting request
 * and waits for the reply, then binds the service. Each later operation registers a latch per
 * action and sends an ordered broadcast with that receiver as result receiver. It then waits
 * twice: first for the ordered result code, then for the service's RES_ reply. Stored records
 * carry their create and update times as two header lines in front of the data text, and
 * InfoService answers launcher shortcut requests through the same manager.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class ProgramInfoManager {
	private static final String TAG = ProgramInfoManager.class.getSimpleName();

	/**
	 * Bundle keys shared by callers and the service; the create and update times are not sent as
	 * intent extras of their own but are written into the data text.
	 */
	public static final String KEY_INFO_ID      = "INFO_ID";
	public static final String KEY_INFO_NAME    = "INFO_NAME";
	public static final String KEY_INFO_ICON    = "INFO_ICON";
	public static final String KEY_INFO_ADDRESS = "INFO_ADDRESS";
	public static final String KEY_INFO_DATA    = "INFO_DATA";
	public static final String KEY_CREATE_TIME  = "INFO_CREATE_TIME";
	public static final String KEY_UPDATE_TIME  = "INFO_UPDATE_TIME";
	public static final String KEY_INFO_KIND    = "INFO_KIND";
	public static final String KEY_ALL_CHANGENUM  = "ALL_CHANGENUM";

	/**
	 * Broadcasts reach mReceiver only from senders holding this permission, and the ordered
	 * requests reach only receivers holding it.
	 */
	private static final String RECEIVER_PERMISSION = "jp.co.velralio.advop.programinfoservice.SERVICE";

	private static final String PACKAGE_PROGRAMINFOSERVICE = "jp.co.velralio.advop.programinfoservice";

	/**
	 * Each request action has a RES_ counterpart that the service broadcasts back; START_SETTING
	 * alone is sent with startService instead of as a broadcast.
	 */
	private static final String ACTION_START_SETTING         = "jp.co.velralio.advop.programinfoservice.START_SETTING";
	private static final String ACTION_RES_START_SETTING     = "jp.co.velralio.advop.programinfoservice.RES_START_SETTING";
	private static final String ACTION_SAVE_PROGRAM_INFO     = "jp.co.velralio.advop.programinfoservice.SAVE_PROGRAM_INFO";
	private static final String ACTION_RES_SAVE_PROGRAM_INFO = "jp.co.velralio.advop.programinfoservice.RES_SAVE_PROGRAM_INFO";
	private static final String ACTION_UPDATE_PROGRAM_INFO     = "jp.co.velralio.advop.programinfoservice.UPDATE_PROGRAM_INFO";
	private static final String ACTION_RES_UPDATE_PROGRAM_INFO = "jp.co.velralio.advop.programinfoservice.RES_UPDATE_PROGRAM_INFO";
	private static final String ACTION_LOAD_PROGRAM_INFO     = "jp.co.velralio.advop.programinfoservice.LOAD_PROGRAM_INFO";
	private static final String ACTION_RES_LOAD_PROGRAM_INFO = "jp.co.velralio.advop.programinfoservice.RES_LOAD_PROGRAM_INFO";
	private static final String ACTION_DELETE_PROGRAM_INFO     = "jp.co.velralio.advop.programinfoservice.DELETE_PROGRAM_INFO";
	private static final String ACTION_RES_DELETE_PROGRAM_INFO = "jp.co.velralio.advop.programinfoservice.RES_DELETE_PROGRAM_INFO";

	private static final String ACTION_PRESETICON_LIST_GET     = "jp.co.velralio.advop.programinfoservice.PRESETICON_LIST_GET";
	private static final String ACTION_RES_PRESETICON_LIST_GET = "jp.co.velralio.advop.programinfoservice.RES_PRESETICON_LIST_GET";

	private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";

	/**
	 * Selection extras for load and delete: condition 0 targets the single INFO_ID, while
	 * condition 1 targets a range from INFO_STARTID to an optional INFO_ENDID.
	 */
	private static final String KEY_INFO_STARTID       = "INFO_STARTID";
	private static final String KEY_INFO_ENDID         = "INFO_ENDID";
	private static final String KEY_INFO_CONDITION     = "INFO_CONDITION";

	/**
	 * A preset icon URI is this content provider base followed by the icon name the service
	 * reports.
	 */
	private static final String URI_PRESETICON_GET = "content://" + PACKAGE_PROGRAMINFOSERVICE + ".assetprovider/";
	/**
	 * Marker sent in place of an empty or null icon; a loaded record that carries it gets no
	 * KEY_INFO_ICON entry at all.
	 */
	private static final String EMPTYICON_BASE64 = "AA==";

	/**
	 * Request actions: the final result of each ordered broadcast comes back to mReceiver under
	 * the same action, and only its result code is kept, as RESULT.
	 */
	private final Set<String> RESULT_ACTION = new HashSet<String>(5) {{
		add(ACTION_SAVE_PROGRAM_INFO);
		add(ACTION_UPDATE_PROGRAM_INFO);
		add(ACTION_LOAD_PROGRAM_INFO);
		add(ACTION_DELETE_PROGRAM_INFO);
		add(ACTION_PRESETICON_LIST_GET);
	}};

	/**
	 * Reply actions broadcast by the service; their whole extras become the response, so they must
	 * carry a RESULT of zero or more or waitForResult throws.
	 */
	private final Set<String> NOTIFY_ACTION = new HashSet<String>(6) {{
		add(ACTION_RES_START_SETTING);
		add(ACTION_RES_SAVE_PROGRAM_INFO);
		add(ACTION_RES_UPDATE_PROGRAM_INFO);
		add(ACTION_RES_LOAD_PROGRAM_INFO);
		add(ACTION_RES_DELETE_PROGRAM_INFO);
		add(ACTION_RES_PRESETICON_LIST_GET);
	}};

	/**
	 * Pending latches and delivered responses, both keyed by the action string, so only one wait
	 * per action can be pending; a second getWaitObject for the same action replaces the first
	 * latch.
	 */
	private Map<String, CountDownLatch> mRequest;
	private Map<String, Bundle> mResponse;

	/**
	 * Looper for the receiver and for every result handler, so replies are delivered while a
	 * caller blocks in waitForResult, even on the main thread; the blocking methods must not run
	 * on this thread itself.
	 */
	private HandlerThread mHandlerThread;

	private final Application mApplication;
	/**
	 * Number of open() calls not yet matched by close(); setup runs when it rises from 0, and
	 * teardown runs when it falls back to 0.
	 */
	private Integer mUseCount = 0;
	private final Object mUseCountLock = new Object();

	private IBinder mBinder;
	/**
	 * Binding after the start handshake keeps the service connected while the manager is open;
	 * mBinder only records the current connection.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = service;
		}
	};

	private final int mSaveMaxNum;
	private final int mIconCode;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String key = null;
			Bundle values = null;
			if (NOTIFY_ACTION.contains(action)) {
				key    = action;
				values = intent.getExtras();

			} else if (RESULT_ACTION.contains(action)) {
				key    = action;
				values = new Bundle();
				// getResultCode is the code left by the service's receiver; if none set one, the
				// initial -99 from the send call comes back and waitForResult throws -99.
				values.putInt("RESULT", getResultCode());
			}

			if (key != null) {
				// The latch is removed first, so a reply with no pending wait is dropped; the
				// response is stored before countDown so that the woken waiter finds it.
				CountDownLatch request = mRequest.remove(key);
				if (request != null) {
					mResponse.put(key, values);
					request.countDown();
				}
			}
		}
	};

	private ProgramInfoListener mEventListner;

	private Class mLaunchClass;

	public ProgramInfoManager(Application application, int saveMaxNum, int iconCode, Class LaunchClass) {
		mApplication = application;
		mSaveMaxNum = saveMaxNum;
		mIconCode = iconCode;
		mEventListner = null;
		mLaunchClass = LaunchClass;
	}

	public int getSaveMaxNum() {
		return mSaveMaxNum;
	}

	public int getIconCode() {
		return mIconCode;
	}

	public void addEventListener(ProgramInfoListener listener) {
		mEventListner = listener;
	}

	/**
	 * The whole setup sits inside the lock, so concurrent callers wait until the first open has
	 * finished. The count is raised before setup and stays raised if the wait throws; InfoService
	 * balances it by calling close after its catch.
	 */
	public void open() throws ProgramInfoException {
		boolean init = false;
		synchronized (mUseCountLock) {
			if (mUseCount == 0) {
				init = true;
			}
			mUseCount++;

		if (init) {
			mRequest   = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
			mResponse  = Collections.synchronizedMap(new HashMap<String, Bundle>());

			mHandlerThread = new HandlerThread("ProgramInfoManagerThread");
			mHandlerThread.start();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_RES_START_SETTING);
			intentFilter.addAction(ACTION_SAVE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_RES_SAVE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_UPDATE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_RES_UPDATE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_LOAD_PROGRAM_INFO);
			intentFilter.addAction(ACTION_RES_LOAD_PROGRAM_INFO);
			intentFilter.addAction(ACTION_DELETE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_RES_DELETE_PROGRAM_INFO);
			intentFilter.addAction(ACTION_PRESETICON_LIST_GET);
			intentFilter.addAction(ACTION_RES_PRESETICON_LIST_GET);

			mApplication.registerReceiver(mReceiver, intentFilter, RECEIVER_PERMISSION, new Handler(mHandlerThread.getLooper()));

			Intent intent = new Intent(ACTION_START_SETTING);
			intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
			intent.putExtra("SAVE_MAX_NUM", mSaveMaxNum);

			// The latch is registered before startService so that a reply arriving before the wait
			// begins is not dropped.
			String waitObject = getWaitObject(ACTION_RES_START_SETTING);

			mApplication.startService(intent);
			waitForResult(waitObject);

			// The same start intent is reused for binding; BIND_AUTO_CREATE keeps the service
			// bound until close unbinds it.
			mApplication.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
		}
	}

	/**
	 * Teardown runs only when the count returns to zero. unbindService throws
	 * IllegalArgumentException when nothing is bound, for example after open failed before
	 * binding, and that exception is only logged.
	 */
	public void close() {
		boolean deinit = false;
		synchronized (mUseCountLock) {
			mUseCount--;
			if (mUseCount == 0) {
				deinit = true;
			}
		}

		if (deinit) {
			try {
				mApplication.unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mApplication.unregisterReceiver(mReceiver);
			mHandlerThread.quit();
			mRequest.clear();
			mResponse.clear();
		}
	}

	/**
	 *
	 * @param progNo
	 * @param values KEY_INFO_NAME    String
	 *               KEY_INFO_ICON    byte[]
	 *               KEY_INFO_ADDRESS String
	 *               KEY_INFO_DATA    String
	 */
	public void regist(int progNo, Bundle values) throws ProgramInfoException {
		// values must hold INFO_DATA and both times, or putParams throws -99 before anything is
		// sent; the listener receives values exactly as passed.
		Intent intent = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putParams(intent, progNo, values);

		String waitOrdered = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);

		// Both waits must succeed before the listener runs; the initial code -99 counts as an
		// error unless the service's receiver replaces it.
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		waitForResult(waitResult);

		if (mEventListner != null) {
			mEventListner.onRegist(progNo, values);
		}
	}

	/**
	 * Same save flow with kind 1 and no program ID; the value travels as ALL_CHANGENUM and no
	 * listener is told.
	 */
	public void registAllChangenum(String allChangenum) throws ProgramInfoException {
		Intent intent = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putAllChangeParams(intent, allChangenum);

		String waitOrdered = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		waitForResult(waitResult);
	}

	public void update(int progNo, Bundle values) throws ProgramInfoException {
		// A record that is missing (getParams returned null) or whose data had no create header
		// (getLong defaults to 0) is reported as -2.
		Bundle param = getParams(progNo);
		if (param == null || param.getLong(KEY_CREATE_TIME) == 0){
			throw new ProgramInfoException(-2, "program not found.");
		} else {
			// The stored times and data are copied first and then overlaid by values, so the
			// caller's keys win and omitted ones keep their stored value; for example, passing
			// only a new INFO_NAME keeps both times and the data text. The listener still gets
			// only the caller's values.
			Bundle newParam = new Bundle();
			newParam.putLong(     KEY_CREATE_TIME, param.getLong(KEY_CREATE_TIME));
			newParam.putLong(     KEY_UPDATE_TIME, param.getLong(KEY_UPDATE_TIME));
			newParam.putString(   KEY_INFO_DATA,   param.getString(KEY_INFO_DATA));
			newParam.putInt(      KEY_INFO_KIND,   0);
			newParam.putAll(values);

			Intent intent = new Intent(ACTION_UPDATE_PROGRAM_INFO);
			putParams(intent, progNo, newParam);

			String waitOrdered = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
			String waitResult = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);

			mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

			waitForResult(waitOrdered);
			waitForResult(waitResult);

			if (mEventListner != null) {
				mEventListner.onUpdate(progNo, values);
			}
		}
	}

	public void updateAllChangenum(String allChangenum) throws ProgramInfoException {
		// Same update flow with kind 1 and no program ID, and no listener.
		Intent intent = new Intent(ACTION_UPDATE_PROGRAM_INFO);
		putAllChangeParams(intent, allChangenum);

		String waitOrdered = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		waitForResult(waitResult);
	}

	public void delete(int progNo) throws ProgramInfoException {
		Intent intent = new Intent(ACTION_DELETE_PROGRAM_INFO);
		// With null values, only the package, ID and kind are sent; condition 0 selects that
		// single ID.
		putParams(intent, progNo, null);
		intent.putExtra(KEY_INFO_CONDITION, 0);

		String waitOrdered = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String waitResult = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		waitForResult(waitResult);

		if (mEventListner != null) {
			mEventListner.onDelete(progNo);
		}
	}

	public void deleteAllChangenum() throws ProgramInfoException {
		// Kind 1 with no ALL_CHANGENUM extra targets the change-number record.
		Intent intent = new Intent(ACTION_DELETE_PROGRAM_INFO);
		putAllChangeParams(intent, null);

		String waitOrdered = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		waitForResult(waitResult);
	}


	/**
	 * The ordered-result wait sits outside the try, so its errors always propagate; only a -2 on
	 * the reply becomes a null return meaning not found.
	 */
	public Bundle getParams(int progNo) throws ProgramInfoException {
		Bundle ret = null;
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		putParams(intent, progNo, null);
		intent.putExtra(KEY_INFO_CONDITION, 0);

		String waitOrdered = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);

		try {
			Bundle result = waitForResult(waitResult);

			ret = new Bundle();
			ret.putInt(KEY_INFO_ID, result.getInt(KEY_INFO_ID));
			ret.putString(KEY_INFO_NAME, result.getString(KEY_INFO_NAME));
			if (! EMPTYICON_BASE64.equals(result.getString(KEY_INFO_ICON))) {
				ret.putByteArray(KEY_INFO_ICON, decodeBase64(result.getString(KEY_INFO_ICON)));
			}
			ret.putString(KEY_INFO_ADDRESS, result.getString(KEY_INFO_ADDRESS));
			// Splits the header lines back into KEY_CREATE_TIME and KEY_UPDATE_TIME and keeps the
			// rest as KEY_INFO_DATA; an empty data string adds none of the three.
			putDataParms(ret, result.getString(KEY_INFO_DATA));

		} catch (ProgramInfoException e) {
			if (e.getCode() != -2) {
				throw e;
			}
			ret = null;
		}

		return ret;
	}

	/**
	 * Loads a range with condition 1; ENDID is sent only when endNo is positive. The reply's
	 * INFO_DISP is JSON whose item list gives an id, name and icon per entry, and a -2 reply
	 * yields an empty array.
	 */
	public Bundle[] getParamsArray(int startNo, int endNo) throws ProgramInfoException {
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		intent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_CONDITION, 1);
		intent.putExtra(KEY_INFO_STARTID, startNo);
		intent.putExtra(KEY_INFO_KIND, 0);
		if (endNo > 0) {
			intent.putExtra(KEY_INFO_ENDID, endNo);
		}

		String waitOrdered = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);

		List<Bundle> list = new ArrayList<Bundle>();
		try {
			Bundle result = waitForResult(waitResult);

			Map<String, Object> dispMap  = GenericJsonDecoder.decodeToMap(result.getString("INFO_DISP"));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) dispMap.get("item");

			if (items != null) {
				for (Map<String, Object> item : items) {
					if (item != null) {
						String idStr   = (String) item.get("id");
						String infoName = (String) item.get("name");
						String icon = (String) item.get("icon");

						// Entries whose id is not all digits are skipped. An entry with an empty
						// name is still added, holding only KEY_INFO_ID, because the icon is read
						// only when a name is present.
						if (TextUtils.isDigitsOnly(idStr)) {
							Bundle data = new Bundle();
							data.putInt(KEY_INFO_ID, Integer.valueOf(idStr));
							if (! TextUtils.isEmpty(infoName)) {
								data.putString(KEY_INFO_NAME, infoName);

								// Any icon other than the marker is decoded, and input that cannot
								// be decoded becomes an empty array.
								if (! EMPTYICON_BASE64.equals(icon)) {
									data.putByteArray(KEY_INFO_ICON, decodeBase64(icon));
								}
							}
							list.add(data);
						}
					}
				}
			}

		} catch (ProgramInfoException e) {
			if (e.getCode() != -2) {
				throw e;
			}
		}

		return list.toArray(new Bundle[list.size()]);
	}

	/**
	 * Same two waits as getParams, with kind 1; a -2 reply yields null, otherwise the bundle holds
	 * only KEY_ALL_CHANGENUM.
	 */
	public Bundle getAllChangenum() throws ProgramInfoException {
		Bundle ret = null;
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		putAllChangeParams(intent, null);

		String waitOrdered = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String waitResult  = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);

		try {
			Bundle result = waitForResult(waitResult);

			ret = new Bundle();
			ret.putString(KEY_ALL_CHANGENUM, result.getString("ALL_CHANGENUM"));

		} catch (ProgramInfoException e) {
			if (e.getCode() != -2) {
				throw e;
			}
			ret = null;
		}

		return ret;
	}

	/**
	 * Unlike the load methods, any error here, -2 included, propagates to the caller.
	 */
	public Uri[] getPreseticonList() throws ProgramInfoException {
        Intent intent = new Intent(ACTION_PRESETICON_LIST_GET);
        intent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());

		String waitOrdered = getWaitObject(ACTION_PRESETICON_LIST_GET);
		String waitResult  = getWaitObject(ACTION_RES_PRESETICON_LIST_GET);

		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);

		waitForResult(waitOrdered);
		Bundle result = waitForResult(waitResult);

		List<Uri> list = new ArrayList<Uri>();

		Map<String, Object> dispMap = GenericJsonDecoder.decodeToMap(result.getString("ICON_LIST"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = (List<Map<String, Object>>) dispMap.get("item");

		if (items != null) {
			for (Map<String, Object> item : items) {
				if (item != null) {
					String idStr = (String) item.get("id");
					String icon  = (String) item.get("icon");

					if (TextUtils.isDigitsOnly(idStr) && !TextUtils.isEmpty(icon)) {
						// Each URI is inserted at index id - 1, so ids act as 1-based positions
						// that must not run past the list's current size: ids 1, 2, 3 in that
						// order land at 0, 1, 2, whereas a first entry with id 3 makes add throw
						// IndexOutOfBoundsException.
						list.add(Integer.valueOf(idStr) - 1, Uri.parse(URI_PRESETICON_GET + icon));
					}
				}
			}
		}

		return list.toArray(new Uri[list.size()]);
    }

	/**
	 * Acts only when the embedded shortcut intent targets a component of this app's package. It
	 * then starts InfoService asynchronously with the request ID and the program number from
	 * info_0, which getShortcutIntent sets, and returns the package name; otherwise it returns
	 * null and starts nothing.
	 */
	public String askProgramInfo(Intent launcherIntent) {
		String packageName = mApplication.getPackageName();

		String ret = null;

		Intent intent = launcherIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		if ((intent != null) && (intent.getComponent() != null) && (packageName.equals(intent.getComponent().getPackageName()))) {

	        Intent serviceIntent = new Intent(mApplication, InfoService.class);
	        serviceIntent.putExtra("ID", launcherIntent.getStringExtra("ID"));
	        serviceIntent.putExtra("PROGRAM_NO", intent.getIntExtra("info_0", 0));

	        mApplication.startService(serviceIntent);

	        ret = packageName;
		}
		return ret;
	}

	/**
	 * Runs on the IntentService worker thread, so the blocking manager calls do not hold up the
	 * main thread. Its reply echoes the request ID and carries shortcut extras only for a program
	 * number from 1 to getSaveMaxNum() that has a stored record.
	 */
	public static final class InfoService extends IntentService {
		private int[] mDefaultIcons = null;

		public InfoService() {
			super(ProgramInfoManager.class.getSimpleName() + "#" + InfoService.class.getSimpleName());
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Log.i(TAG, "onHandleIntent()");

			int progNo = intent.getIntExtra("PROGRAM_NO", 0);
			ProgramInfoManager program = ((SmartSDKApplication) getApplication()).getProgramInfoManager();

			Intent reply = new Intent("com.android.launcher.action.PROGRAM_INFO");
			reply.putExtra("ID", intent.getStringExtra("ID"));

			if (
					(program != null) &&
					(progNo > 0) &&
					(progNo <= program.getSaveMaxNum())
				) {
				try {
					// open and close bracket each request, and close runs after the catch so the
					// use count stays balanced even when open or getParams fails.
					program.open();
					Bundle bundle = program.getParams(progNo);
					if (bundle != null) {
						Intent shortcut = program.getShortcutIntent(progNo);
						// The times come from the record's data header; a record without one gives
						// 0.
						shortcut.putExtra("create_time", bundle.getLong(KEY_CREATE_TIME));
						shortcut.putExtra("update_time", bundle.getLong(KEY_UPDATE_TIME));
						reply.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

						reply.putExtra(Intent.EXTRA_SHORTCUT_NAME, bundle.getString(KEY_INFO_NAME));

						byte[] icon = bundle.getByteArray(KEY_INFO_ICON);
						if (icon != null && icon.length > 0) {
								reply.putExtra(Intent.EXTRA_SHORTCUT_ICON, getBitmapFromByteArray(bundle.getByteArray(KEY_INFO_ICON)));
						}
						// The default icon resource is added whether or not a bitmap was; it is 0
						// when progNo has no entry in the default array.
						reply.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), getDefaultIcon(progNo)));

					}
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
				program.close();
			}

			sendBroadcast(reply);
		}

		/**
		 * Loads the resource IDs of the default icon array once per service instance and maps the
		 * 1-based id to index id - 1; with five icons, id 5 gives the last one, and id 6 or id 0
		 * gives 0.
		 */
		private int getDefaultIcon(int id) {
			int ret = 0;
			if (mDefaultIcons == null) {
				TypedArray defIcons = this.getResources().obtainTypedArray(R.array.sys_icon_appsimpro_default);

				mDefaultIcons = new int[defIcons.length()];
				for(int i = 0; i < mDefaultIcons.length; i++){
					mDefaultIcons[i] = defIcons.getResourceId(i, 0);
				}
				defIcons.recycle();
			}

			int idx = id - 1;
			if ((idx >= 0) && (idx < mDefaultIcons.length)) {
				ret = mDefaultIcons[idx];
			}

			return ret;
		}
	}


	/**
	 * Must be called before the matching send so that the receiver finds a latch to release; the
	 * returned key is simply the action.
	 */
	private String getWaitObject(String action) {
		String ret = action;

		CountDownLatch cdl = new CountDownLatch(1);

		mRequest.put(ret, cdl);

		return ret;
	}

	/**
	 * If the receiver already removed the latch, no wait happens and the stored response is read
	 * directly. A missing response, or a RESULT below zero (an absent RESULT counts as -99),
	 * becomes a ProgramInfoException with that code; an interruption removes the latch and throws
	 * -99.
	 */
	private Bundle waitForResult(String waitObj) throws ProgramInfoException {
		Bundle ret = null;

		CountDownLatch cdl = mRequest.get(waitObj);
		if (cdl != null) {
			try {
				cdl.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				mRequest.remove(waitObj);
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}

		ret = mResponse.remove(waitObj);

		if (ret == null) {
			throw new ProgramInfoException(-99, "internal error.");
		} else {
			int result = ret.getInt("RESULT", -99);
			if (result < 0) {
				throw new ProgramInfoException(result, "programinfoservice returned an error.");
			}
		}

		return ret;
	}

	/**
	 * Always targets the service package with the requester, ID and kind 0. With non-null values,
	 * INFO_DATA and both times are required, otherwise it throws -99 after the other extras were
	 * set; an empty or null icon is sent as the marker.
	 */
	private void putParams(Intent intent, int progNo, Bundle values) throws ProgramInfoException {
		intent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_ID, progNo);
		intent.putExtra(KEY_INFO_KIND, 0);

		if (values != null) {
			if (values.containsKey(KEY_INFO_NAME)) {
				intent.putExtra(KEY_INFO_NAME, values.getString(KEY_INFO_NAME));
			}
			if (values.containsKey(KEY_INFO_ICON)) {
				byte[] icon = values.getByteArray(KEY_INFO_ICON);
				if (icon != null && icon.length > 0) {
					intent.putExtra(KEY_INFO_ICON, encodeBase64(icon));
				} else {
					intent.putExtra(KEY_INFO_ICON, EMPTYICON_BASE64);
				}
			}
			if (values.containsKey(KEY_INFO_ADDRESS)) {
				intent.putExtra(KEY_INFO_ADDRESS, values.getString(KEY_INFO_ADDRESS));
			}
			if (values.containsKey(KEY_INFO_DATA) &&
				values.containsKey(KEY_CREATE_TIME) &&
				values.containsKey(KEY_UPDATE_TIME)) {
				// the timestamps are stored as header lines in front of the data
				StringBuffer sb = new StringBuffer();
				// With create 100, update 200 and data abc, the extra is the line // create:100,
				// then // update:200, then abc, which putDataParms splits back apart.
				sb.append(String.format("// create:%d\n", values.getLong(KEY_CREATE_TIME)));
				sb.append(String.format("// update:%d\n", values.getLong(KEY_UPDATE_TIME)));
				sb.append(values.getString(KEY_INFO_DATA));

				intent.putExtra(KEY_INFO_DATA, sb.toString());
			} else {
				throw new ProgramInfoException(-99, "parameter error!!");
			}
		}
	}

	private void putAllChangeParams(Intent intent, String all_changenum) {
		intent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_KIND, 1);
		if(all_changenum != null){	intent.putExtra(KEY_ALL_CHANGENUM, all_changenum);	}
	}

	/**
	 * The first line is taken as the create time and the second as the update time once their
	 * prefixes are removed, and text that is still not a number throws -99. Everything after the
	 * second line, including later newlines, is copied unchanged into KEY_INFO_DATA; one-line data
	 * yields no update time.
	 */
	private void putDataParms(Bundle values, String data) throws ProgramInfoException {
		if (! TextUtils.isEmpty(data)) {
			BufferedReader reader = new BufferedReader(new StringReader(data));
			try {
				String ret = reader.readLine();
				if (ret != null) {
					values.putLong(KEY_CREATE_TIME, Long.valueOf(ret.replace("// create:", "")));
				}

				ret = reader.readLine();
				if (ret != null) {
					values.putLong(KEY_UPDATE_TIME, Long.valueOf(ret.replace("// update:", "")));
				}

				StringWriter writer = new StringWriter();
				int intRet;
				while ((intRet = reader.read()) != -1) {
					writer.write(intRet);
				}
				writer.flush();
				values.putString(KEY_INFO_DATA, writer.toString());

				reader.close();
				writer.close();

			} catch (IOException e) {
				e.printStackTrace();
				throw new ProgramInfoException(-99, e.getMessage());

			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}
	}

	/**
	 * Builds the launch intent for mLaunchClass. info_0 carries the program number that
	 * askProgramInfo reads back, and the data URI joins the icon code, program number and 1 with
	 * commas, so icon code 7 and program 3 give 7,3,1.
	 */
	public Intent getShortcutIntent(int progNo) {
		Intent intent = new Intent(mApplication.getBaseContext(), mLaunchClass);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("PROGRAM_NO", progNo);
		intent.putExtra("type", 3);
		intent.putExtra("icon_code",mIconCode);
		intent.putExtra("info_0", progNo);

		intent.setData(Uri.parse(String.format("%d,%d,1", mIconCode, progNo)));

		return intent;
	}

	/**
	 * Returns null for null input or for bytes BitmapFactory cannot decode.
	 */
	private static Bitmap getBitmapFromByteArray(byte[] imageData) {
		Bitmap ret = null;

		if (imageData != null) {
			ret = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}
		return ret;
	}

	/**
	 * NO_WRAP keeps the encoded icon on a single line with no line breaks.
	 */
	private static String encodeBase64(byte[] binary) {
		return Base64.encodeToString(binary, Base64.NO_WRAP);
	}

	/**
	 * Any failure yields an empty array instead of an exception.
	 */
	private static byte[] decodeBase64(String base64) {
		byte[] binary;
		try {
			binary = Base64.decode(base64, Base64.DEFAULT);
		} catch (Exception e) {
			binary = new byte[0];
		}
		return binary;
	}
}
