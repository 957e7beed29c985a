/*
 * Drives the scanner app's main screen from scanner service state. ScanServiceInitTask reads the
 * launching intent's extras off the UI thread. Its onPostExecute then picks which startup dialog
 * to show, applies call data, runs a one-time auth limit check, restores the destination count
 * view and starts the cache entry list task. ScanServiceAttributeListenerImpl handles each
 * attribute event. It stores memory and attributes in the application, switches the setting and
 * start keys through posts to mHandler, and opens or closes the offline, alert, warning and blue
 * dialogs. Offline timing, alert display and scanner-state flags are shared between these steps
 * under three separate lock objects.
 */
package jp.co.velralio.advop.scanner.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Set;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.fragment.TotalAddressListFragment;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.EventBlueDialog;
import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AuthenticationStatusNotification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

public class MainActivity extends FragmentActivity {

	/**
	 * Created only at the end of a permitted startup in onPostExecute; stays null if startup stops
	 * at a dialog.
	 */
	private DestinationSettingDataHolder.GetCacheEntryListTask
		mGetCacheEntryListTask = null;

	// User Information
	private ScanApplication mApplication;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private DestinationSettingDataHolder mDestSettingDataHolder;
	private ConfigurationDataHolder mConfigurationDataHolder;

	private ScanStateMachine mStateMachine;

	/**
	 * Static, so every instance shares one manager; the listener writes WarningInfoTable messages
	 * to it through mHandler.
	 */
	public static WarningViewManager mWarningViewManager;

	private EventBlueDialog mBlueDialog;

	/**
	 * Built during field initialisation, so every Runnable posted here runs on the looper of the
	 * thread that constructs the activity.
	 */
	private Handler mHandler = new Handler();

	private LinearLayout mButtonDestination1;
	private LinearLayout mButtonDestination2;
	RelativeLayout mContainerFeedbackarea;
	TextView mTotalAddressNum;

	/**
	 * List of destinations total view control
	 */
	TotalDestViewManager mTotalDestViewManager;

	/**
	 * Static saved state; while it is non-null, call data is not applied and no scan-in-progress
	 * dialog is opened.
	 */
	private static Bundle mSaveState;

	private ScanServiceAttributeSet mScanServiceAttributeSet;
	/**
	 * Error level of the latest attribute event, written under lockAlertDialog after the alert
	 * dialog handling.
	 */
	private OccuredErrorLevel mErrorLevel = null;
	/**
	 * True between the first ERROR/FATAL_ERROR event that opens the alert dialog and the next
	 * non-error event that hides it; also blocks the startup notify-error dialogs.
	 */
	private boolean mIsDispAlertDialog = false;
	private boolean mIsFastboot = false;
	private Object lockAlertDialog = new Object();
	private Object lockOfflineState = new Object();

	/**
	 * Offline dialog bookkeeping, all changed under lockOfflineState; mDispDiagTime holds the
	 * uptime when the offline dialog was opened, and 0 means no close is pending.
	 */
	private boolean mDispOfflineMsg = false;
	private boolean mOfflineState;
	private long mDispDiagTime;
	/**
	 * Set once a startup dialog with code 4100 is shown, so a later startup shows
	 * msg_scn_not_use_application instead of continuing.
	 */
	private boolean isNotConnectCTL = false;

	private ScanSystemEventListener mScanSystemEventListener;
	private ScanRestThread mScanRestThread = null;
	private SystemRestThread mSystemRestThread = null;
	/**
	 * When true at startup, the shutdown-ready callback is forwarded and nothing else in
	 * onPostExecute runs.
	 */
	private boolean mIsShutDownReady = false;

	private Object lockScannerState = new Object();

	/**
	 * Gate for the only place the listener enables the start key (IDLE or STOPPED with originals
	 * set).
	 */
	private boolean mStartKeyEnableFlag = false;

