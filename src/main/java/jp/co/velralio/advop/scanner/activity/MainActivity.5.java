/*
 * Drives the scanner's main screen: it turns the start and setting keys on and off, builds the
 * overlay views (running, warning, please-wait, progress) and runs the authentication and
 * restriction checks that decide which keys stay usable. Key changes for the start key are
 * serialized on lockScannerState, and UI updates from check paths are posted through mHandler.
 * updateCacheInfo handles the offline-to-online switch by cancelling and restarting the background
 * fetch tasks and resetting restriction state. onNewIntent records program-call requests, which
 * keep the please-wait overlay from closing. The static view managers must be created by the
 * create*View methods before the auth and intent paths call them.
 */
package jp.co.velralio.advop.scanner.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.WarningInfoTable;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;

public class MainActivity extends FragmentActivity {

	/**
	 * Wraps an inflated progress overlay that starts hidden; show and close only toggle
	 * visibility, so the view stays in the hierarchy between uses.
	 */
	public class ProgressViewManager {
		private ViewGroup parent;
		private FrameLayout viewProgress;

		public ProgressViewManager(ViewGroup parent, FrameLayout viewProgress) {
			this.parent = parent;
			this.viewProgress = viewProgress;
			this.viewProgress.setVisibility(View.INVISIBLE);
			// Adding a view that already has a parent throws IllegalStateException, so it is
			// attached only when detached.
			if (this.viewProgress.getParent() == null) {
				this.parent.addView(this.viewProgress);
			}
		}

		public void show() {
			if (viewProgress != null) {
				viewProgress.setVisibility(View.VISIBLE);
				Log.d("KS:AC:Main", "showProgress");
			}
		}

		public void close() {
			if (viewProgress != null) {
				viewProgress.setVisibility(View.INVISIBLE);
				Log.d("KS:AC:Main", "closeProgress");
			}
		}
	}

	/**
	 * Static and assigned by createPleaseWaitView; updateCacheInfo, authRestrictScannerFunc and
	 * onNewIntent call it without a null check, so that method must run first.
	 */
	public static PleaseWaitViewManager mPleaseWaitViewManager;
	private DestinationSettingDataHolder mDestSettingDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private ScanSettingDataHolder mScanSettingDataHolder;
	private ScanStateMachine mStateMachine;
	private ScanServiceOnLineInitTask mScanServiceOnLineInitTask;
	private ScanGetRestrictTask mScanGetRestrictTask;
	private CheckRestrictionPanelInfoTask mCheckRestrictionPanelInfoTask;
	private DestinationSettingDataHolder.GetCacheTagListTask mGetCacheTagListTask;
	private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask;

	// Application
	private ScanApplication mApplication;

	/**
	 * Static and assigned by createProgressView.
	 */
	public static ProgressViewManager mProgressViewManager;

	/**
	 * Created during field initialization, so it binds to the looper of the thread constructing
	 * the activity, and posted runnables run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Re-entry guard for authLimitScannerFunc; it is cleared only on the permitted path, so after
	 * a denial later calls return early until something else resets it.
	 */
	private boolean mIsAuthViewShow = false;
	/**
	 * Set by onNewIntent for PROGRAM_NO or INFO_JOB_DATA requests; while true,
	 * closePleaseWaitConditions returns false.
	 */
	private boolean mRequestCallProgram = false;
	private boolean mOfflineMode = false;
	/**
	 * Records an online switch that arrived while the state machine was INITIAL; actUpdateOnline
	 * consumes it once.
	 */
	private boolean mNotUpdateOnline = false;
	private Object lockScannerState = new Object();
	private boolean mStartKeyEnableFlag = false;
	/**
	 * Remembers the last requested setting-key state so setScanRequestWaitFlagOff can reapply an
	 * enable that was held back.
	 */
	private boolean mSettingKeyEnableFlag = false;
	ImageView mImageStartKeyEffect;

	/**
	 * RESET_BTN_LONG_TOUCH is ignored until restriction has been checked; AUTH_STATUS_NOTIFY
	 * allows a reset outside IDLE and keeps the stored user code.
	 */
	public static enum ResetAuthRestrictReason {
		RESET_BTN_LONG_TOUCH, AUTH_STATUS_NOTIFY, OTHER,
	}

