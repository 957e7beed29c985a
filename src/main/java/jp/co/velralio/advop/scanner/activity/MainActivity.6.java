/*
 * Main scan screen that applies a stored scan program to the scan and destination setting holders,
 * redraws the control panel to match, and routes messages either to DialogActivity or into a held
 * slot on the application object. On entry, loadProgram uses the PROGRAM_NO intent extra to look
 * for a cached program; if none is found, the call data bundle goes to execCallData.
 * setProgramData decodes a bundle of JSON strings, shows any load-failure dialogs and writes the
 * result to the cache that loadProgram reads. The application object, the state machine and the
 * data holders are shared with other screens, so several methods post their UI work to mHandler.
 * resetScanSetting, closeDialog and endScanRequestWaitTask decide, from job state, authentication
 * and foreground results, whether to reset the screen, close dialogs, finish this activity or
 * release a waiting latch.
 */
package jp.co.velralio.advop.scanner.activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ProgramCache;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.application.WarningInfoTable;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.EventBlueDialog;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

/**
 * mHandler is created when the activity is constructed, on the main thread, so the Runnables
 * posted by setProgramData, resetScanSetting, dispOnResumeAlertDialog and closeDialog all run
 * there in posting order, after the posting method has returned.
 */
public class MainActivity extends FragmentActivity {

	// メインレイアウト
	private RelativeLayout mRootLayout;
	// メインタイトルテキスト
	private TextView mTitle;
	// このアプリ単体での実行時に表示されるアイコン
	private ImageView mAplIcon;
	// このアプリからプログラムコールした際に表示されるアイコン
	private ImageView mPgmIcon;
	// リセットボタンのテキスト
	private TextView mResetText;
	// プログラム名
	TextView mProgramName;
	// 宛先確認ボタン
	Button mButtonCheckAddress;
	// 宛先ボタン枠
	private LinearLayout mButtonDestination1;
	/**
	 * setDestinationVisivility always shows exactly one of the two destination frames: the second
	 * frame when destinations exist, the first when there are none.
	 */
	private LinearLayout mButtonDestination2;
	// 宛先数表示エリア
	RelativeLayout mContainerFeedbackarea;
	// 宛先数
	TextView mTotalAddressNum;
	// 宛先総数View User Class
	TotalDestViewManager mTotalDestViewManager;
	// イベントダイアログ
	private EventBlueDialog mBlueDialog;
	// 状態管理
	private ScanStateMachine mStateMachine;

	// メインハンドラ
	private Handler mHandler = new Handler();
	// アプリのインスタンス
	private ScanApplication mApplication = null;
	// Please Wait View User Class
	public static PleaseWaitViewManager mPleaseWaitViewManager = null;
	// Warning View User Class
	public static WarningViewManager mWarningViewManager = null;
	// Dest Setting Data User Class
	private DestinationSettingDataHolder mDestSettingDataHolder = null;
	// Auth Setting Data User Class
	private AuthSettingDataHolder mAuthSettingDataHolder = null;
	// Scan Setting Data User Class
	private ScanSettingDataHolder mScanSettingDataHolder = null;
	// Scan Service Attribute Set
	private ScanServiceAttributeSet mScanServiceAttributeSet = null;

	// Configuration data
	private ConfigurationDataHolder mConfigurationDataHolder;

	// 保持中エラーレベル
	private OccuredErrorLevel mErrorLevel = null;
	// アラートダイアログ表示フラグ
	private boolean mIsDispAlertDialog = false;
	// 高速起動時フラグ
	private boolean mIsFastboot = false;
	// ジョブ実行中View User Class
	public static RunningViewManager mRunningViewManager = null;
	// AlertDialog操作時の排他処理用オブジェクト
	private Object lockAlertDialog = new Object();
	// コンフィグレーション変更時フラグ
	private boolean mConfigChanged = false;
	// ワーニングテーブル
	private WarningInfoTable mWarningInfoTable;
	// シャットダウン準備完了フラグ
	private boolean mIsShutDownReady = false;

	// スキャン完了待ちダイアログ
	private ScanRequestWaitTask mScanRequestWaitTask;