	/**
	 * Two-step startup: doInBackground passes on the intent's extras, and onPostExecute does all
	 * UI work with them on the UI thread.
	 */
	class ScanServiceInitTask extends AsyncTask<Intent, Void, Bundle> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Bundle doInBackground(Intent... params) {
			// Hands the launch parameters of the calling intent on to onPostExecute
			if (params == null || params.length == 0 || params[0] == null) {
				// A missing intent gives a null result, which onPostExecute treats as a launch
				// without call data.
				return null;
			}
			return params[0].getExtras();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Bundle result) {
			// The checks below are ordered: shutdown-ready first, then the DSM destination limit,
			// then the earlier not-connect flag, and only then normal startup.
			Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-25 ###");

			if (mIsShutDownReady) {
				mScanSystemEventListener.onReceiveShutDownReady();
			} else if (mConfigurationDataHolder.getScanConfig() != null
				&& mConfigurationDataHolder.getScanConfig().getNonDsmDestination() == false) {
				// getNonDsmDestination false ends startup here with the limit error and marks the
				// app as not connected.
				isNotConnectCTL = true;
				startDialogActivity(new Message("msg_dsm_destination_limit_err", null), 4100);
			} else if (isNotConnectCTL) {
				startDialogActivity(new Message("msg_scn_not_use_application", null), 4100);
			} else {
				// 999 skips both checks; -2 gives msg_other_error; any other nonzero value gives
				// the notify error. Either dialog needs a connected state and no alert dialog
				// already shown.
				if (mApplication.getNotifyForegroundAppResult() != 999) {
					if (mApplication.getNotifyForegroundAppResult() == -2
						&& mApplication.getSystemDataHolder().getConnectState()
						&& mIsDispAlertDialog == false) {
						startDialogActivity(new Message("msg_other_error", null), 0);
					} else if (mApplication.getNotifyForegroundAppResult() != 0
						&& mApplication.getSystemDataHolder().getConnectState()
						&& mIsDispAlertDialog == false) {
						startDialogActivity(new Message("msg_scn_notify_foreground_app_error", null), 0);
					}
				}

				// Call data is applied only on a fresh launch (no saved state) while the scanner
				// is neither PROCESSING nor STOPPED.
				if (isExistScanServiceAttributeSet()) {
					ScannerState state = (ScannerState)mScanServiceAttributeSet.get(ScannerState.class);
					if (ScannerState.PROCESSING != state && ScannerState.STOPPED != state
						&& mSaveState == null) {
						setCallData(result);
					}
				}

				// isAuthChecked makes authLimitScannerFunc run once for the holder, not on every
				// startup.
				if (mAuthSettingDataHolder.isAuthChecked == false) {
					mAuthSettingDataHolder.isAuthChecked = true;
					authLimitScannerFunc();
				}

				// Everything after this runs only for a user with the function available or a
				// machine administrator.
				if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
					|| mAuthSettingDataHolder.isMachineAdministrator()) {
					if (mApplication.getScanService().isExistCapability()) {
						setScanSettingData();
						// Without call data, the registered destinations are restored. For
						// example, with size 3, button 1 is hidden, button 2 shown, "3" written,
						// the feedback area shown, both list fragments refreshed, 3 stored in the
						// application and the start key enabled; with size 0 the view is left as
						// it is.
						if (result == null) {
							int size = mDestSettingDataHolder.getDestRegistCount("all");
							if (size > 0) {
								mButtonDestination1.setVisibility(View.INVISIBLE);
								mButtonDestination2.setVisibility(View.VISIBLE);
								mTotalAddressNum.setText(String.valueOf(size));
								mContainerFeedbackarea.setVisibility(View.VISIBLE);
								if (mTotalDestViewManager.isDisp()) {
									mTotalDestViewManager.dispTotalDestView(size);
								}
								TotalAddressListFragment fragment = (TotalAddressListFragment)getSupportFragmentManager()
									.findFragmentById(R.id.container_frg_totaladd_top);
								// onResume is called directly on both list fragments so the top
								// list and the popup list redraw with the restored entries.
								fragment.onResume();
								TotalAddressListFragment fragment1 = (TotalAddressListFragment)getSupportFragmentManager()
									.findFragmentById(R.id.container_frg_totaladd_popup);
								fragment1.onResume();
								mApplication.setDestinationCount(size);
								enableStartKey();
							}
						}
					}

					// A busy scanner on a fresh launch ends startup with the scan-in-progress
					// dialog, before the cache task is created.
					if (isExistScanServiceAttributeSet()) {
						ScannerState state = (ScannerState)mScanServiceAttributeSet.get(ScannerState.class);
						if ((ScannerState.PROCESSING == state || ScannerState.STOPPED == state)
							&& mSaveState == null) {
							// Scan In Progress dialog Display
							isNotConnectCTL = true;
							startDialogActivity(new Message("msg_scn_scan_used", null), 4100);
							return;
						}
					}

					// The task is an inner class of the destination holder, so it is created
					// through that holder instance.
					mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
					CompatUtils.executeTask(mGetCacheEntryListTask, new Void[0]);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Cancelling the init task also cancels whichever REST threads exist.
			if (mScanRestThread != null) {
				mScanRestThread.cancel();
			}

			if (mSystemRestThread != null) {
				mSystemRestThread.cancel();
			}
		}
	}

