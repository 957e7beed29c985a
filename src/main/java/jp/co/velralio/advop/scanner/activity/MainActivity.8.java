/*
 * Two background tasks ask the scan service for the user's login restriction and for each
 * restriction panel, then set keys, dialogs and the please-wait view from the result. A listener
 * refreshes cached info when the offline count changes. Both tasks retry failed calls up to 100
 * times with 100 ms pauses, and they can poll for up to 100 rounds while a personal_authentication
 * restriction stays active. The tasks share state through fields: a 401 seen twice by
 * CheckRestrictionPanelInfoTask sets isNotConnectCTL, and that makes ScanGetRestrictTask do
 * nothing. CheckRestrictionPanelInfoTask also waits for the job history before it makes any
 * service call.
 */
package jp.co.velralio.advop.scanner.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import java.util.List;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;

public class MainActivity extends FragmentActivity {

	/**
	 * Shared please-wait view. Both tasks close it only outside the INITIAL state, when
	 * closePleaseWaitOnline() is true and isLoadProgramHistory() is false.
	 * CheckRestrictionPanelInfoTask shows it instead while a foreground notification or panel
	 * state is pending.
	 */
	public static PleaseWaitViewManager mPleaseWaitViewManager = null;
	// オフライン連携機能
	private boolean mOfflineMode = false;
	/**
	 * Created with no looper argument, so it binds to the thread that builds the activity.
	 * Background work posts key enabling and user-code job execution through it.
	 */
	private Handler mHandler = new Handler();
	private ScanStateMachine mStateMachine;
	/**
	 * Auth result to use once: when set, the next ScanGetRestrictTask round uses it instead of
	 * calling getScanAuth, then clears it so later rounds query the service.
	 */
	AuthRestriction mFirstBootRetAuth = null;

	/** アプリケーションデータ */
	private ScanApplication mApplication;
	/** 認証処理に関するすべてのデータ */
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private DestinationSettingDataHolder mDestSettingDataHolder;

	private ConfigurationDataHolder mConfigurationDataHolder;
	/**
	 * Set after two 401 responses in CheckRestrictionPanelInfoTask; ScanGetRestrictTask then skips
	 * both its background work and its post-execution.
	 */
	private boolean isNotConnectCTL = false;
	/**
	 * Set on a 403 in ScanGetRestrictTask; while true, a retry failure there shows no
	 * retryErrorDialog.
	 */
	private boolean mIsFaildUpdate = false;
	
	/**
	 * ConfigurationDataHolderで設定情報が変更があった場合のリスナ
	 */
	class ConfigChangeEventListenerImpl implements ConfigChangeEventListener {

		@Override
		public void onConnectState(int starestate) {
		}

		@Override
		public void onConfigChangeEvent(int count) {

			// A stored count of -1 means nothing was recorded yet. Example: stored 3 and event 4
			// calls updateCacheInfo; stored -1 and event 4 only stores 4.
			int offlineExCount = mApplication.getOfflineExCount();
			Log.d("KS:AC:Main", "onConfigChangeEvent() count:"+count);
			Log.d("KS:AC:Main", "onConfigChangeEvent() offlineExCount:"+offlineExCount);
			if ((-1 != offlineExCount) && (offlineExCount != count)) {
				Log.d("KS:AC:Main", "updateCacheInfo() CALL");
				updateCacheInfo();
			}
			
			// Stored on every event so the next event is compared against this one.
			mApplication.setOfflineExCount(count);
		}

	}

	/**
	 * 認証遷移チェックのみのタスク
	 */
	public class ScanGetRestrictTask extends AsyncTask<Void, Void, Void> {

		/** リトライ失敗を判定するフラグ */
		private boolean isRetryFaild = false;