	/**
	 * Disables the start key and clears mStartKeyEnableFlag; the light-up effect is hidden and its
	 * animation cleared only when it is currently visible.
	 */
	private void disableStartKey() {
		synchronized (lockScannerState) {
			mStartKeyEnableFlag = false;
			mButtonStart.setEnabled(false);
			KeyAvailability.setKeyAvailability(mButtonStart, false);
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KS:AC:Main", "startkey lightup STOP");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffect.clearAnimation();
			}
		}
	}

	/**
	 * Same as disableStartKey but leaves mStartKeyEnableFlag unchanged, so a scan-state disable
	 * does not erase the requested key state.
	 */
	private void disableStartKeyScanState() {
		synchronized (lockScannerState) {
			mButtonStart.setEnabled(false);
			KeyAvailability.setKeyAvailability(mButtonStart, false);
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KS:AC:Main", "startkey lightup STOP : ScanState");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffect.clearAnimation();
			}
		}

	}

	// Set Setting key enable/disable
	public void enableSettingKey() {
		mSettingKeyEnableFlag = true;
		// While a scan request is pending, only the flag is recorded and the buttons keep their
		// current state until setScanRequestWaitFlagOff calls back in.
		if (isScanRequestWaitFlag == false) {
			mButtonColor.btn.setEnabled(true);
			mButtonFileSetting.btn.setEnabled(true);
			mButtonSide.btn.setEnabled(true);
			mButtonDestination1.setEnabled(true);
			// Notify if destination key is available
			KeyAvailability.setKeyAvailability(mButtonDestination1, true);
			mButtonOther.setEnabled(true);
			// Runs last so that, with no destinations set, the start key ends up disabled even
			// though the setting keys were just enabled.
			InitDestination();
		}
	}

	/**
	 * Unlike enableSettingKey, this applies whether or not a scan request is pending.
	 */
	public void disableSettingKey() {
		mSettingKeyEnableFlag = false;
		mButtonColor.btn.setEnabled(false);
		mButtonFileSetting.btn.setEnabled(false);
		mButtonSide.btn.setEnabled(false);
		mButtonDestination1.setEnabled(false);
		mButtonOther.setEnabled(false);
		InitDestination();
	}

	private boolean isScanRequestWaitFlag = false;

	/**
	 * Clearing the wait flag replays a held-back enable; if settings were last disabled, nothing
	 * changes.
	 */
	public void setScanRequestWaitFlagOff() {
		isScanRequestWaitFlag = false;
		if (mSettingKeyEnableFlag == true) {
			enableSettingKey();
		}
	}

	public boolean isScanRequestWaitFlag() {
		return isScanRequestWaitFlag;
	}

	/**
	 * With an empty destination list, resets the destination area to its initial look (first
	 * button shown, second and feedback area hidden) and disables the start key; a non-empty list
	 * is left untouched.
	 */
	private void InitDestination() {
		if (mDestSettingDataHolder.getDestinationSetting().size() == 0) {
			mDestSettingDataHolder.getDestinationSetting().clear();
			mContainerFeedbackarea.setVisibility(View.INVISIBLE);
			mButtonDestination1.setVisibility(View.VISIBLE);
			mButtonDestination2.setVisibility(View.INVISIBLE);
			disableStartKey();
		}
	}

	/**
	 * When available, the first destination key gets its normal background and becomes usable, and
	 * the destination area is then set from the registered count; otherwise it is shown greyed and
	 * disabled, while the color, file and side keys are enabled. The second destination button is
	 * hidden in both cases.
	 */
	public void setKeyJobStoppedCountDown(boolean isAvailable) {
		mButtonDestination1.setVisibility(View.VISIBLE);
		if (isAvailable) {
			mButtonCheckAddress.setVisibility(View.VISIBLE);
			mButtonDestination1
					.setBackgroundResource(R.drawable.selector_sim_bt_add0);
			mButtonDestination1.setEnabled(true);
		} else {
			mButtonCheckAddress.setVisibility(View.GONE);
			mButtonDestination1
					.setBackgroundResource(R.drawable.sim_bt_add0_scanh);
			mButtonDestination1.setEnabled(false);
			mButtonColor.btn.setEnabled(true);
			mButtonFileSetting.btn.setEnabled(true);
			mButtonSide.btn.setEnabled(true);
		}
		mButtonDestination2.setVisibility(View.GONE);
		KeyAvailability.setKeyAvailability(mButtonOther, isAvailable);
		if (isAvailable) {
			setDestButtonJobEnd();
		}
	}

	private void setDestButtonJobEnd() {
		// Counts registered destinations of every kind: for example, 0 hides the destination
		// display and 3 shows it.
		int size = mDestSettingDataHolder.getDestRegistCount("all");
		if (size > 0) {
			setDestinationVisivility(true);
		} else {
			setDestinationVisivility(false);
		}
	}

	/**
	 * The other-settings key is shown only when there is more than one preview label (for example,
	 * 2 labels shows it and 1 leaves it as it is); the change is posted to run on the handler's
	 * thread.
	 */
	private void setupButton() {
		if (1 < mScanSettingDataHolder.getPreviewLabelList().size()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mButtonOther.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void disableAllKey() {
		disableStartKey();
		disableSettingKey();
	}

	/**
	 * Authentication
	 */
	public void authLimitScannerFuncUpdated() {
		mAuthSettingDataHolder.isAuthChecked = true;
		authLimitScannerFunc();
	}

	private void authLimitScannerFunc() {
		Log.i("KS:AC:Main", "isAuthViewShow:" + mIsAuthViewShow);
		// Only one pass runs at a time; a second call while mIsAuthViewShow is true returns
		// immediately.
		if (!mIsAuthViewShow) {
			mIsAuthViewShow = true;
		} else {
			return;
		}

		Log.i("KS:AC:Main", "authLimitScannerFunc()");
		if (!mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
			// authNG
			Log.i("KS:AC:Main", "not have permission to use this function!!");

			mAuthSettingDataHolder.getRestrictRoleName();

			// On denial a machine administrator keeps the setting keys, while everyone else loses
			// every key; the warning then opens with request code 4000, which isDispDialog counts
			// as a dialog.
			if (mAuthSettingDataHolder.isMachineAdministrator() == true) {
				enableSettingKey();
			} else {
				disableAllKey();
			}

			startDialogActivity(new Message(
					"msg_scn_certification_warn_oneshot_confirm", null),
					4000);
		} else {
			// authOK
			if (mAuthSettingDataHolder.isAuthRestrictChecked) {
				enableSettingKey();
			}
			mIsAuthViewShow = false;
		}
	}

	// Touch Event
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The event always goes to the normal dispatch first; the value returned to the caller
		// comes from onTouchEvent, not from super.
		super.dispatchTouchEvent(event);

		boolean isRestEvent = false;
		if (ScanStateMachine.State.IDLE == mStateMachine.getAplState()) {
			// Masking with ACTION_MASK strips the pointer index, so down, up, move and cancel from
			// any finger restart the auto-reset timer; other actions, and any touch outside IDLE,
			// do not.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				isRestEvent = true;
				break;
			default:
				break;
			}

			if (isRestEvent) {
				mApplication.getAutoResetTimer().restartTimer();
			}
		}
		return onTouchEvent(event);
	}

	// show RunningView
	public static RunningViewManager mRunningViewManager;

	/**
	 * Inflates the running and stop layouts without attaching them (null root) and hands their
	 * count text views to a static RunningViewManager attached to container_runningview.
	 */
	public void createRunningView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout tmp_run_view = (RelativeLayout) inflater.inflate(
				R.layout.view_running, null, false);
		RelativeLayout tmp_stop_view = (RelativeLayout) inflater.inflate(
				R.layout.scan_send_stop, null, false);

		mRunningViewManager = (this).new RunningViewManager(
				(ViewGroup) findViewById(R.id.container_runningview),
				tmp_run_view,
				(TextView) tmp_run_view.findViewById(R.id.text_cur_original_num),
				(TextView) tmp_run_view.findViewById(R.id.text_total_dest_num),
				(TextView) tmp_run_view.findViewById(R.id.text_rest_memory_num),
				tmp_stop_view);
	}

	public static WarningViewManager mWarningViewManager;
	private WarningInfoTable mWarningInfoTable;

	/**
	 * Builds the warning overlay with its three flippers, and gives the warning button to a new
	 * WarningInfoTable.
	 */
	public void createWarningView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout tmp_warn_view = (LinearLayout) inflater.inflate(
				R.layout.view_warning, null, false);
		mWarningViewManager = (this).new WarningViewManager(
				(ViewGroup) findViewById(R.id.container_warningview),
				tmp_warn_view, (ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_line1),
				(ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_line2),
				(ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_wait));

		mWarningInfoTable = new WarningInfoTable(
				this,
				(Button) tmp_warn_view
						.findViewById(R.id.btn_warning_button));
	}

	public void createPleaseWaitView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout tmp_please_wait_view = (RelativeLayout) inflater
				.inflate(R.layout.view_please_wait, null, false);

		mPleaseWaitViewManager = (this).new PleaseWaitViewManager(
				(ViewGroup) findViewById(R.id.container_please_wait),
				tmp_please_wait_view);
	}

	public void createProgressView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout tmp_progress_view = (FrameLayout) inflater.inflate(
				R.layout.view_progressbar, null, false);

		mProgressViewManager = (this).new ProgressViewManager(
				(ViewGroup) findViewById(R.id.window_progress),
				tmp_progress_view);
	}

	/**
	 * Weaker version of closePleaseWaitConditions that looks only at online mode and the
	 * foreground-notify result being 0.
	 */
	private boolean closePleaseWaitOnline() {
		return ((mOfflineMode == false) && (mApplication
				.getNotifyForegroundAppResult() == 0));
	}

	/**
	 * All five must hold: for example, while the restriction device is still being fetched, or a
	 * program call is pending, the please-wait overlay stays open.
	 */
	public boolean closePleaseWaitConditions() {
		return (!mAuthSettingDataHolder.getIsRestrictDevaiceGet() // GOT.
				&& mAuthSettingDataHolder.isAuthRestrictChecked // No restric
																// OR failed
																// authenticate
				&& (!mRequestCallProgram) // no request program from other app
				&& (mOfflineMode == false) // Online mode
				&& (mApplication.getNotifyForegroundAppResult() == 0)); // ERR_NOT_SET
	}

	/**
	 * Accepts both the plain and the "_func" spelling of the four restriction devices; any other
	 * value gives null, and a null panelInfo throws NullPointerException.
	 */
	public static String getRestrictMsgId(String panelInfo) {
		String ret = null;
		if (panelInfo.equals("user_code_func")
				|| panelInfo.equals("user_code")) {
			ret = "msg_scn_input_user_code_func";
		} else if (panelInfo
				.equals("key_counter_func")
				|| panelInfo.equals("key_counter")) {
			ret = "msg_scn_set_key_counter_func";
		} else if (panelInfo
				.equals("key_card_func")
				|| panelInfo.equals("key_card")) {
			ret = "msg_scn_set_key_card_func";
		} else if (panelInfo
				.equals("coin_box_func")
				|| panelInfo.equals("coin_box")) {
			ret = "msg_scn_put_fee_coin_box_func";
		}

		return ret;
	}

	private void updateCacheInfo() {
		Log.i("KS:AC:Main", "Offline->Online");
		// An online switch during INITIAL is deferred through mNotUpdateOnline and replayed by
		// actUpdateOnline.
		if (ScanStateMachine.State.INITIAL == mStateMachine.getAplState()) {
			Log.i("KS:AC:Main", "not NotifyForegroundApp");
			mNotUpdateOnline = true;
		} else {
			if (ScanStateMachine.State.JOB_ABORTED_DIALOG == mStateMachine
					.getAplState()) {
				// An aborted-job dialog is advanced through the state machine before the refresh
				// starts.
				mStateMachine
						.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
			}

			mPleaseWaitViewManager.disp();
			// Marks the restriction device as being fetched, which keeps closePleaseWaitConditions
			// false until it is cleared.
			mAuthSettingDataHolder.setIsRestrictDeviceGet(true);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!finishStartedActivity(false)) {
						clearDesstination();
					}
				}
			});
			// Without a network the online work is only flagged to run later, and no task is
			// started.
			if (!mApplication.getSystemDataHolder().getNetworkConnected()) {
				mApplication.getSystemDataHolder().setWaitOnLineTask(true);
			} else {
				// Each task is replaced by a new instance per refresh, and a previous instance is
				// asked to cancel without interruption first, so only the newest run is kept.
				if (mScanServiceOnLineInitTask != null) {
					mScanServiceOnLineInitTask.cancel(false);
				}
				mScanServiceOnLineInitTask = new ScanServiceOnLineInitTask();
				mScanServiceOnLineInitTask.execute();

				// With reason OTHER and no dialog, this only clears the stored restriction state
				// and user code, and only in IDLE.
				resetAuthRestrict(ResetAuthRestrictReason.OTHER, false);

				if (mScanGetRestrictTask != null) {
					mScanGetRestrictTask.cancel(false);
				}
				mScanGetRestrictTask = new ScanGetRestrictTask();
				mScanGetRestrictTask.execute();

				mDestSettingDataHolder.clearCacheEntry();
				if (mGetCacheTagListTask != null) {
					mGetCacheTagListTask.cancel(false);
				}
				mGetCacheTagListTask = mDestSettingDataHolder.new GetCacheTagListTask();
				CompatUtils.executeTask(mGetCacheTagListTask);
				if (mGetCacheEntryListTask != null) {
					mGetCacheEntryListTask.cancel(false);
				}
				// The entry list is fetched only when login use of the function is allowed;
				// otherwise the previous fetch is cancelled and nothing replaces it.
				if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
					CompatUtils.executeTask(mGetCacheEntryListTask);
				}
			}
		}
	}

	/**
	 * True when the current activity request code is a dialog code: for example, 4000 (auth
	 * warning), 4200 (restriction) and 4300 (device select) give true, while 4600 gives false.
	 */
	private boolean isDispDialog() {
		boolean result = false;
		// activity
		switch (mApplication.getActivityReqCode()) {
		case 4000:
		case 4100:
		case 4200:
		case 4300:
		case 4400:
		case 4500:
		case 4700:
		case 4800:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Exact, case-sensitive match against the restriction device array; it stops at the first hit.
	 */
	private boolean isShowDialogDevice(String panelInfo) {
		boolean ret = false;
		for (String dev : AuthSettingDataHolder.SCANNER_USE_RESTRICT_DEVICE_ARRAY) {
			if (panelInfo.equals(dev)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public void showRestrictDialog(String panelInfo) {
		String msgId = getRestrictMsgId(panelInfo);
		if (msgId != null) {
			startDialogActivity(new Message(msgId, null), 4200);
		}
		return;
	}

	private void showRestrictDeviceSelectDialog(String[] deviceArray) {

		List<String> deviceList = new ArrayList<String>();
		// The array may be only partly filled: the first null ends the scan. Names without "_func"
		// get it appended, so "key_card" becomes "key_card_func" and "coin_box_func" stays as it
		// is.
		for (int i = 0; i < deviceArray.length; i++) {
			if (deviceArray[i] == null) {
				break;
			}

			if (deviceArray[i].indexOf("_func") == -1) {
				deviceList.add(deviceArray[i].concat("_func"));
			} else {
				deviceList.add(deviceArray[i]);
			}
		}

		Message msg = new Message("msg_scn_restrict_device_select", null);
		msg.putAdditionalInfo("device_array", deviceList);

		startDialogActivity(msg, 4300);
	}

	/**
	 * Once restriction is checked, this only logs. Otherwise it disables every key, then either
	 * starts a panel-info check (for a non-administrator with login use allowed, and a current
	 * device that is unset or one of the four "_func" devices) or marks restriction as checked and
	 * restores keys directly.
	 */
	public void authRestrictScannerFunc() {
		Log.i("KS:AC:Main", "authRestrictScannerFunc()");
		if (mAuthSettingDataHolder.isAuthRestrictChecked) {
			Log.i("KS:AC:Main", "isAuthRestrictChecked");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					disableAllKey();
				}
			});

			if (((mAuthSettingDataHolder.getCurRestrictDevice() == null)
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"user_code_func")
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"key_counter_func")
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"key_card_func") || mAuthSettingDataHolder
					.getCurRestrictDevice().equals(
							"coin_box_func"))
					&& (!mAuthSettingDataHolder.isMachineAdministrator())
					&& mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {

				// The please-wait overlay is skipped during fastboot authentication.
				if (!isFastbootAuth()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPleaseWaitViewManager.disp();
						}
					});
				}

				// Any earlier panel-info check is cancelled and dropped, so only one result is
				// acted on.
				if (mCheckRestrictionPanelInfoTask != null) {
					mCheckRestrictionPanelInfoTask.cancel(false);
					mCheckRestrictionPanelInfoTask = null;
				}

				mCheckRestrictionPanelInfoTask = new CheckRestrictionPanelInfoTask();
				CompatUtils.executeTask(mCheckRestrictionPanelInfoTask);
			} else {
				mAuthSettingDataHolder.isAuthRestrictChecked = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAuthSettingDataHolder.isMachineAdministrator()) {
							enableSettingKey(); // enable Settings
						}
						// The overlay is not closed during INITIAL, and only while online with a
						// notify result of 0.
						if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							if (closePleaseWaitOnline()) {
								mPleaseWaitViewManager.close();
							}
						}
					}
				});
			}
		}
	}

	public void actUpdateOnline() {
		// The deferred update runs at most once; if the device is offline by then, it is dropped,
		// because the flag is already cleared.
		if (mNotUpdateOnline == true) {
			mNotUpdateOnline = false;
			if (mOfflineMode == false) {
				Log.i("KS:AC:Main", "initial online update");
				updateCacheInfo();
			}
		}
	}

	/**
	 * A long-touch reset is ignored before the first restriction check has completed.
	 */
	private void resetAuthRestrict(final Enum<?> reason, boolean isShowDialog) {
		if ((reason == ResetAuthRestrictReason.RESET_BTN_LONG_TOUCH)
				&& (mAuthSettingDataHolder.isAuthRestrictChecked == false)) {
			return;
		}

		Log.i("KS:AC:Main", "resetAuthRestrict()");
		/*
		 * scan service cant't call during job. therefore obtain the restriction
		 * information when aplstate is IDLE.
		 */
		if ((mStateMachine.getAplState() == ScanStateMachine.State.IDLE)
				|| (reason == ResetAuthRestrictReason.AUTH_STATUS_NOTIFY)) {

			// Clearing these flags makes the next authRestrictScannerFunc call run the full
			// restriction check again.
			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			mAuthSettingDataHolder.isOnlyOneAuthDevice = false;

			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mAuthSettingDataHolder.setUserCodeAuth(false);

			// except at the time of authinfo notification
			if (reason != ResetAuthRestrictReason.AUTH_STATUS_NOTIFY) {
				mAuthSettingDataHolder.setUserCode(null); // clear user code
			}

			// The re-check runs only when requested and the device is both network-connected and
			// in online mode.
			if ((isShowDialog)
					&& mApplication.getSystemDataHolder().getNetworkConnected()
					&& (mOfflineMode == false)) {
				authRestrictScannerFunc();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("KS:AC:Main", "onNewIntent:" + intent);

		// When data cannot be loaded, the buzzer sounds and the intent is not stored or read.
		if (isEnableLoadData() == false) {
			ScanBuzzer.play(1);
		} else {
			Bundle extras = null;
			setIntent(intent);
			extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("PROGRAM_NO")
						|| extras.containsKey("INFO_JOB_DATA")) {
					mRequestCallProgram = true;
					// For a program number, the please-wait overlay appears only when that program
					// is not cached; a job-data request always shows it.
					if (extras.containsKey("PROGRAM_NO")) {
						int programNo = extras.getInt("PROGRAM_NO");
						if (mApplication.getProgramCacheManager()
								.get(programNo) == null) {
							mPleaseWaitViewManager.disp();
						}
					} else {
						mPleaseWaitViewManager.disp();
					}
				} else if (extras
						.containsKey("START_REASON")
						|| extras
								.containsKey("DO_NOT_COUNT_UP")) {
					Log.i("KS:AC:Main", "onNewIntent Extras:" + extras);
					String startReason = extras
							.getString("START_REASON");
					boolean doNotCountUp = extras
							.getBoolean("DO_NOT_COUNT_UP");

					// getBoolean returns false for a missing key, so the launch flag is cleared
					// only for STATE_INFO or HIDE_ALERT_DIALOG, or an explicit DO_NOT_COUNT_UP of
					// true.
					if ("STATE_INFO".equals(startReason)
							|| "HIDE_ALERT_DIALOG".equals(startReason)
							|| true == doNotCountUp) {
						mApplication.setNotifyLaunchFlag(false);
					}
				}
			}
		}
	}

	private ButtonPaperSetting mButtonSide;
	private FrameLayout mButtonOther;

	private ButtonTypeAndResolution mButtonFileSetting;

	private ButtonColor mButtonColor;

	Button mButtonCheckAddress;

	private ViewGroup mButtonStart;
	private LinearLayout mButtonDestination1, mButtonDestination2;
	RelativeLayout mContainerFeedbackarea;

}