	/**
	 * Reason passed to resetAuthRestrict; the attribute listener passes AUTH_STATUS_NOTIFY.
	 */
	public enum ResetAuthRestrictReason {
		RESET_BTN_LONG_TOUCH,
		AUTH_STATUS_NOTIFY,
		OTHER
	}

	/**
	 * Receives each scanner attribute event. The handlers run in order: scanner state and setting
	 * keys, start key, offline dialog, alert dialog, status detail dialogs, then auth
	 * notification; the offline step can return early.
	 */
	class ScanServiceAttributeListenerImpl implements ScanServiceAttributeListener {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void attributeUpdate(ScanServiceAttributeEvent event) {

			// All attributes are read from the same event, so every step below works on one
			// consistent snapshot.
			ScannerState scannerState
				= (ScannerState)event.getAttributes().get(ScannerState.class);
			ScannerStateReasons scannerStateReasons
				= (ScannerStateReasons)event.getAttributes().get(ScannerStateReasons.class);
			OccuredErrorLevel occuredErrorLevel
				= (OccuredErrorLevel)event.getAttributes().get(OccuredErrorLevel.class);
			ScannerRemainingMemory scannerRemainingMemory
				= (ScannerRemainingMemory)event.getAttributes()
				.get(ScannerRemainingMemory.class);
			OriginalPlacingStatus originalPlacingStatus
				= (OriginalPlacingStatus)event.getAttributes().get(OriginalPlacingStatus.class);
			AuthenticationStatusNotification authStatusNtcn
				= (AuthenticationStatusNotification)event.getAttributes()
				.get(AuthenticationStatusNotification.class);

			// Free memory
			mApplication.setMemory(scannerRemainingMemory.getRemainingMemory());

			// ScanServiceAttributeSet
			mApplication.setScanServiceAttributeSet(event.getAttributes());
			// Any attribute event clears the fast boot flag.
			mIsFastboot = false;

			// Application state is read once and used by the start key and scan-in-progress dialog
			// checks below.
			ScanStateMachine.State scanState = mStateMachine.getAplState();

