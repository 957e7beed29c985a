/*
 * Hosts the scanner's system-event handling and its waiting screens. ScanSystemEventListenerImpl
 * receives device callbacks for power mode, HDD, offline mode, panel state, port connection,
 * network, locale and shutdown. It records each new value in the application's SystemDataHolder
 * and, depending on the transition, cancels or starts background tasks held in this activity's
 * fields. ScanRequestAttributeTask polls the scan service for attributes and passes them to
 * mScanServiceAttrListener as if a real event had arrived. The two view-manager inner classes show
 * and hide a progress frame and the full-screen please-wait dialogs.
 */
package jp.co.velralio.advop.scanner.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.EventBlueDialog;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

/**
 * The task fields hold the most recently started instance of each background task, so an event
 * handler can cancel it before replacing it or when the device goes offline.
 */
public class MainActivity extends FragmentActivity{

    private ScanApplication mApplication;

    // 表示中のダイアログ
    private EventBlueDialog mBlueDialog;

    private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask;
    private DestinationSettingDataHolder.GetCacheTagListTask mGetCacheTagListTask;
    private ScanApplication.NotifyForegroundAppWaitTask mNotifyForegroundAppWaitTask;
    private ScanGetRestrictTask mScanGetRestrictTask;
    private ScanRequestAttributeTask mScanRequestAttributeTask;
    private ScanServiceOnLineInitTask mScanServiceOnLineInitTask;
    private ScanStateMachine mStateMachine;

    // ダイアログ表示状態
    private boolean mIsDispAlertDialog = false;
    /**
     * Set when the power mode rises to 4 or above and read elsewhere in the activity; nothing in
     * the listener clears it.
     */
    private boolean mIsFastboot = false;
    private boolean mOfflineMode = false;
    /**
     * Set once the shutdown-ready event arrives, before the activity and the activities it started
     * are finished.
     */
    private boolean mIsShutDownReady = false;

    // MainActivity.ScanRequestAttributeTask
    private class ScanRequestAttributeTask extends AsyncTask<Intent, Void, Bundle> {

