package jp.co.velralio.advop.scanner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AccessRoles;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;

public class MainActivity extends FragmentActivity {

    public static PleaseWaitViewManager mPleaseWaitViewManager;
    public static ProgressViewManager mProgressViewManager;
    private static Bundle mSaveState;
    private ScanApplication mApplication;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private AutoResetTimerEventListener mAutoResetEventListener;
    private CheckRestrictionPanelInfoTask mCheckRestrictionPanelInfoTask;
    private ConfigChangeEventListener mConfigChangeEventListener;
    private ConfigurationDataHolder mConfigurationDataHolder;
    private DestinationSettingDataHolder mDestSettingDataHolder;
    private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask;
    private DestinationSettingDataHolder.GetCacheTagListTask mGetCacheTagListTask;
    private ScanApplication.NotifyForegroundAppWaitTask mNotifyForegroundAppWaitTask;
    private RestoreStateTask mRestoreStateTask;
    private ScanAuthEventListener mScanAuthEventListener;
    private ScanGetRestrictTask mScanGetRestrictTask;
    private ScanRequestAttributeTask mScanRequestAttributeTask;
    private ScanRequestWaitTask mScanRequestWaitTask;
    private ScanResetSettingEventListener mScanResetSettingEventListener;
    private ScanResetTimerEventListener mScanResetTimerEventListener;
    private ScanJobAttributeListener mScanSendJobEventListener;
    private ScanServiceAttributeListener mScanServiceAttrListener;
    private ScanServiceAttributeSet mScanServiceAttributeSet;
    private ScanServiceInitTask mScanServiceInitTask;
    private ScanServiceOnLineInitTask mScanServiceOnLineInitTask;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private ScanSystemEventListener mScanSystemEventListener;
    private ScanStateMachine mStateMachine;
    private FrameLayout mWindowDark;
    private Handler mHandler = new Handler();
    private boolean mIsAuthViewShow = false;
    private boolean mIsDispAlertDialog = false;
    private boolean mRequestCallProgram = false;
    private boolean mOfflineMode = false;
    private boolean mConfigChanged = false;
    private boolean mFirstBootFlag = true;
    private List<Integer> mCallStartActivityList = new ArrayList<>();
    private boolean mOneTimeFlag = true;