			switch (scannerState) {
				case IDLE:
					Log.i("KS:AC:Main", "ScannerState : IDLE");

					// The setting key is re-enabled on IDLE only after an auth update, and only
					// for a permitted user.
					if (mAuthSettingDataHolder.isAuthUpdated) {
						if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
							|| mAuthSettingDataHolder.isMachineAdministrator()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									enableSettingKey();
								}
							});
						}
					}

					// On IDLE, a scan-in-progress dialog that is current is closed.
					if("msg_scn_scan_used_org".equals(mApplication.getMessageId())) {
						// Scan In Progress dialog Close
						closeDialog(false);
					}

					// A pending scan-in-progress message of the same id is also removed from the
					// application, so it cannot be shown after the scanner became idle.
					Message msg = mApplication.getNotForegroundMessage();
					if (msg != null) {
						if ("msg_scn_scan_used_org".equals(msg.getMessageId())) {
							mApplication.setNotForegroundMessage(null);
						}
					}
					break;

				case MAINTENANCE:
					Log.i("KS:AC:Main", "ScannerState : MAINTENANCE");

					// MAINTENANCE, UNKNOWN and any other state disable the setting key; PROCESSING
					// and STOPPED leave it unchanged.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;

				case PROCESSING:
					Log.i("KS:AC:Main", "ScannerState : PROCESSING");
					break;

				case STOPPED:
					Log.i("KS:AC:Main", "ScannerState : STOPPED");
					break;

				case UNKNOWN:
					Log.i("KS:AC:Main", "ScannerState : UNKNOWN");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;

				default:
					Log.i("KS:AC:Main", "ScannerState : never reach here ...");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;
			}
				// Start key rules: a state other than IDLE or STOPPED disables it. With IDLE or
				// STOPPED, originals NOT_SET disables it. STOPPED while the app is INITIAL or IDLE
				// also disables it. In every other case the key is enabled only if
				// mStartKeyEnableFlag is set.
				synchronized (lockScannerState) {
					// Switching between Start button ON and Off
					if (ScannerState.IDLE != scannerState
						&& ScannerState.STOPPED != scannerState) {
						// Possible the Job to execute is being executed, there is a possibility that the processing can not be normally started, so the start key invalidates it
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								disableStartKeyScanState();
							}
						});

						// The scan-in-progress dialog is opened only when no saved state exists
						// and the app is IDLE, i.e. another job is using the scanner.
						if (ScannerState.PROCESSING == scannerState
							&& null == mSaveState
							&& scanState == ScanStateMachine.State.IDLE) {
							// Scan In Progress dialog Display
							startDialogActivity(new Message("msg_scn_scan_used_org", null), 0);
						}
					// IDLE or STOPPED
					} else {
						// Conditions that originals are not set
						if(OriginalPlacingStatus.NOT_SET == originalPlacingStatus) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									disableStartKeyScanState();
								}
							});
						// Conditions that originals are set
						} else {
							// STOPPED seen while the app is INITIAL or IDLE is treated like a
							// running job: the key is disabled and, for IDLE, the dialog is shown.
							if (ScannerState.STOPPED == scannerState
								&& (scanState == ScanStateMachine.State.INITIAL ||
								 scanState == ScanStateMachine.State.IDLE)) {
								// Possible the Job to execute is being executed, there is a possibility that the processing can not be normally started, so the start key invalidates it
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										disableStartKeyScanState();
									}
								});

								if (null == mSaveState && scanState == ScanStateMachine.State.IDLE) {
									// Scan In Progress dialog Display
									startDialogActivity(new Message("msg_scn_scan_used_org", null), 0);
								}
							} else {
								if (mStartKeyEnableFlag) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											enableStartKey();
										}
									});
								}
							}
						}
					}
				}


			// The scanner counts as offline if any reported reason is OFFLINE; a null reasons
			// attribute counts as online.
			boolean isOffline = false;
			if (scannerStateReasons != null) {
				for (ScannerStateReason err : scannerStateReasons.getReasons()) {
					switch (err) {
					case OFFLINE:
						isOffline = true;
						break;
					default:
						break;
					}
				}
			}

			synchronized (lockOfflineState) {

				// Interlocking with display of OFFLINE error message
				if (isOffline) {
				    mOfflineState = true;

					// When finishStartedActivity reports true, the whole event handling ends here,
					// so the alert, detail dialog and auth steps are skipped for this event.
					if( finishStartedActivity(false) == true ) {
					    return;
					}

					// The offline dialog is opened only when the foreground notify result is 0;
					// its opening time is recorded for the close timing below.
					if (mApplication.getNotifyForegroundAppResult() == 0) {
						mDispDiagTime = SystemClock.uptimeMillis();

						// Display Offline Message
						mDispOfflineMsg = true;

						// Offline dialog
						startDialogActivity(new Message("msg_changeing_machine_settings_then_app_reset", null), 0);
					}

				} else {
					mOfflineState = false;

					String currentMessage = mApplication.getMessageId();

					// A close is done only if an offline dialog was opened (time not 0) and it is
					// still the current message.
					if ((0 != mDispDiagTime)
							&& (null != currentMessage)
							&& (currentMessage.equals("msg_changeing_machine_settings_then_app_reset"))){

						// Keeps the offline dialog up for about two seconds. For example, if it
						// opened at uptime 10000 and the scanner is back at 11500, the difference
						// 1500 is below 2000, so it closes at 13500. If the scanner is back at
						// 12500 instead, it closes at once.
						if ((SystemClock.uptimeMillis() - mDispDiagTime) < 2000) {

							// Cleared before posting so a second online event does not schedule
							// another close.
							mDispDiagTime = 0;

							mDispOfflineMsg = false;
							// Off display after "2" seconds
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									// The message id is checked again when the Runnable runs,
									// because another dialog may have replaced the offline dialog
									// by then.
									String curMsg = null;
									curMsg = mApplication.getMessageId();
									if(curMsg != null) {
										if ( curMsg.equals("msg_changeing_machine_settings_then_app_reset") ){
											closeDialog(true);
								       }
									}
								}
								}, 2000);
						}else {

							mDispDiagTime = 0;

							// Off display right now
							mDispOfflineMsg = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Same re-check as the delayed close, for the immediate case.
									String curMsg = mApplication.getMessageId();
									if (curMsg != null) {
										if (curMsg.equals("msg_changeing_machine_settings_then_app_reset")) {
											closeDialog(true);
										}
									}
								}
							});
						}
					}
				}
			}

			// Status details are read here because they decide both whether the alert dialog is
			// used and which detail dialogs appear.
			ScannerStatusDetails scannerStatusDetails
				= (ScannerStatusDetails)event.getAttributes().get(ScannerStatusDetails.class);

			// hide alert dialog
			synchronized (lockAlertDialog) {
				// ERROR and FATAL_ERROR end the scan request wait task and, unless isDisplayDialog
				// says a dialog covers the details, update the alert dialog or the app error
				// state.
				if(OccuredErrorLevel.ERROR == occuredErrorLevel
					|| OccuredErrorLevel.FATAL_ERROR == occuredErrorLevel) {

					// Destroy DSA in case of Error / Fatal Error
					endScanRequestWaitTask(true);

					if(isDisplayDialog(scannerStatusDetails) == false) {
						// Log output
						if (mApplication.getNotifyForegroundAppResult() == 0) {
							Log.i("KS:AC:Main", occuredErrorLevel.toString()); //logging

							String errorMessage = "";
							if (scannerStateReasons != null) {
								// Only ERROR severity reasons feed the dialog text; an empty set
								// leaves the text as an empty string.
								Set<ScannerStateReason> scannerStateReason = scannerStateReasons.scannerStateReasonSet(Severity.ERROR);
								if (scannerStateReason.size() > 0) {
									// The first element in the set's iteration order is used as
									// the message.
									errorMessage = scannerStateReason.toArray()[0].toString();
								}
							}

							// From NULL to ERROR
							if (mIsDispAlertDialog == false) {

								// Display error dialog only when Foreground
								mIsDispAlertDialog = true;

								// error dialog Display
								mApplication.displayAlertDialog("SCANNER", scannerState.toString(), errorMessage);

								// During the Main transition state (ACT tstate.error)
								actAppStateError(R.string.txid_cmn_g_status_error);
							} else {
								// For ERROR -> ERROR

								// error dialog update
								mApplication.updateAlertDialog("SCANNER", scannerState.toString(), errorMessage);
							}
						} else {
							 // When not in the foreground, the app error state follows whether any
							 // ERROR severity reason exists, and a job error is reset when none
							 // does.
							 if (scannerStateReasons != null) {
								Set<ScannerStateReason> scannerStateSet = scannerStateReasons.scannerStateReasonSet(Severity.ERROR);

								// For example, a size of 0 turns an error app state back to normal
								// and clears a job error.
								int size = scannerStateSet.size();
								// Error
								if (size > 0) {
									// Main transition state (ACT tstate.error) in invalid role
									if (mApplication.isAppStatError() == false) {
										actAppStateError(R.string.txid_cmn_g_status_error);
									}
								} else {
									// Main transition state (ACT tstate.normal) in invalid role
									if (mApplication.isAppStatError() == true) {
										mApplication.actAppStateNormal();
									}
									// If a job error state job error to reset
									if (mStateMachine.isAppStateJobErr() == true) {
										mStateMachine.resetAppStatJobErr();
									}
								}
							}
						}
					}

				// From ERROR to NULL
				} else {
					// hide alert dialog
					if (mIsDispAlertDialog == true) {
						// Back to a non-error level: the alert dialog is hidden once, and the app
						// and job error states are reset before the wait task ends with false.
						mIsDispAlertDialog = false;

						// error dialog close
						mApplication.hideAlertDialog("SCANNER", LaunchActivity.class.getName());
					}

					// Main transition state (ACT tstate.normal)
					// Just in case that Main transition state is left in abnormal role
					if (mApplication.isAppStatError() == true) {
						mApplication.actAppStateNormal();
					}
					// If a job error state job error to reset
					if (mStateMachine.isAppStateJobErr()) {
						mStateMachine.resetAppStatJobErr();
					}

					// Destroy DSA
					endScanRequestWaitTask(false);
				}

				// Recorded only after the dialog handling, still under the same lock.
				mErrorLevel = occuredErrorLevel;
			}

			// Stays false unless some status detail asks for a blue dialog; in that case a blue
			// dialog already shown is left open.
			boolean isShowBlueDialog = false;

			if(scannerStatusDetails != null) {
				// Each detail is routed by the dialog kind of its message id; a kind that matches
				// none of the three runs closeMessage, as does an event with no details.
				for (GetScannerStatusResponseBody.ScannerStatusDetail stDetl : scannerStatusDetails
																					.getScannerStatusDetails()) {
					//  Dialog Display Control
					final String message_id = stDetl.getMessage();
					final Message msg = new Message(message_id, stDetl.getAdditionalInfo());
					// DialogActivity kinds open through startDialogActivity with code 4000,
					// carrying the detail's additional info.
					if (getDialogKind(message_id).equals("DialogActivity") == true) {
						startDialogActivity(msg, 4000);
					} else if (getDialogKind(message_id).equals("WarningInfoTable") == true) {
						// WarningInfoTable Display
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWarningViewManager.setMessage(msg);
							}
						});
					} else if (getDialogKind(message_id).equals("BlueDialog") == true) {
						// Display Blue Dialog
						isShowBlueDialog = true;

						// Destroy DSA during Blue Modal Display
						endScanRequestWaitTask(true);

						// A blue dialog also ends the scan request wait task before it is shown.
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								// Execute if there is no display of BlueModal
								if (mBlueDialog == null) {
									// Created only while none exists, so a second blue message
									// during display is ignored until it is dismissed.
									mBlueDialog = new EventBlueDialog(MainActivity.this);
									mBlueDialog.setBlueDialogContents(message_id);
									mBlueDialog.show();
								}
							}
						});

					} else {
						// No Action
						closeMessage();
					}
				}
			} else {
				closeMessage();
			}

			// Without a blue request in this event, a showing blue dialog is dismissed on the
			// handler thread.
			if (isShowBlueDialog == false) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mBlueDialog != null && mBlueDialog.isShowing() == true) {
							mBlueDialog.dismiss();
							// Reset to null so the next blue request creates a new dialog.
							mBlueDialog = null;
						}
					}
				});
			}

			// if auth Operation, Close Menu Dialog.
			if (AuthenticationStatusNotification.ON == authStatusNtcn) {
				// On an auth notification, runs only if the auth restriction was not checked or
				// there is no user code.
				if (mAuthSettingDataHolder.isAuthRestrictChecked == false ||
					mAuthSettingDataHolder.getUserCode() == null) {
					if (mApplication.getDialog() != null) {
						// A DialogActivity currently shown has its keys disabled before the
						// restriction is reset.
						if (mApplication.getDialog() instanceof DialogActivity) {
							((DialogActivity)(mApplication.getDialog())).keyAvailabilityOff();
						}
					}

					// The second argument of resetAuthRestrict is true only when the foreground
					// notify result is 0.
					if (mApplication.getNotifyForegroundAppResult() == 0) {
						resetAuthRestrict(ResetAuthRestrictReason.AUTH_STATUS_NOTIFY, true);
					} else {
						resetAuthRestrict(ResetAuthRestrictReason.AUTH_STATUS_NOTIFY, false);
					}
				}
			}
		}
	}

}