	/**
	 * resetScanSetting always passes OTHER.
	 */
	public enum ResetAuthRestrictReason {
		RESET_BTN_LONG_TOUCH, AUTH_STATUS_NOTIFY, OTHER
	}

	/**
	 * A cache hit applies data that has already been decoded, so no JSON parsing happens on this
	 * path. An absent extra reads as 0 and is looked up like any other number.
	 */
	private void loadProgram() {
		// 受け取ったデータを取り出す
		int programNo = getIntent().getIntExtra("PROGRAM_NO", 0);

		// load call data
		ProgramCache program = mApplication.getProgramCacheManager().get(programNo);
		// Cache hit: the name is shown as stored, without the "<number>" prefix that
		// setProgramData adds.
		if (program != null) {
			// call data の入力データを取得

			String inputName = program.getProgramName();

			Map<String, Object> scanSetting = program.getScanSetting();

			DestinationSetting destSetting = program.getDestSetting();

			// for Control Panel
			// タイトルをセット
			mProgramName.setText(inputName);

			// A false result means some scan settings could not be applied; it is combined with
			// the stored message below to choose a single dialog.
			boolean settingResult = mScanSettingDataHolder.loadScanSettingData(scanSetting, mApplication
					.getConfigurationDataHolder().getScanConfig());

			// The ADF range check raises its own dialog, separate from the setting-result dialog
			// that follows.
			Message msg = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder()
					.getDisplayLengthUnit());
			if (msg != null) {
				startDialogActivity(msg, 0);
			}

			// メッセージがnullでないとき、読み込みに失敗した設定が存在している。
			String message = program.getMessage();
			// Four cases: a message and success shows the stored message; a message and failure
			// shows the combined destination-and-settings message; no message and failure shows
			// the settings message; no message and success shows nothing.
			if (message != null) {
				if (settingResult) {
					startDialogActivity(new Message(message, null), 0);
				} else {
					startDialogActivity(
							new Message("msg_call_program_cannt_add_some_dest_settings", null),
							0);
				}
			} else {
				if (!settingResult) {
					startDialogActivity(new Message("msg_call_program_cannt_add_some_settings", null),
							0);
				}
			}
			// for Control Panel : 画面初期化
			setScanSettingData();

			// 宛先設定も取得
			for (DestinationSettingItem destItem : destSetting.getItems()) {
				// Each cached item goes through copyDestinationSettingItem before it is added, the
				// same step setProgramData used when it built the cache entry.
				mDestSettingDataHolder.addDestinationSettingItem(DestinationSettingDataHolder
						.copyDestinationSettingItem(destItem));
			}

			// for Control Panel:宛先のボタン設定
			// 宛先ボタン設定(Control Pane/Job state common process)
			setDestinationData();

			// 背景処理
			setBackground("program");

			// 使用したら消す
			getIntent().removeExtra("PROGRAM_NO");

			// Only the cache-hit path closes the please-wait view here; on the fallback path it is
			// closed wherever the call data ends up being applied.
			mPleaseWaitViewManager.close();
		} else {
			// Cache miss: the intent's call data is read and handed to setCallData.
			execCallData();
		}
	}

	/**
	 * Two steps, extraction then applying; setCallData receives whatever getCallData returns.
	 */
	private void execCallData() {
		// 受け取った呼び出しデータを取り出す 1
		Bundle retParams = getCallData(getIntent());

		// 取り出したデータを設定データにセットしに行く 1
		setCallData(retParams);
	}

	/**
	 * Reads INFO_NAME, INFO_ID, INFO_DATA and INFO_ADDRESS from the bundle; a null bundle does
	 * nothing at all.
	 */
	private void setProgramData(Bundle params) {
		if (params != null) {
			// 受け取ったデータを取り出す
			String name = params.getString("INFO_NAME");
			// Without a name, only the generic error dialog is shown: no settings are applied, no
			// cache entry is written and the wait view stays open.
			if (name == null) {
				startDialogActivity(new Message("msg_other_error", null), 0);
			} else {
				// Bundle.getInt returns 0 when INFO_ID is missing, so the cache entry is then
				// stored under number 0.
				int programNo = params.getInt("INFO_ID");
				String setting = params.getString("INFO_DATA");
				String address = null;
				Map<String, Object> scanSetting = null;
				// Starts as true, so a program without INFO_DATA counts as a successful settings
				// load and scanSetting stays null.
				boolean settingResult = true;
				if (setting != null) {
					// 取得したスキャン設定情報を格納する
					scanSetting = GenericJsonDecoder.decodeToMap(setting);

					// 設定データにセットする
					settingResult = mScanSettingDataHolder.loadScanSettingData(scanSetting, mApplication
							.getConfigurationDataHolder().getScanConfig());

					Message msg = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder()
							.getDisplayLengthUnit());
					if (msg != null) {
						startDialogActivity(msg, 0);
					}
				}
				// Stays null unless the destination load reports a mapped error or the
				// configuration refuses destinations; it is stored in the cache so loadProgram can
				// show the same dialog again.
				String message = null;
				// When checkAllChangeNum is false, INFO_ADDRESS is ignored and actAllInfoAddress
				// runs instead; on this branch no setting-result dialog is shown, even after a
				// failed settings load.
				if (!mApplication.checkAllChangeNum()) {
					// コンフィグレーションが更新されている場合
					mApplication.actAllInfoAddress();
				} else {
					address = params.getString("INFO_ADDRESS");

					Configuration configuration = mConfigurationDataHolder.getScanConfig();
					if (address != null) {
						List<Map<String, Object>> addressList = GenericJsonDecoder.decodeToList(address);
						// Destinations are loaded only when the scan configuration says
						// "include_destinations"; otherwise any non-empty address list is rejected
						// with a message.
						if (configuration.getProgramSettingForDestinations().equals(
								"include_destinations")) {
							// A nonzero result is looked up in progErrMsgMap; an ID that is not in
							// the map leaves message null.
							int messageID = mDestSettingDataHolder.loadDestinationSettingData(addressList);
							if (messageID != 0) {
								message = DestinationSettingDataHolder.progErrMsgMap.get(messageID);
							}

							if (message != null) {
								if (settingResult) {
									startDialogActivity(new Message(message, null), 0);
								} else {
									startDialogActivity(new Message(
											"msg_call_program_cannt_add_some_dest_settings", null),
											0);
								}
							} else {
								if (!settingResult) {
									startDialogActivity(new Message(
											"msg_call_program_cannt_add_some_settings", null),
											0);
								}
							}
						} else {
							// An empty address list is not an error, so no dialog is shown.
							if (addressList.size() > 0) {
								message = "msg_call_program_cannt_add_some_dest";
								if (settingResult) {
									startDialogActivity(new Message(message, null), 0);
								} else {
									startDialogActivity(new Message(
											"msg_call_program_cannt_add_some_dest_settings", null),
											0);
								}
							}
						}
					}
				}

				// The cache is written only while the holder has fewer than 150 destinations. For
				// example, with 149 an entry is stored; with 150 no entry is written for this
				// program number.
				if (mDestSettingDataHolder.getDestinationSetting().size() < 150) {
					DestinationSetting destSetting = new DestinationSetting();
					// 宛先のコピー本が保存可能な状況なら
					for (DestinationSettingItem destItem : mDestSettingDataHolder.getDestinationSetting().getItems()) {
						destSetting.add(DestinationSettingDataHolder.copyDestinationSettingItem(destItem));
					}

					// The generation number is stored with the entry, and scanSetting may be null
					// when INFO_DATA was absent.
					ProgramCache cache = new ProgramCache(name, mApplication.getGenerationNum(), scanSetting,
							destSetting, message);
					mApplication.getProgramCacheManager().set(programNo, cache);
				}

				// 使用したら消す
				getIntent().removeExtra("PROGRAM_NO");

				// 画面の書き換え
				final int fProgramNo;
				// These final copies let the posted Runnable read the number and name after this
				// method has returned.
				fProgramNo = programNo;
				final String fProgramName = name;
				// The screen rebuild is queued on mHandler rather than done inline, so it runs on
				// the main thread after all dialogs above have been requested.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// for Control Panel
						// タイトルをセット
						mProgramName.setText("<" + fProgramNo + ">" + fProgramName);

						// for Control Panel : 画面初期化
						setScanSettingData();

						// 宛先ボタン設定(Control Pane/Job state common process)
						setDestinationData();

						// 背景処理
						setBackground("program");

						// The wait view closes only after the title, settings and destination
						// buttons have been redrawn.
						mPleaseWaitViewManager.close();
					}
				});

			}
		}
	}

	/**
	 * Only the exact string "program" selects the program look; any other mode restores the
	 * default colours and icons.
	 */
	public void setBackground(String mode) {
		if (mode.equals("program")) {
			mRootLayout.setBackgroundColor(Color.parseColor("#2b8d5e"));
			mTitle.setTextColor(Color.parseColor("#ffffff"));
			mPgmIcon.setVisibility(View.VISIBLE);
			mAplIcon.setImageResource(R.drawable.sim_icon_title_scan_program);
		} else {
			// Only the non-program path clears the program name text.
			mProgramName.setText(null);
			mRootLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
			mTitle.setTextColor(Color.parseColor("#4a4b4c"));
			mPgmIcon.setVisibility(View.INVISIBLE);
			mAplIcon.setImageResource(R.drawable.sim_icon_title_scan);
		}
	}

	/**
	 * 戻るボタンが押された時の処理
	 *
	 */
	@Override
	public void onBackPressed() {
		// ブザーを鳴らすだけで何もしない
		ScanBuzzer.play(1);
	}

	// for Control Panel:宛先枠の表示切替
	private void setDestinationVisivility(boolean visibility) {
		// 全宛先数をセット
		int size = mDestSettingDataHolder.getDestRegistCount("all");

		// A count of destinations is shown, and the start key enabled, only on the visible branch;
		// hiding the frame also disables the start key.
		if (visibility) {
			mButtonDestination1.setVisibility(View.INVISIBLE);
			mButtonDestination2.setVisibility(View.VISIBLE);

			// The number shown is the count of all registered destinations.
			mTotalAddressNum.setText(String.valueOf(size));
			mContainerFeedbackarea.setVisibility(View.VISIBLE);
			enableStartKey();
		} else {
			mButtonDestination1.setVisibility(View.VISIBLE);
			mButtonDestination2.setVisibility(View.INVISIBLE);

			mContainerFeedbackarea.setVisibility(View.INVISIBLE);
			disableStartKey();
		}

		// The total-destinations view is refreshed only when it is already on screen.
		if (mTotalDestViewManager.isDisp()) {
			mTotalDestViewManager.dispTotalDestView(size);
		}

		// システムデータの宛先数も更新
		mApplication.setDestinationCount(size);
	}

	/**
	 * Android calls this instead of recreating the activity, so the existing views still hold text
	 * from the old locale or font; every label is reset from resources here.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		Log.i("KS:AC:Main", "onConfigurationChanged");

		/*
		 * 画面回転やフォントサイズ,言語が変更された場合の処理
		 */

		super.onConfigurationChanged(newConfig);

		// 設定値の表示を更新
		setScanSettingData();

		// タイトルのテキストを書き換え
		mTitle.setText(R.string.txid_scan_g_app_title);
		// リセットボタンのテキストを書き換え
		mResetText.setText(R.string.txid_cmn_b_001);

		// 宛先追加などのボタンテキストの書き換え
		// Destination Confirm
		mButtonCheckAddress.setText(R.string.txid_scan_b_top_confirm);
		// Start
		((TextView) findViewById(R.id.txt_start)).setText(R.string.txid_cmn_b_003);
		// Address Book Select
		((TextView) findViewById(R.id.txt_address0)).setText(R.string.txid_scan_b_top_select_address);
		// Address Book Add
		((TextView) findViewById(R.id.txt_address1)).setText(R.string.txid_scan_b_top_add_address);
		// Destination Num
		((TextView) findViewById(R.id.txt_num_of_address)).setText(R.string.txid_scan_g_top_num_of_address);
		// Others
		((TextView) findViewById(R.id.txt_func_other)).setText(R.string.txid_cmn_b_004);

		// TotalDest TextView
		// TotalOfDestination
		((TextView) findViewById(R.id.txt_totaldest)).setText(R.string.txid_scan_t_total_total_of_address);
		// OK
		((TextView) findViewById(R.id.btn_totaldest_ok)).setText(R.string.txid_cmn_b_005);

		// Running TextView
		// Scanning
		((TextView) mRunningViewManager.viewRunning.findViewById(R.id.txt_running_send))
				.setText(R.string.txid_scan_g_running_send);
		// Stop
		((TextView) mRunningViewManager.viewRunning.findViewById(R.id.txt_cmn_g_001))
				.setText(R.string.txid_cmn_g_001);
		// TotalOfAddress
		((TextView) mRunningViewManager.viewRunning.findViewById(R.id.txt_total_of_address))
				.setText(R.string.txid_scan_g_running_send_num_of_address);
		// Memory
		((TextView) mRunningViewManager.viewRunning.findViewById(R.id.txt_runnning_send_memory))
				.setText(R.string.txid_scan_g_running_send_memory);

		// The please-wait dialog is relabelled only when it exists.
		if (mPleaseWaitViewManager.mPleaseWaitDialog != null) {
			// Please wait
			((TextView) mPleaseWaitViewManager.mPleaseWaitDialog.findViewById(R.id.txt_cmn_d_wait))
					.setText(R.string.txid_cmn_d_wait);
		}

		// A shown warning is removed and then set again. The two countdown messages are rebuilt
		// with the current remaining time from mWarningInfoTable; any other message is reused
		// unchanged.
		if (mWarningViewManager.isWarningDisplayed) {
			mWarningViewManager.removeMessage();

			Message oldMsg = mWarningViewManager.msg;
			if (oldMsg.getMessageId().equals("msg_scn_scan_non_sadf_ctdn_wait")
					|| oldMsg.getMessageId().equals("msg_scn_scan_sadf_ctdn_wait")) {
				Message newMsg = new Message(oldMsg.getMessageId(), "remaining_time_of_waiting_next_original", String.valueOf(mWarningInfoTable.getRemain()));
				mWarningViewManager.setMessage(newMsg);
			} else {
				mWarningViewManager.setMessage(oldMsg);
			}

		}

		// A showing blue dialog is dismissed and replaced with a new one that has the same message
		// ID.
		if (mBlueDialog != null && mBlueDialog.isShowing()) {
			String messageId = mBlueDialog.getMessageId();
			mBlueDialog.dismiss();
			mBlueDialog = new EventBlueDialog(this);
			mBlueDialog.setBlueDialogContents(messageId);
			mBlueDialog.show();
		}

		mConfigChanged = true;
	}

	/**
	 * MainActivityからDialogActivityを呼び出すための処理
	 *
	 * @param message
	 *            メッセージ
	 * @param reqCode
	 *            リクエストコード(0の場合は結果を受け取らない)
	 */
	public void startDialogActivity(Message message, int reqCode) {
		// The state machine is updated before the display decision, so a message that is only held
		// still sets or clears the job-error state.
		if (ScanApplication.isNotifyErrJobStateMsg(message.getMessageId())
				|| ScanApplication.isSendJobStateErrorMsg(message.getMessageId())) {
			//ジョブ状態変化通知を受けて表示依頼のあったメッセージ
			mStateMachine.setAppStatJobErr();
		} else {
			//それ以外のメッセージ
			mStateMachine.setAppStateJobErrClear();
		}

		// アプリがフォアグラウンドでない場合は、表示せずにメッセージを保持する
		if (mApplication.getNotifyForegroundAppResult() != 0
				&& !message.getMessageId().equals("msg_start_reserve_dlg")
				&& !message.getMessageId().equals("msg_other_error")
				&& !message.getMessageId().equals("msg_scn_notify_foreground_app_error")
				&& !message.getMessageId().equals("msg_scn_scan_used")
				&& !message.getMessageId().equals("msg_scn_not_use_application")
				&& !message.getMessageId().equals("msg_dsm_destination_limit_err")
				&& !message.getMessageId().equals("msg_scn_certification_warn_oneshot_confirm")) {
			// The foreground result was nonzero and the ID is not one of the seven exempt IDs, so
			// the message is kept with its request code instead of being shown.
			message.setReqCode(reqCode);
			mApplication.setNotForegroundMessage(message);

			// アプリのフォアグラウンド状態がバックで、OneShot証明書警告が発生した場合もメッセージを保持する
		} else if (mApplication.isBackDisp() && message.getMessageId().equals("msg_scn_certification_warn_oneshot_confirm")) {
			// The one-shot certificate warning is exempt from the rule above, but it is still kept
			// while isBackDisp is true.
			message.setReqCode(reqCode);
			mApplication.setNotForegroundMessage(message);
			// 表示中のメッセージと異なる場合はDialogActivityを生成する
		} else if (!message.getMessageId().equals(mApplication.getMessageId()) && !isFinishAppMsg(mApplication.getMessageId())
				&& !(("msg_scn_scan_used".equals(message.getMessageId()) || "msg_scn_scan_used_org".equals(message.getMessageId()))
				&& ("msg_scn_scan_used".equals(mApplication.getMessageId()) || "msg_scn_scan_used_org".equals(mApplication.getMessageId()))) ) {

				// A dialog starts only when the ID differs from the one on display, the displayed
				// one is not an app-finishing message, and the two are not both scan-used IDs. For
				// example, msg_scn_scan_used_org arriving while msg_scn_scan_used is shown is
				// dropped.
				mApplication.setActivityReqCode(reqCode);
				mApplication.setMeesageId(message.getMessageId());

				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				// CLEAR_TOP clears any activities above an existing DialogActivity in the task
				// instead of stacking a second dialog.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("message_id", message.getMessageId());
				intent.putExtra("additionalInfo", message.getAdditionalInfo());

				// A request code of 0 means no result is expected, so plain startActivity is used.
				if (reqCode != 0) {
					startActivityForResult(intent, reqCode);
				} else {
					startActivity(intent);
				}
		}
	}


	/**
	 * Message IDs after which this activity finishes; msg_scn_not_use_application counts only when
	 * the foreground result is not 2. Both startDialogActivity and closeDialog use this check.
	 */
	private boolean isFinishAppMsg(String msgId) {
		return "msg_scn_scan_used".equals(msgId)
				|| "msg_dsm_destination_limit_err".equals(msgId)
				|| "msg_program_no_access_auth_call".equals(msgId)
				|| ("msg_scn_not_use_application".equals(msgId) && mApplication
						.getNotifyForegroundAppResult() != 2);
	}

	/**
	 * スキャンの状態を管理する変数や、設定値、ジョブ完了モードを初期化する.
	 *
	 * @param isExecFinish
	 *            認証制限のリセットを実行する場合はtrue
	 * @param reason
	 *            security(認証エラーが発生した場合),charge_unit_limit(ページ課金機能でページ制限数を超えた場合)
	 * @param isJobCanceled
	 *            ジョブがキャンセルされたか
	 */
	public void resetScanSetting(final boolean isExecFinish, final String reason, final boolean isJobCanceled) {
		// All reset work is posted to mHandler, so it runs on the main thread after this call
		// returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("KS:AC:Main", "resetScanSetting");

				// An activity still showing the aborted-job dialog moves the state machine on
				// before anything else happens.
				if(ScanStateMachine.State.JOB_ABORTED_DIALOG == mStateMachine.getAplState()){
					mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
				}

				// For charge_unit_limit, nothing happens while a user code remains. While an auth
				// dialog is showing, only the child and preview activities are closed, so the
				// dialog stays up and the reset goes on.
				if ("charge_unit_limit".equals(reason)) {
					// ユーザーコードが残っている場合は何もしない
					if (mAuthSettingDataHolder.getUserCode() != null) {
						return;
					}
					if (mApplication.isShowAuthDialog(mApplication.getMessageId())) {
						if (mApplication.getActivity() != null) {
							mApplication.getActivity().finish();
							mApplication.setActivity(null);
						}
						if (mApplication.getPreviewActivity() != null) {
							mApplication.getPreviewActivity().finish();
							mApplication.setPreviewActivity(null);
						}
					} else {
						// finishStartedActivity returns true when this activity is finishing, so
						// the reset below is skipped.
						if (finishStartedActivity(false)) {
							return;
						}
					}
				} else {
					if (finishStartedActivity(false)) {
						return;
					}
				}

				/*
				 * ジョブ完了モードなどを初期化
				 */

				// Clear Dest Data for Control Panel
				clearDesstination();

				// 設定値をデフォルトに戻す
				mScanSettingDataHolder.setDefSetting();

				// for Control Panel:スキャン状態の変更
				setScanSettingData();

				// 認証制限のリセット
				if (isExecFinish
						&& (("charge_unit_limit"
								.equals(reason) && !mApplication.isSdkV212AndOver())
						|| ("charge_unit_limit"
								.equals(reason) && isJobCanceled)
						|| reason == null)) {
					// The auth reset runs only when isExecFinish is true and the reason is null,
					// or is charge_unit_limit together with an SDK below 2.12 or a cancelled job;
					// a reason such as security never triggers it. The second argument is true
					// only when the foreground result is 0.
					if (mApplication.getNotifyForegroundAppResult() == 0) {
						resetAuthRestrict(ResetAuthRestrictReason.OTHER, true);
					} else {
						resetAuthRestrict(ResetAuthRestrictReason.OTHER, false);
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless an error level is already held; otherwise it reads the attribute set
	 * again on the main thread, holding lockAlertDialog.
	 */
	public void dispOnResumeAlertDialog() {
		if (mErrorLevel != null) {
			Log.i("KS:AC:Main", "null != mErrorLevel");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (lockAlertDialog) {
						if (isExistScanServiceAttributeSet()) {
							// The four attributes are fetched by class and cast, and this happens
							// only when isExistScanServiceAttributeSet confirms that the set
							// exists.
							ScannerState scannerState = (ScannerState) mScanServiceAttributeSet.get(ScannerState.class);
							ScannerStateReasons reason = (ScannerStateReasons) mScanServiceAttributeSet.get(ScannerStateReasons.class);
							OccuredErrorLevel level = (OccuredErrorLevel) mScanServiceAttributeSet.get(OccuredErrorLevel.class);
							ScannerStatusDetails details = (ScannerStatusDetails) mScanServiceAttributeSet
									.get(ScannerStatusDetails.class);

							// 新規に取得した情報がエラーを保持している場合
							if (level == OccuredErrorLevel.ERROR || level == OccuredErrorLevel.FATAL_ERROR) {
								// アラートダイアログ表示不要の場合は何もしない
                                if (!isDisplayDialog(details)) {
                                    // 表示するアラートダイアログ情報を更新
                                    if (!mIsDispAlertDialog) {
                                        // アラートダイアログ表示中を示す
                                        mIsDispAlertDialog = true;
                                        // For ERROR or FATAL_ERROR, and only when isDisplayDialog
                                        // returns false, the first error shows the dialog using
                                        // the first listed reason and puts the app in the error
                                        // state; later errors update that dialog instead.
                                        mApplication.displayAlertDialog("SCANNER",
                                                scannerState.toString(), reason.getReasons().toArray()[0]
                                                        .toString());
                                        // アラートダイアログ表示要求が来たとき
                                        actAppStateError(R.string.txid_cmn_g_status_error);
                                    } else {
                                        // Either way, the new error level is then stored in
                                        // mErrorLevel, so isEnableLoadData keeps returning false;
                                        // levels below ERROR leave the stored value unchanged.
                                        mApplication.updateAlertDialog("SCANNER",
                                                scannerState.toString(), reason.getReasons().toArray()[0]
                                                        .toString());
                                    }
                                }
                                // エラーレベルを更新
                                mErrorLevel = level;
							}

						}
					}
				}
			});
		}
	}

	/**
	 * Finishes the child and preview activities held by the application and clears those
	 * references, then returns closeDialog's result, which is true when this activity is
	 * finishing.
	 */
	public boolean finishStartedActivity(boolean isCloseTimerDialog) {
		if (mApplication.getActivity() != null) {
			mApplication.getActivity().finish();
			mApplication.setActivity(null);
		}

		if (mApplication.getPreviewActivity() != null) {
			mApplication.getPreviewActivity().finish();
			mApplication.setPreviewActivity(null);
		}

		return closeDialog(isCloseTimerDialog);
	}

	/**
	 * mIsClickButton starts as true; this setter is the only place in this class that changes it.
	 */
	public void setIsClickButton(boolean isClickButton) {
		mIsClickButton = isClickButton;
	}

	private boolean mIsClickButton = true;

	/**
	 * Synchronized, so two callers cannot release the latch at the same time. A null latch, or one
	 * already at zero, returns at once, so repeated calls do nothing.
	 */
	public synchronized void endScanRequestWaitTask(boolean isShutDownManually) {

		final CountDownLatch latch = mApplication.getSystemDataHolder().getLatch();
		if (latch == null || latch.getCount() < 1) {
			return;
		}

		SystemDataHolder sysData = mApplication.getSystemDataHolder();
		// On the automatic path with user login, the latch is released only when the foreground
		// result is 0, the power mode is below 4, the device is connected and this is not a fast
		// boot; otherwise the waiter keeps waiting.
		if (!isShutDownManually && mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
			if (mApplication.getNotifyForegroundAppResult() == 0
					&& sysData.getPowerMode() < 4
					&& sysData.getConnectState() == true && !this.mIsFastboot) {
				disableSettingKey();
				// ダイアログをCloseする
				closeDialog(false);
				latch.countDown();
			}
		} else {
			// A manual shutdown, or no user-login function, always cancels the task with
			// cancel(false), closes the dialog and releases the latch.
			mScanRequestWaitTask.cancel(false);
			// ダイアログをCloseする
			closeDialog(false);
			latch.countDown();
		}
	}

	/**
	 * Acts only when a message ID and a dialog both exist. The dialog is closed later on the main
	 * thread, but the decision to finish this activity is made immediately.
	 */
	private boolean closeDialog(boolean isCloseTimerDialog) {
		String messageId = mApplication.getMessageId();
		if (messageId != null && mApplication.getDialog() != null) {
			// This activity's class name is recorded as the foreground activity before the dialog
			// is closed.
			mApplication.setForegroundActivityName(getClass().getName());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog closes when it is a timer dialog or not a no-auto-close ID, and
					// also shutdown is ready, or the foreground result is not 2, or the ID is not
					// one of the two foreground-error IDs. For example, with result 2,
					// msg_scn_not_use_application and no shutdown ready, the dialog stays open.
					if ((isCloseTimerDialog || !mApplication.checkNotAutoCloseMessageId())
							&& (mIsShutDownReady
									|| mApplication.getNotifyForegroundAppResult() != 2
									|| !("msg_scn_not_use_application".equals(messageId) || "msg_scn_notify_foreground_app_error"
											.equals(messageId)))) {
						// 表示中のダイアログを閉じる
						if (mApplication.getDialog() != null) {
							mApplication.getDialog().finish();
						}
					}
				}
			});

			// An app-finishing message, or a user who is neither machine administrator nor allowed
			// user login, finishes this activity and returns true.
			if (isFinishAppMsg(messageId)) {
				finish();
				return true;
			} else if (!(mAuthSettingDataHolder.isMachineAdministrator() || mAuthSettingDataHolder
					.isFunctionAvailableUserLogin())) {
				// 利用権限がない場合は終了する
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * エラーレベルからデータを読み込めるかを返す.
	 *
	 * @return エラー発生中なら false
	 */
	private boolean isEnableLoadData() {
        // Returns false only while the held level is ERROR or FATAL_ERROR; a null level or any
        // other level allows loading.
        if ((OccuredErrorLevel.ERROR == mErrorLevel || OccuredErrorLevel.FATAL_ERROR == mErrorLevel)) {
            Log.i("KS:AC:Main", "Disable load data, disp Alert Dialog");
            return false;
        }

		return true;
	}
}