    public void clearDessScanSetting() {
        clearDesstination();
        mScanSettingDataHolder.setDefSetting();
        setScanSettingData();

        Message message = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder().getDisplayLengthUnit());
        if (message != null) {
            startDialogActivity(message, 0);
        }
    }

    public void windowTurnLight() {
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(0L);
        anim.setFillAfter(true);
        mWindowDark.startAnimation(anim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code is recorded after launching so onActivityResult can tell its own
        // requests from others; contains() keeps a code from being listed twice while a request is
        // pending.
        super.startActivityForResult(intent, requestCode);
        // 要求コードを一度だけ登録する
        if (!mCallStartActivityList.contains(requestCode)) {
            mCallStartActivityList.add(Integer.valueOf(requestCode));
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        Log.i("KS:AC:Main", "ActivityResult Req=" + reqCode + " Res=" + resCode);
        super.onActivityResult(reqCode, resCode, intent);

        // Only results for request codes that passed through this activity's
        // startActivityForResult are handled; anything else is logged and ignored.
        if (!mCallStartActivityList.contains(reqCode)) {
            Log.i("KS:AC:Main", "ActivityResult return");
            return;
        }
        // 追加済み要求コードを一回だけ許可する
        mCallStartActivityList.remove(Integer.valueOf(reqCode));

        if (intent != null) {
            intent.getExtras();
        }

        mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);

        mApplication.setActivityReqCode(0);
        mApplication.setActivity(null);

        // 結果コード99は操作制限の結果として扱う
        if (resCode == 99) {
            reqCode = 4000;
        }

        switch (reqCode) {
            case 1000:
                // 宛先一覧
                if (mDestSettingDataHolder.getDestinationSetting().size() > 0) {
                    setDestinationVisivility(true);
                } else {
                    setDestinationVisivility(false);
                }
                break;
            case 2000:
                // ダイアログ
                if (resCode != Activity.RESULT_OK) {
                    // For dialogs, RESULT_OK changes nothing, 3 cancels the job, 2 is ignored, and
                    // every other code moves the job to the stopped-preview state.
                    if (resCode == 3) {
                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_CANCEL);
                    } else if (resCode != 2) {
                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
                    }
                }
                break;
            case 4000:
                // 操作制限
                mIsAuthViewShow = false;
                mAuthSettingDataHolder.isAuthChecked = true;
                // Without administrator rights or a login that allows this function, the activity
                // ends here and the settings update at the bottom is skipped.
                if (!mAuthSettingDataHolder.isMachineAdministrator() && !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                    finish();
                    return;
                }
                windowTurnLight();
                // Posted to the handler so the restriction check runs after onActivityResult
                // returns rather than inside it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        authRestrictScannerFunc();
                    }
                });
                break;
            case 4100:
                // エラーダイアログ
                if (mApplication.isAppStatError()) {
                    mApplication.actAppStateNormal();
                }
                finish();
                break;
            case 4500:
                // 呼び出し時プログラム確認ダイアログ && プログラムから呼び出し
                if (resCode == Activity.RESULT_OK) {
                    mPleaseWaitViewManager.disp();
                    clearDesstination();
                    loadProgram();
                } else if (resCode == Activity.RESULT_CANCELED) {
                    // Removing the extra keeps the same program number from being offered again
                    // the next time the intent is read.
                    getIntent().removeExtra("PROGRAM_NO");
                    // In the INITIAL state the wait view is left open, as startup has not
                    // finished.
                    if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                        if (closePleaseWaitConditions()) {
                            mPleaseWaitViewManager.close();
                        }
                    }
                }
                break;
            case 4700:
                if (resCode == Activity.RESULT_CANCELED) {
                    endScanRequestWaitTask(true);
                }
                break;
            case 4800:
                // 呼び出し時プログラム確認ダイアログ
                if (resCode == Activity.RESULT_OK) {
                    mPleaseWaitViewManager.disp();
                    clearDesstination();
                    execCallData();
                } else if (resCode == Activity.RESULT_CANCELED) {
                    // Removing the extra keeps the same job data from being offered again the next
                    // time the intent is read.
                    getIntent().removeExtra("INFO_JOB_DATA");
                    if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                        if (closePleaseWaitConditions()) {
                            mPleaseWaitViewManager.close();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Scan settings changed on another screen are applied only when that screen returned
        // RESULT_OK.
        if (resCode == Activity.RESULT_OK) {
            updateSettingChange();
        }
    }

    // スキャン設定反映
    private void updateSettingChange() {
        if (mApplication.getSettingChange()) {
            setScanSettingData();
            mApplication.setSettingChange(false);

            setBackground("normal");
            // While a stopped job is counting down or warning, requests queued by the continue key
            // are passed to the application and the queue is emptied so none is added twice.
            if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
                    || mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) {
                // 続けて押下後の設定を反映する。
                for (ScanRequestAttribute attribute : mScanSettingDataHolder.getContinueRequestList()) {
                    mApplication.addScanConditionAttributeSet(attribute);
                }
                mScanSettingDataHolder.clearContinueRequestList();
            }
        }
    }

    /**
     * Also caches the application's current attribute set in mScanServiceAttributeSet, which
     * dispScanUsed reads straight after.
     */
    private boolean isExistScanServiceAttributeSet() {
        boolean ret = false;

        this.mScanServiceAttributeSet = mApplication.getScanServiceAttributeSet();
        if (this.mScanServiceAttributeSet != null) {
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        Log.i("KS:AC:Main", "onResume");
        super.onResume();

        mApplication.setForegroundActivityName(getClass().getName());

        this.setIsClickButton(true);
        setButtonResetEnabled();

        // Zero-length fade from 1 to 0 with fill-after removes the dark overlay onPause laid over
        // the window at once.
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(0L);
        anim.setFillAfter(true);
        mWindowDark.startAnimation(anim);

        // A present config without the non-DSM destination flag, or a missing config outside the
        // INITIAL state, opens an error dialog with code 4100, which ends the activity on return.
        if (this.mConfigurationDataHolder.getScanConfig() != null && !this.mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
            Message msg = new Message("msg_dsm_destination_limit_err", null);
            startDialogActivity(msg, 4100);
        } else if (this.mConfigurationDataHolder.getScanConfig() == null) {
            if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                Message msg = new Message("msg_scn_not_use_application", null);
                startDialogActivity(msg, 4100);
            }
        }

        if (mRequestCallProgram == true) {
            requestCallProgram();
        } else {
            updateSettingChange();
        }

        SystemDataHolder holder = mApplication.getSystemDataHolder();
        // At power mode 4 or higher, transition animation is turned off.
        if (4 <= holder.getPowerMode()) {
            Log.i("KS:AC:Main", "Animation off, fastboot");
            overridePendingTransition(0, 0);
        }

        // The auto reset timer stopped in onActivityResult for the activity change is started
        // again here.
        mApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
    }

    @Override
    protected void onDestroy() {
        Log.i("KS:AC:Main", "onDestroy");
        super.onDestroy();

        mApplication.getStateMachine();
        // If another MainActivity has registered with the state machine since, this instance must
        // not remove listeners, cancel tasks or reset the application that the newer one uses.
        MainActivity mainActivity = (MainActivity) ScanStateMachine.getActivity();
        if (mainActivity != null && mainActivity != this) {
            // 別のインスタンスが登録されている場合はなにもしない。
            Log.i("KS:AC:Main", "onDestroy return");
            return;
        }

        ScanService scanService = mApplication.getScanService();
        AutoResetTimer autoResetTimer = mApplication.getAutoResetTimer();

        // Listnerの登録解除
        scanService.removeScanServiceAttributeListener(mScanServiceAttrListener);
        autoResetTimer.removeAutoResetTimerEventListener(mAutoResetEventListener);
        scanService.removeScanResetTimerEventListener(mScanResetTimerEventListener);
        scanService.removeScanResetSettingEventListener(mScanResetSettingEventListener);
        scanService.removeScanSendJobEventListener(mScanSendJobEventListener);
        scanService.removeScanSystemEventListener(mScanSystemEventListener);
        scanService.removeScanAuthEventListener(mScanAuthEventListener);
        scanService.removeConfigChangeEventListener(mConfigChangeEventListener);

        // タスククリーンアップ
        if (mRestoreStateTask != null) {
            mRestoreStateTask.cancel(false);
            mRestoreStateTask = null;
        }

        if (mScanServiceInitTask != null) {
            mScanServiceInitTask.cancel(false);
            mScanServiceInitTask = null;
        }

        if (mScanServiceOnLineInitTask != null) {
            mScanServiceOnLineInitTask.cancel(false);
            mScanServiceOnLineInitTask = null;
        }

        if (mNotifyForegroundAppWaitTask != null) {
            mNotifyForegroundAppWaitTask.cancel(false);
            mNotifyForegroundAppWaitTask = null;
        }

        if (mScanRequestWaitTask != null) {
            mScanRequestWaitTask.cancel(false);
            mScanRequestWaitTask = null;
        }

        if (mScanRequestAttributeTask != null) {
            mScanRequestAttributeTask.cancel(false);
            mScanRequestAttributeTask = null;
        }

        if (mGetCacheTagListTask != null) {
            mGetCacheTagListTask.cancel(false);
            mGetCacheTagListTask = null;
        }

        if (mGetCacheEntryListTask != null) {
            mGetCacheEntryListTask.cancel(false);
            mGetCacheEntryListTask = null;
        }

        if (mScanGetRestrictTask != null) {
            mScanGetRestrictTask.cancel(false);
            mScanGetRestrictTask = null;
        }

        if (mCheckRestrictionPanelInfoTask != null) {
            mCheckRestrictionPanelInfoTask.cancel(false);
            mCheckRestrictionPanelInfoTask = null;
        }

        mStateMachine.cancelStopedWaitingScanJobTask();
        mApplication.getScanJob().clearScanObject();
        mApplication.clearJobErrorDeliMap();
        mApplication.getDispInfo().deinit();

        // A dialog left open is finished only when its message is one that does not close by
        // itself.
        Activity dialog = mApplication.getDialog();
        if (dialog != null) {
            if (mApplication.checkNotAutoCloseMessageId()) {
                Log.i("KS:AC:Main", "NotAutoCloseMsg finish");
                dialog.finish();
            }
        }

        mApplication.init();

        mPleaseWaitViewManager.close();
        mProgressViewManager.close();

        // Unregistering last lets a later onDestroy of another instance pass the check above.
        ScanStateMachine.registActivity(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.option_menu, menu);

        return true;
    }

    private void changeMenuLanguage(MenuItem item, int id) {
        item.setTitle(id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuDefault = menu.findItem(R.id.menu_default);
        MenuItem menuFactory = menu.findItem(R.id.menu_factory);
        MenuItem menuItemRegistProgram = menu.findItem(R.id.menu_regist);
        MenuItem menuItemCallProgram = menu.findItem(R.id.menu_call);
        MenuItem menuItemModifyProgram = menu.findItem(R.id.menu_manage);
        boolean isCanDefault;
        boolean isCanFactory;

        SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
        // The program menu items are shown only when the HDD state is exactly 1.
        if (systemDataHolder.getHddState() != 1) {
            // HDDなし
            menuItemRegistProgram.setVisible(false);
            menuItemCallProgram.setVisible(false);
            menuItemModifyProgram.setVisible(false);
        } else {
            // HDDあり
            menuItemRegistProgram.setVisible(true);
            menuItemCallProgram.setVisible(true);
            menuItemModifyProgram.setVisible(true);
        }

        isCanDefault = AccessRoles.canSetDefault(mAuthSettingDataHolder, mConfigurationDataHolder);
        isCanFactory = AccessRoles.canSetFactory(mAuthSettingDataHolder, mConfigurationDataHolder);

        if (isCanDefault == false) {
            menuDefault.setVisible(false);
        } else {
            menuDefault.setVisible(true);
        }

        if (isCanFactory == false) {
            menuFactory.setVisible(false);
        } else {
            menuFactory.setVisible(true);
        }

        // 言語切替対応
        if (mConfigChanged == true) {
            changeMenuLanguage(menu.findItem(R.id.menu_regist), R.string.txid_cmn_b_system_menu_regist_program);       // プログラム登録
            changeMenuLanguage(menu.findItem(R.id.menu_call), R.string.txid_cmn_b_system_menu_call_program);            // プログラム呼び出し
            changeMenuLanguage(menu.findItem(R.id.menu_manage), R.string.txid_cmn_b_system_menu_manage_program);        // プログラムの設定
            changeMenuLanguage(menu.findItem(R.id.menu_default), R.string.txid_cmn_b_system_menu_defaultprogram_setdefault);// デフオルト
            changeMenuLanguage(menu.findItem(R.id.menu_factory), R.string.txid_cmn_b_system_menu_defaultprogram_setfactory);// 出荷値復帰

            mConfigChanged = false;
        }

        // The first menu preparation is silent; every later one sounds the buzzer.
        if (mFirstBootFlag) {
            mFirstBootFlag = false;
        } else {
            ScanBuzzer.play();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are refused unless the application is IDLE.
        if (mStateMachine.getAplState() != ScanStateMachine.State.IDLE) return false;
        return mApplication.optionsItemSelected(item.getItemId());
    }

    // オプションメニュー表示対応
    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first MENU key press rebuilds the menu, so onPrepareOptionsMenu sees current
        // visibility and language then.
        if (mOneTimeFlag && keyCode == KeyEvent.KEYCODE_MENU) {
            // 一度のみ、オプションメニューを再作成する
            invalidateOptionsMenu();
            mOneTimeFlag = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Log.i("KS:AC:Main", "onPause()");
        super.onPause();

        // 背面が暗くなる効果を付与します。
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(300L);
        anim.setFillAfter(true);
        mWindowDark.startAnimation(anim);
    }

    @Override
    public void onStop() {
        Log.i("KS:AC:Main", "onStop");
        super.onStop();

        // A launch display request is sent only when the foreground notification result was 0, no
        // alert dialog is shown, and the launch flag is set.
        if (mApplication.getNotifyForegroundAppResult() == 0) {
            if (mIsDispAlertDialog == false && mApplication.getNotifyLaunchFlag()) {
                mApplication.getDispInfo().request(false);
            }
        }

        // ヘルプサービスを終了する
        mApplication.getScanService().reqEndHelpService();

        // BackGroundへ移行した場合の処理
        mApplication.setBackDisp(true);
        // 999 marks the foreground notification as ended by going to background, and counting the
        // latch down lets any thread waiting on it go on instead of blocking.
        mApplication.setNotifyForegroundAppResult(999);
        if (mApplication.getLatch() != null && mApplication.getLatch().getCount() >= 1) {
            mApplication.getLatch().countDown();
        }

        if (mNotifyForegroundAppWaitTask != null) {
            mNotifyForegroundAppWaitTask.cancel(false);
        }
    }

    @Override
    public void onRestart() {
        Log.i("KS:AC:Main", "onRestart()");
        super.onRestart();

        Log.i("KS:AC:Main", "ScanApp transition BackGround->ForeGround");
        // BackGroundから戻ってきた場合の処理
        mApplication.setBackDisp(false);

        // In INITIAL with no pending message, service setup and the restriction query run again,
        // each replacing an earlier task after cancelling it.
        if (ScanStateMachine.State.INITIAL == mStateMachine.getAplState()) {
            // 初回起動処理
            Log.d("KS:AC:Main", "ScanApp INITIAL");
            if (mApplication.getMessageId() == null) {
                if (mScanServiceInitTask != null) {
                    mScanServiceInitTask.cancel(false);
                }
                mScanServiceInitTask = new ScanServiceInitTask();
                mScanServiceInitTask.execute(getIntent());

                if (mScanGetRestrictTask != null) {
                    mScanGetRestrictTask.cancel(false);
                }
                mScanGetRestrictTask = new ScanGetRestrictTask();
                mScanGetRestrictTask.execute();
            }
        } else {
            // 状態復帰・復元処理
            if (ScanStateMachine.State.INITIAL != mStateMachine.getAplState()) {
                mApplication.getScanService().reqPowerModeAct();
            }
            setScanSettingData();
            mIsDispAlertDialog = false;
            // A new latch with count 1 is made for the foreground notification task started below;
            // onStop counts it down.
            mApplication.createLatch(1);

            // The wait view stays while the restriction check has not finished and the panel needs
            // an auth check, and stays in offline mode; otherwise it closes unless a program call
            // is pending.
            if (!mAuthSettingDataHolder.getIsRestrictDevaiceGet()) {
                if (mAuthSettingDataHolder.isAuthRestrictChecked != true && isFastbootAuth() != true) {
                    mPleaseWaitViewManager.disp();
                } else {
                    if (mOfflineMode) {
                        // オフライン時は、PleaseWaitを閉じない
                        mPleaseWaitViewManager.disp();
                    } else {
                        if (mRequestCallProgram != true) {
                            mPleaseWaitViewManager.close();
                            if (mStateMachine.getAplState() != ScanStateMachine.State.JOB_STOPPED_COUNTDOWN &&
                                    mStateMachine.getAplState() != ScanStateMachine.State.JOB_STOPPED_WARNING) {
                                enableSettingKey();
                            } else {
                                setKeyJobStoppedCountDown(false);
                            }
                        }
                    }
                }
            }
            // Auth settings changed while in background and not yet checked are applied now; the
            // auth state is requested first only for a scanner user auth setup with nobody logged
            // in.
            if (mAuthSettingDataHolder.isAuthUpdated && mAuthSettingDataHolder.isAuthChecked != true) {
                if (mAuthSettingDataHolder.isUserAuthSetting() && mAuthSettingDataHolder.isScannerAuth() && !mAuthSettingDataHolder.isLoginStatus()) {
                    Log.d("KS:AC:Main", "getScanAuthStateEvent");
                    mApplication.getScanService().getScanAuthStateEvent();
                }
                authLimitScannerFuncUpdated();
            }

            if (mNotifyForegroundAppWaitTask != null) {
                mNotifyForegroundAppWaitTask.cancel(false);
            }
            mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
            CompatUtils.executeTask(mNotifyForegroundAppWaitTask, new Void[0]);

            // アプリがアクティブになったことを通知
            mApplication.sendNotifyLaunch();

            // ヘルプサービスを開始する
            mApplication.getScanService().reqStartHelpService();
        }
    }

    /**
     * Returns true when the app is IDLE or INITIAL, the scanner reports PROCESSING or STOPPED, and
     * no state is saved; the busy dialog is shown only if isDlgDisp is true.
     */
    public boolean dispScanUsed(boolean isDlgDisp) {
        boolean result = false;

        if (isExistScanServiceAttributeSet()) {
            ScannerState scannerState = (ScannerState) this.mScanServiceAttributeSet.get(ScannerState.class);

            if ((ScanStateMachine.State.IDLE == mStateMachine.getAplState()
                    || ScanStateMachine.State.INITIAL == mStateMachine.getAplState())
                    && (ScannerState.PROCESSING == scannerState || ScannerState.STOPPED == scannerState)
                    && mSaveState == null) {
                if (isDlgDisp) {
                    Message mesg = new Message("msg_scn_scan_used", null);
                    startDialogActivity(mesg, 4100);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Returns false as soon as any listed panel device is a user code, counter, card, coin box,
     * personal authentication or other restriction; true for an empty list.
     */
    private boolean isFastbootAuth() {
        final List<String> deviceList = mAuthSettingDataHolder.getRestrictDevice();
        boolean result = true;
        for (String panelInfo : deviceList) {
            // 操作パネル状態出力
            Log.d("KS:AC:Main", "panelInfo:" + panelInfo);
            if (panelInfo.equals("user_code_func") || panelInfo.equals("user_code")) {
                result = false;
                break;
            } else if (panelInfo.equals("key_counter") || panelInfo.equals("key_counter_func") || panelInfo.equals("key_card") ||
                    panelInfo.equals("key_card_func") || panelInfo.equals("coin_box") || panelInfo.equals("coin_box_func") ||
                    panelInfo.equals("coin_box_paper_size") || panelInfo.equals("coin_box_paper_size_func") || panelInfo.equals("the_others")) {
                result = false;
                break;
            } else if (panelInfo.equals("personal_authentication")) {
                result = false;
                break;
            }
        }
        return result;
    }
}