        /**
         * Polls the scan service up to 100 times, 100 ms apart, which is about 10 seconds. It
         * stops at the first non-empty attribute set, on cancellation, or on an error that must
         * not be retried. The result is always null, because the attributes are delivered through
         * the listener.
         */
        @Override
        protected Bundle doInBackground(Intent... params) {

            for (int i = 0; i < 100; i++) {
                if (isCancelled()){
                    break;
                }
                try {
                    // An empty set means the service has nothing to report yet, so the loop sleeps
                    // and asks again.
                    ScanServiceAttributeSet notifySet = mApplication.getScanService().getAttributes();

                    if (notifySet.size() > 0) {
                        // イベント発行を擬態
                        mScanServiceAttrListener.attributeUpdate(new ScanServiceAttributeEvent(notifySet));

                        return null;
                    }

                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    if(e.isNotRetryStatus()){
                        // 404の場合のみカウンタを戻してリトライ
                        if(404 == e.getStatusCode()){
                            // A 404 restarts the count: i becomes 0 and continue increments it to
                            // 1, so a run of 404s never uses up the 100 attempts. Any other
                            // non-retry status ends the task, and retryable errors fall through to
                            // the sleep.
                            i = 0;
                            continue;
                        }
                        return null;
                    }
                }

                // リクエストするまで待つ
                try {
                    // An interrupt is only logged, so the next attempt starts at once.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

    }

    /**
     * Each callback first stores the reported value in SystemDataHolder, except the
     * foreground-result one, and then reacts to the change. Where it needs the previous value, it
     * reads it before storing the new one.
     */
    class ScanSystemEventListenerImpl implements ScanSystemEventListener{

        @Override
        public void onSystemPowerModeResultChange(int powerMode, int reason) {

            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            int oldPowerMode = sysDataHolder.getPowerMode();
            sysDataHolder.setPowerMode(powerMode);


            // The scan settings are reset on two transitions. One is 0 to 1 with a non-zero
            // reason, so 0→1 with reason 0 does not reset. The other is any move from below 3 to 3
            // or above, such as 2→3 or 1→4.
            if((oldPowerMode == 0 && powerMode == 1 && reason != 0)
                    || (oldPowerMode < 3 && 3 <= powerMode)){
                resetScanSetting(true, null, false);
            }

            // Crossing into 4 or above marks a fast boot and clears the alert-dialog flag. Coming
            // back below 4 restarts the work that was paused.
            if(oldPowerMode < 4 && 4 <= powerMode){
                mIsFastboot = true;
                mIsDispAlertDialog = false;

            }else if(4 <= oldPowerMode && powerMode < 4){

                // A non-zero foreground result means time is still left, so the wait task is
                // restarted to fetch it again. A zero result ends the scan-request wait instead.
                if(mApplication.getNotifyForegroundAppResult() != 0){

                    // 他画面で保持してるかもしれない残り時間を再取得
                    if(mNotifyForegroundAppWaitTask != null)
                        mNotifyForegroundAppWaitTask.cancel(false);

                    mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
                    CompatUtils.executeTask(mNotifyForegroundAppWaitTask);


                }else{
                    endScanRequestWaitTask(false);
                }

                // The attribute poll runs after every return below mode 4, whichever branch ran
                // above.
                mScanRequestAttributeTask = new ScanRequestAttributeTask();
                CompatUtils.executeTask(mScanRequestAttributeTask);

            }

        }

        @Override
        public void onSystemHddAvailabilityEvent(boolean isAvailable) {
            mApplication.getSystemDataHolder().setHddAvailable(isAvailable);
        }

        @Override
        public void onSystemOffLineModeResultChange(int mode) {

            SystemDataHolder sysData = mApplication.getSystemDataHolder();

            // Leaving offline mode is detected by comparing the stored mode (1 or more) with the
            // new mode 0. The program cache is then cleared before the cache info is refreshed.
            if(1 <= sysData.getOffLineMode()
                    && mode == 0){

                // オフライン終了
                mOfflineMode = false;
                mApplication.getProgramCacheManager().clear();
                // キャッシュ情報を更新
                updateCacheInfo();

            }else if(1 <= mode){

                // cancel(false) lets a running doInBackground finish but marks the task cancelled.
                // Nulling each field keeps later handlers from cancelling the same task twice.
                mOfflineMode = true;

                //オフラインで止められるクエリをすべて止める
                if( mScanServiceOnLineInitTask != null ) {
                    mScanServiceOnLineInitTask.cancel(false);
                    mScanServiceOnLineInitTask = null;
                }

                if( mGetCacheTagListTask != null ) {
                    mGetCacheTagListTask.cancel(false);
                    mGetCacheTagListTask = null;
                }

                if( mGetCacheEntryListTask != null ) {
                    mGetCacheEntryListTask.cancel(false);
                    mGetCacheEntryListTask = null;
                }

                // In the INITIAL state the restriction task is left running even while offline. In
                // every other state it is cancelled with the rest.
                if(ScanStateMachine.State.INITIAL == mStateMachine.getAplState()){
                    // 初期状態では制限取得タスクは止めない

                }else{
                    if(mScanGetRestrictTask != null){
                        mScanGetRestrictTask.cancel(false);
                        mScanGetRestrictTask = null;
                    }
                }

            }

            sysData.setOffLineMode(mode);
        }

        /**
         * The event only counts while the latch has at least one count left. Late or repeated
         * results are dropped, so a result already stored is never overwritten.
         */
        @Override
        public void onNotifyForegroundAppResultEvent(final int result) {

            // カウンタが残っている場合のみ有効
            if(mApplication.getLatch() == null || mApplication.getLatch().getCount() < 1){
                return;
            }

            Log.i("KS:AC:Main", "onNotifyForegroundAppResultEvent result:" + result);

            // 残存時間をセット
            mApplication.setNotifyForegroundAppResult(result);


            // A result of 0 means no time remains, so the resume alert is shown.
            if(result == 0){
                dispOnResumeAlertDialog();
            }

            // The count-down comes after the result is stored, so whatever waits on the latch
            // reads the new value.
            mApplication.getLatch().countDown();

        }

        @Override
        public void onReceiveScanAsyncConnectionConnectState(final boolean isPortUse) {

            mApplication.getSystemDataHolder().setConnectState(isPortUse);

            // Losing the port closes the blue dialog if it is showing. The field is nulled so the
            // next check sees no dialog.
            if(!isPortUse){
                if(mBlueDialog != null && mBlueDialog.isShowing()){
                    mBlueDialog.dismiss();
                    mBlueDialog = null;
                }

            } else {

                // The wait task is restarted only if time remains, the app is not shown in the
                // background and a latch exists. The scan-request wait is ended and a fresh
                // attribute poll is started in every connected case.
                if(mApplication.getNotifyForegroundAppResult() != 0
                        && !mApplication.isBackDisp()
                        && mApplication.getLatch() != null){

                    // 他画面で保持してるかもしれない残り時間を再取得
                    if(mNotifyForegroundAppWaitTask != null)
                        mNotifyForegroundAppWaitTask.cancel(false);

                    mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
                    CompatUtils.executeTask(mNotifyForegroundAppWaitTask);
                }

                // どの画面かにかかわらずとめる
                endScanRequestWaitTask(false);

                mScanRequestAttributeTask = new ScanRequestAttributeTask();
                CompatUtils.executeTask(mScanRequestAttributeTask);
            }

        }

        @Override
        public void onPanelStateResultEvent(final int result) {

            Log.i("KS:AC:Main", "onPanelStateResultEvent result:" + result);

            SystemDataHolder sysData = mApplication.getSystemDataHolder();


            // When result is 0, the clause "result less than 1" is already true. The test
            // therefore reduces to: result is 0, the previous panel state is at most 1, time
            // remains, the app is not in the background, and a latch exists. For example, a
            // previous state of 1 with result 0 restarts the wait task, while a previous state of
            // 2 does not.
            if((sysData.getPanelState() > 0
                    || 1 > result)
                    && sysData.getPanelState() <= 1
                    && result == 0
                    && mApplication.getNotifyForegroundAppResult() != 0
                    && !mApplication.isBackDisp()
                    && mApplication.getLatch() != null){

                // 他画面で保持してるかもしれない残り時間を再取得
                if(mNotifyForegroundAppWaitTask != null)
                    mNotifyForegroundAppWaitTask.cancel(false);

                mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
                CompatUtils.executeTask(mNotifyForegroundAppWaitTask);

            }

            sysData.setPanelState(result);

            // A panel-on count that was pending is consumed exactly once when the panel reports 0.
            // The launch request is sent only if the app is not shown in the background.
            if(result == 0 && mApplication.isCountPanelOn()){
                mApplication.setIsCountPanelOn(false);
                if(!mApplication.isBackDisp()){
                    // Main起動依頼
                    mApplication.sendNotifyLaunch();
                }
            }

        }

        @Override
        public void onReceiveNetworkConnected(boolean on) {

            Log.i("KS:AC:Main", "onReceiveNetworkConnected:" + on);

            SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
            systemDataHolder.setNetworkConnected(on);

            // A disconnect only stores the flag. On connect, a pending wait-for-online flag
            // triggers a cache refresh and is then cleared. Without that flag, the scanner
            // function restrictions are checked instead.
            if(on){
                if(systemDataHolder.getWaitOnLineTask()){
                    // キャッシュ情報を更新
                    updateCacheInfo();
                    systemDataHolder.setWaitOnLineTask(false);
                } else {
                    // スキャナ機能制限を確認
                    authRestrictScannerFunc();
                }
            }

        }

        @Override
        public void onReceiveLocalChanged() {
            Log.i("KS:AC:Main", "onReceiveLocalChanged");

            // A non-zero message id means an error status is already posted. The status is posted
            // again with the text taken anew from getString, so it follows the current resources.
            if(mApplication.getAppStatMessage() !=  0){
                mApplication.setAppStat(LaunchActivity.class.getName(), SmartSDKApplication.STAT_ERROR,
                        getString(mApplication.getAppStatMessage()));
            }

            // ScanSetActivity/AddressActivity は閉じる
            Activity act = mApplication.getActivity();
            // Only a ScanSetActivity or AddressActivity in front that is not already finishing is
            // closed. Any other activity is left open.
            if(act != null && !act.isFinishing()){
                if(act instanceof ScanSetActivity){
                    act.finish();
                }else if(act instanceof AddressActivity){
                    act.finish();
                }
            }

        }

        @Override
        public void onReceiveShutDownReady() {

            Log.i("KS:AC:Main", "onReceiveShutDonwReady");
            mIsShutDownReady = true;

            // When finishStartedActivity reports false, this activity finishes itself directly.
            if(!finishStartedActivity(true))
                finish();

        }

        /**
         * The sysconfig and back-key events only store their values, for other code to read later.
         */
        @Override
        public void onReceiveSysconfig(final int state) {

            Log.i("KS:AC:Main", "onReceiveSysconfig State:" + state);

            SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
            systemDataHolder.setHddState(state);

        }

        @Override
        public void onReceiveEnableBackKey(boolean isEnable) {
            Log.i("KS:AC:Main", "onReceiveEnableBackKey Enable:" + isEnable);

            SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
            systemDataHolder.setEnableBackKey(isEnable);

        }

    }

    /**
     * Wraps a progress frame that starts invisible, and toggles it between VISIBLE and INVISIBLE,
     * never GONE, so it keeps its layout space.
     */
    public class ProgressViewManager {
        /** プログレスViewの親Viwe */
        private ViewGroup parent;
        /** プログレスフレーム */
        private FrameLayout viewProgress;

        /**
         * コンストラクタ
         *
         * @param parent
         *            プログレスの親View
         * @param view_progress
         *            プログレスViewのコンテナ
         */
        public ProgressViewManager(ViewGroup parent, FrameLayout view_progress) {
            this.parent = parent;
            this.viewProgress = view_progress;

            // 初期状態は不可視
            this.viewProgress.setVisibility(View.INVISIBLE);

            // The frame is attached only when it has no parent. Adding a view that already has a
            // parent makes Android throw an IllegalStateException.
            if (viewProgress.getParent() == null) {
                this.parent.addView(viewProgress);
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
     * Manages two independent dialogs: the plain please-wait and the destination-processing
     * variant. Each has its own flag, so one can be shown or closed without touching the other.
     */
    public class PleaseWaitViewManager implements Animation.AnimationListener {

        /** プログレスの親View */
        private ViewGroup parent;
        /** PleaseWaitView */
        private RelativeLayout viewPleasewait;
        // 通常のPleaseWaitDialog
        private Dialog mPleaseWaitDialog;
        // DestinationProcessingDialog
        private Dialog mDestProcessingDialog;
        /** 表示中判定 */
        private boolean isDisp;
        /** 表示中判定 */
        private boolean isDestDisp;

        /**
         * コンストラクタ
         *
         * @param parent
         *            表示するActivityの親レイアウト
         * @param view_pleasewait
         *            PleaseWaitViewのコンテナ
         */
        public PleaseWaitViewManager(ViewGroup parent, RelativeLayout view_pleasewait) {
            this.parent = parent;
            this.viewPleasewait = view_pleasewait;

        }

        /**
         * The flag stops a second show while one is open. A fresh dialog is built on each show,
         * with the scanning text hidden and the wait text visible.
         */
        public void disp() {
            // 重複表示防止
            if (!isDisp) {
                isDisp = true;
                Log.i("KS:AC:Main", String.format("Disp PleaseWait"));

                mPleaseWaitDialog = createPleaseWaitDialog();

                mPleaseWaitDialog.findViewById(R.id.txt_cmn_d_wait).setVisibility(View.VISIBLE);
                mPleaseWaitDialog.findViewById(R.id.txt_cmn_dialog_wait_scanning).setVisibility(View.GONE);
                mPleaseWaitDialog.show();
            }
        }

        public void dispDestProcessing() {
            // 重複表示防止
            if (!isDestDisp) {
                isDestDisp = true;
                Log.i("KS:AC:Main", String.format("Disp DestProcessing"));
                mDestProcessingDialog = createPleaseWaitDialog();
                mDestProcessingDialog.findViewById(R.id.txt_cmn_d_wait).setVisibility(View.GONE);
                mDestProcessingDialog.findViewById(R.id.txt_cmn_dialog_wait_scanning).setVisibility(View.VISIBLE);
                mDestProcessingDialog.show();
            }
        }

        /**
         * The dialog cannot be cancelled, so back or an outside touch cannot dismiss it. Only
         * close or closeDestProcessing removes it, and its transparent background lets the layout
         * draw over the screen.
         */
        private Dialog createPleaseWaitDialog() {
            Dialog dialog = new Dialog(MainActivity.this,  R.style.MyTheme_Dialog_Fullscreen);
            dialog.setContentView(R.layout.layout_screen_pleasewait);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        /**
         * The flag is cleared even if the dialog is no longer showing, so a later disp can always
         * open a new one.
         */
        public void close() {

            if (isDisp) {

                isDisp = false;
                Log.i("KS:AC:Main", String.format("Close PleaseWait"));
                if (mPleaseWaitDialog != null && mPleaseWaitDialog.isShowing()) {
                    mPleaseWaitDialog.dismiss();
                    mPleaseWaitDialog = null;
                }
            }
        }

        public void closeDestProcessing() {

            if (isDestDisp) {

                isDestDisp = false;
                Log.i("KS:AC:Main", String.format("Close DestProcessing"));
                if (mDestProcessingDialog != null && mDestProcessingDialog.isShowing()) {
                    mDestProcessingDialog.dismiss();
                    mDestProcessingDialog = null;
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * When an animation ends, the view's visibility is set from isDisp. A close that happens
         * during the animation therefore still leaves the view hidden.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (isDisp) {
                viewPleasewait.setVisibility(View.VISIBLE);
            } else {
                viewPleasewait.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

}