		@Override
		protected Void doInBackground(Void... params) {

			if (isNotConnectCTL) return null;

			AuthRestriction auth = null;
			// 認証情報・パネル情報の取得結果（周回をまたいで保持される）
			boolean isApiSuccess = false;

			// Each round ends with a 100 ms sleep, so polling lasts at most 100 rounds plus
			// request time. It continues only while the restriction still requires personal
			// authentication.
			for (int i = 0; i<100; ++i) {
				if (isCancelled()) {
					return null;
				}

				if (mFirstBootRetAuth == null) {
					for (int ii = 0; ii < 100; ++ii) {
						if (isCancelled()) {
							return null;
						}
						try {
							auth = mApplication.getScanService().getScanAuth(mAuthSettingDataHolder.getUserCode());
							isApiSuccess = true;
							break;
						} catch (InvalidResponseException e) {
							// A non-retryable 404 resets the attempt counter and asks again
							// without pausing. Any other non-retryable status ends the task as a
							// retry failure, and 403 also sets mIsFaildUpdate. Retryable statuses
							// pause 100 ms and count toward the 100 attempts.
							if (e.isNotRetryStatus()) {
								if (404 != e.getStatusCode()) {
									// HTTP_NOT_FOUND以外の場合ループを抜ける
									if (403 == e.getStatusCode()) {
										// HTTP_FORBIDDEN の場合は、エラーだが処理を継続させない
										mIsFaildUpdate = true;
									}
									isRetryFaild = true;
									return null;
								} else {
									// HTTP_NOT_FOUNDの場合
									ii = 0;
								}
							} else {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				} else {
					auth  = mFirstBootRetAuth;
					mFirstBootRetAuth = null;
					isApiSuccess = true;
				}


				// False only when all 100 attempts failed with retryable statuses.
				if (!isApiSuccess) {
					isRetryFaild = true;
					return null;
				} else {
					Log.i("KS:AC:Main", "getLoginPermission():" + ((auth == null) ? "null" : auth.getLoginPermission()));
					// Same as auth != null && auth.getLoginPermission(): the user is already
					// permitted, so nothing further is checked.
					if (!((auth == null) || !auth.getLoginPermission())) {
						return null;
					}
				}

				// Cleared before refilling, so the device list holds only the panels fetched in
				// this round.
				mAuthSettingDataHolder.clearRestrictDeviceValues();
				List<String> listId = null;
				if (auth != null) {
					listId = auth.getRestrictionPanelId();
				}
				if (listId != null) {
					for (String panelId : listId) {
						// Reset for each panel, so a failure to fetch any one panel ends the task
						// as a retry failure.
						isApiSuccess = false;
						for (int ii = 0; ii < 100; ++ii) {
							if(isCancelled()){
								return null;
							}
							try {
								String panelInfo = mApplication.getScanService().getScanRestrictPanel(panelId);
								mAuthSettingDataHolder.addRestrictDevice(panelInfo);
								isApiSuccess = true;
								break;
							} catch (InvalidResponseException e) {
								// デバイスの取得に失敗
								if (e.isNotRetryStatus()) {
									if (404 != e.getStatusCode()) {
										// HTTP_NOT_FOUND以外の場合ループを抜ける
										isRetryFaild = true;
										return null;
									} else {
										// HTTP_NOT_FOUNDの場合
										ii = 0;
									}
								} else {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
						if (!isApiSuccess) {
							isRetryFaild = true;
							return null;
						}
					}
				}

				// Keep polling only while personal_authentication is among the restrictions and
				// user login is available.
				if (!mAuthSettingDataHolder.getRestrictDevice().contains("personal_authentication")
						|| !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					return null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isNotConnectCTL) {
				return;
			}

			// A cancelled task skips the dialogs and the flag reset, but still notifies the state
			// machine or closes the wait view below.
			if (!isCancelled()) {
				if (isRetryFaild) {
					if (!mIsFaildUpdate) {
						retryErrorDialog();
					}
				} else {
					// The restriction check runs only when the app is not in back display, or when
					// the foreground notification result is 0; isAuthRestrictChecked is cleared
					// first.
					if (!mApplication.isBackDisp() || (0 == mApplication.getNotifyForegroundAppResult())) {
						mAuthSettingDataHolder.isAuthRestrictChecked = false;
						disableAllKey();
						authRestrictScannerFunc();
					}
				}

				mAuthSettingDataHolder.setIsRestrictDeviceGet(false);
			}
			
			// In the INITIAL state, finishing this task counts as the activity's boot completion.
			if (mStateMachine.getAplState() == ScanStateMachine.State.INITIAL) {
				// state machineに起動完了通知する
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_BOOT_COMPLETED);
			} else {
				if (closePleaseWaitOnline()) {
					if (!isLoadProgramHistory()) {
						mPleaseWaitViewManager.close();
					}
				}
			}
		}

	}

	/**
	 * 認証遷移・スキャン可否チェックアップタスク
	 */
	private class CheckRestrictionPanelInfoTask extends AsyncTask<Void, Void, Void> {
		/** 認証操作パネルは存在しない(一致しない)場合 */
		private static final int CASE_NO_RESTRICTION = 0;
		/** ユーザコード機能パネル表示が必要な場合 */
		private static final int CASE_INPUT_USER_CODE = 1;
		/** ユーザコード不一致エラーが必要な場合 */
		private static final int CASE_USER_CODE_INCORRECT = 2;
		/** 操作点の単一認証が必要な場合 */
		private static final int CASE_RESTRICT_DEVICE = 3;
		/** 操作不可の操作点選択が必要な場合 */
		private static final int CASE_RESTRICT_DEVICE_SELECT = 4;
		
		/** リトライ失敗を判定するフラグ */
		private boolean isRetryFaild = false;

		@Override
		protected Void doInBackground(Void... params) {

			// Records the first 401. A second 401 anywhere in this task marks the controller as
			// not connected.
			boolean isOnlineRetry = false;	//デバイス情報取得時のスレッド進行用リトライ変数

			// Blocks the background thread until the job history is available, before the first
			// getScanAuth call.
			mStateMachine.waitGetJobHistory();	//ジョブヒストリが取得されるまで待機する
			AuthRestriction auth = null;
			final String EXEC_USERRESTRICT = "msg_scn_certification_warn_usercode";
			final String EXEC_USER_CODE_INCORRECT = "msg_scn_input_user_code_incorrect";

			int whatCase = CASE_NO_RESTRICTION;
			String msgId = null;
			// Holds at most four dialog-capable devices; collection stops once the fourth is
			// stored.
			String[] restrictDeviceArray = new String[4];
			int deviceCount = 0;

			// Starts as the holder's current list and is replaced after each round's panel fetch.
			List<String> deviceList = mAuthSettingDataHolder.getRestrictDevice();

			for (int i = 0; i<100; ++i) {
				if (isCancelled()) {
					return null;
				}
				boolean isGetAuth = false;

				for (int ii = 0; ii < 100; ++ii) {
					if(isCancelled()){
						return null;
					}
					try {
						auth = mApplication.getScanService().getScanAuth(mAuthSettingDataHolder.getUserCode());
						isGetAuth = true;
						break;
					} catch (InvalidResponseException e) {
						// A 404 retries at once with the counter reset. Statuses other than 404
						// and 401 end the task as a retry failure. In offline mode a 401 ends it
						// silently. Otherwise the first 401 pauses and retries, and the second
						// sets isNotConnectCTL.
						if (e.isNotRetryStatus()) {
							if (404 == e.getStatusCode()) {
								// HTTP_NOT_FOUNDの場合は待たずに再取得する
								ii = 0;
								continue;
							}
							if (401 != e.getStatusCode()) {
								// HTTP_NOT_FOUND、401以外の場合ループを抜ける
								isRetryFaild = true;
								return null;
							}
							if (mOfflineMode) {
								return null;
							}
							// １回リトライをして、401を２回返す場合はCTL未接続とする
							if (isOnlineRetry) {
								isNotConnectCTL = true;
								return null;
							}
							isOnlineRetry = true;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (!isGetAuth) {
					isRetryFaild = true;
					return null;
				}

				// Login is permitted. If the user was authenticated by another device while a user
				// code was entered or user_code_func was current, a notice is shown and the code
				// is dropped. Because of that, no user-code job is restarted below.
				if ((auth != null) && auth.getLoginPermission()) {
					mAuthSettingDataHolder.isAuthRestrictChecked = true;
					Log.i("KS:AC:Main", "AuthDev:" + auth.getAuthenticationDevice());
					if ("other".equals(auth.getAuthenticationDevice())
							&& (mAuthSettingDataHolder.getUserCode() != null
							|| "user_code_func".equals(mAuthSettingDataHolder.getCurRestrictDevice()))) {
						startDialogActivity(new Message("msg_scn_authenticated_by_device", null), 0);
						mAuthSettingDataHolder.setUserCode(null);
					}
					if (mApplication.isShowAuthDialog(mApplication.getMessageId())) {
						closeDialog(false);
					}
					if (mAuthSettingDataHolder.getUserCode() != null
							&& (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
							|| mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_PREVIEW)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mStateMachine.execUserCodeScanJobTask(mAuthSettingDataHolder.getUserCode());
							}
						});
					}
					if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_PREVIEW) {
						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
					}
					// When dispScanUsed(true) is false, a missing non-DSM destination or a missing
					// scan config outside INITIAL shows an error dialog with code 4100.
					if (!dispScanUsed(true)) {
						if (mConfigurationDataHolder.getScanConfig() != null
								&& !mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
							startDialogActivity(new Message("msg_dsm_destination_limit_err", null), 4100);
							return null;
						}
						if (mConfigurationDataHolder.getScanConfig() == null
								&& mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							startDialogActivity(new Message("msg_scn_not_use_application", null), 4100);
							return null;
						}
					}
					return null;
				}

				// A pending foreground notification or panel state stops the task without choosing
				// a case, so onPostExecute shows the wait view.
				if (mApplication.getNotifyForegroundAppResult() != 0
						|| mApplication.getSystemDataHolder().getPanelState() > 0) {
					return null;
				}

				// A non-empty list without personal_authentication goes straight to case selection
				// without fetching panels.
				if (!(deviceList.contains("personal_authentication") || deviceList.isEmpty())) {
					break;
				}

				mAuthSettingDataHolder.clearRestrictDeviceValues();
				List<String> listId = null;
				if (auth != null) {
					listId = auth.getRestrictionPanelId();
				}

				if (listId != null) {
				for (String panelId : listId) {
					boolean isPanelGet = false;
					for (int ii = 0; ii < 100; ++ii) {
						if(isCancelled()){
							return null;
						}
						try {
							String panelInfo = mApplication.getScanService().getScanRestrictPanel(panelId);
							mAuthSettingDataHolder.addRestrictDevice(panelInfo);
							isPanelGet = true;
							break;
						} catch (InvalidResponseException e) {
							//デバイスの取得に失敗
							if (e.isNotRetryStatus()) {
								if (404 != e.getStatusCode()) {
									// HTTP_NOT_FOUND以外の場合ループを抜ける
									isRetryFaild = true;
									return null;
								} else {
									// HTTP_NOT_FOUNDの場合
									ii = 0;
								}
							} else {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					if (!isPanelGet) {
						isRetryFaild = true;
						return null;
					}
				}
				}

				deviceList = mAuthSettingDataHolder.getRestrictDevice();

				if (!deviceList.contains("personal_authentication")
						|| !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					break;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Clears the stored message id only when it belongs to an auth dialog.
			if (mApplication.isShowAuthDialog(mApplication.getMessageId())) {
				mApplication.setMeesageId(null);
			}

			// When a user-code device is found and a code was entered, the code is cleared and a
			// message is chosen: login_failed means incorrect code, and any other reason or a null
			// auth means restricted. The loop breaks there, so later devices are not collected.
			for (String device : deviceList) {
				if (device.equals("user_code_func") || device.equals("user_code")) {
					mAuthSettingDataHolder.setUserCodeAuth(true);
					if (mAuthSettingDataHolder.getUserCode() != null) {
						mAuthSettingDataHolder.setUserCode(null);
						if (auth == null) {
							Log.i("KS:AC:Main", "auth null");
							msgId = EXEC_USERRESTRICT;
							break;
						} else if ("login_failed".equals(auth.getLoginErrorReason())) {
							msgId = EXEC_USER_CODE_INCORRECT;
							break;
						} else if ("permission_denied".equals(auth.getLoginErrorReason())) {
							msgId = EXEC_USERRESTRICT;
							break;
						}
						Log.i("KS:AC:Main", "loginErrorReason=" + auth.getLoginErrorReason());
						msgId = EXEC_USERRESTRICT;
						break;

					}
				}
				if (isShowDialogDevice(device)) {
					restrictDeviceArray[deviceCount] = device;
					++deviceCount;
					if (deviceCount == 4) break;
				}
			}

			// Example: devices [key_card, coin_box] with no current restrict device give
			// deviceCount 2 and CASE_RESTRICT_DEVICE_SELECT. A single key_card gives
			// CASE_RESTRICT_DEVICE and marks isOnlyOneAuthDevice. No devices and no message keep
			// CASE_NO_RESTRICTION.
			if (msgId != null) {
				whatCase = CASE_USER_CODE_INCORRECT;
			} else if (deviceCount == 1) {
				if (restrictDeviceArray[0].equals("user_code_func") || restrictDeviceArray[0].equals("user_code")) {
					whatCase = CASE_INPUT_USER_CODE;
				} else if (restrictDeviceArray[0].equals("key_counter_func") || restrictDeviceArray[0].equals("key_counter") ||
						   restrictDeviceArray[0].equals("key_card_func")    || restrictDeviceArray[0].equals("key_card") ||
						   restrictDeviceArray[0].equals("coin_box_func")    || restrictDeviceArray[0].equals("coin_box")) {
					whatCase = CASE_RESTRICT_DEVICE;
				} else {
					whatCase = CASE_RESTRICT_DEVICE;
				}

				mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
			} else if (deviceCount > 1) {
				if (mAuthSettingDataHolder.getCurRestrictDevice() != null && mAuthSettingDataHolder.getCurRestrictDevice().equals("user_code_func")) {
					whatCase = CASE_INPUT_USER_CODE;
				} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null && 
						 ( mAuthSettingDataHolder.getCurRestrictDevice().equals("key_counter_func") || mAuthSettingDataHolder.getCurRestrictDevice().equals("key_card_func") ||
						   mAuthSettingDataHolder.getCurRestrictDevice().equals("coin_box_func") )) {
					whatCase = CASE_RESTRICT_DEVICE;
				} else {
					whatCase = CASE_RESTRICT_DEVICE_SELECT;
				}
			}
			
			Log.i("KS:AC:Main", "action:" + whatCase);
			switch (whatCase) {
				case CASE_INPUT_USER_CODE:
					showRestrictDialog("user_code_func");
					break;
				case CASE_USER_CODE_INCORRECT:
					// Fallback so the dialog always gets a message, even if this case is reached
					// without one.
					if (msgId == null) {
						msgId = EXEC_USERRESTRICT;
					}
					startDialogActivity(new Message(msgId, null), 4400);
					break;
				case CASE_RESTRICT_DEVICE:
					if (deviceCount == 1) {
						showRestrictDialog(restrictDeviceArray[0]);
					} else if(deviceCount > 1) {
						showRestrictDialog(mAuthSettingDataHolder.getCurRestrictDevice());
					}
					break;
				case CASE_RESTRICT_DEVICE_SELECT:
					showRestrictDeviceSelectDialog(restrictDeviceArray);
					break;
				case CASE_NO_RESTRICTION:
				default:
					// With no restriction, the restriction counts as checked only if
					// authentication was already checked.
					if (mAuthSettingDataHolder.isAuthChecked) {
						mAuthSettingDataHolder.isAuthRestrictChecked = true;
					}
					break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!isCancelled()) {
				if (isRetryFaild) {
					retryErrorDialog();
				}

				// Keys are enabled on the handler's thread. The settings key is enabled for user
				// login or a machine administrator, and the start key also needs at least one
				// registered destination under "all".
				if (mAuthSettingDataHolder.isAuthRestrictChecked) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mAuthSettingDataHolder.isFunctionAvailableUserLogin() || mAuthSettingDataHolder.isMachineAdministrator()) {
								enableSettingKey();
								int count = mDestSettingDataHolder.getDestRegistCount("all");
								if (count > 0) {
									enableStartKey();
								}
							}
						}
					});

					if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
						if (closePleaseWaitOnline()) {
							if (!isLoadProgramHistory()) {
								mPleaseWaitViewManager.close();
							}
						}
					}
				} else {

					// Without a completed check, the wait view stays up while a foreground
					// notification or panel state is pending. Otherwise it closes under the same
					// conditions as above.
					if ((mApplication.getNotifyForegroundAppResult() != 0)
							|| (mApplication.getSystemDataHolder().getPanelState() > 0)) {
						mPleaseWaitViewManager.disp();
					} else {
						if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							if (closePleaseWaitOnline()) {
								if (!isLoadProgramHistory()) {
									mPleaseWaitViewManager.close();
								}
							}
						}
					}
				}
			}
		}
	}

}
