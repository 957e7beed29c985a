/*
 * Drives one scan job through its lifecycle. Each ScanEvent is mapped to a State constant: its
 * getNextState picks the next state, and its entry and exit hooks show or close views on
 * MainActivity and start background work. procScanEvent runs every transition inside a Runnable
 * posted to the application's Handler, so transitions happen one at a time in posting order.
 * AsyncTasks call the scan job service to start, continue, cancel or end a job, or to set a user
 * code, and report failures by posting further events. JobHistoryThread records job history under
 * mLockJobHistory. The finishing states wait for it through WaitHistoryInfoTask, then reset job
 * settings and post REBOOT_COMPLETED to return to IDLE.
 */
package jp.co.velralio.advop.scanner.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressActivity;
import jp.co.velralio.advop.scanner.activity.DialogActivity;
import jp.co.velralio.advop.scanner.activity.LaunchActivity;
import jp.co.velralio.advop.scanner.activity.MainActivity;
import jp.co.velralio.advop.scanner.activity.PreviewActivity;
import jp.co.velralio.advop.scanner.activity.ScanSetActivity;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoCorrectJobSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

/**
 * Holds the current State and the flags that outlive a single transition. It also owns the
 * background tasks that talk to the scan job service.
 */
public class ScanStateMachine
{
    /**
     * Log tag shared by the enum constants and the static nested task classes, which cannot reach
     * instance fields.
     */
    private static String TAG = "KS:AP:SStM";

    /**
     * Maximum getScanRestrictPanel attempts per panel id in CheckScanRestrictDeviceTask. The count
     * can restart for a panel, as described in that task.
     */
    private static final int API_RETRY_COUNT = 100;

    /**
     * Milliseconds slept after a retryable failure. Together with API_RETRY_COUNT, one panel id
     * can spend about 100 × 100 = 10000 ms in sleeps alone.
     */
    private static final int API_RETRY_TIME = 100;

    /**
     * Handler taken from ScanApplication. procScanEvent, the act* helpers and several view updates
     * post to it, so they run in posting order on that handler's thread.
     */
    private Handler mHandler;

    /**
     * Static so the State constants and the static AsyncTask classes can reach the application
     * without a machine reference. Each constructor call overwrites it.
     */
    private static ScanApplication mApplication;
    /**
     * Set only through registActivity. Most uses cast it to MainActivity, so registering any other
     * Activity type fails at those casts. Most call sites check it for null first.
     */
    private static Activity mActivity;
    /**
     * The currently running StopedWaitingScanJobTask, kept so that execStopedWaitingScanJobTask
     * can cancel it before starting a new one.
     */
    private StopedWaitingScanJobTask mStopedWaitingScanJobTask;
    protected ProgressDialog mScanningDialog;
    /**
     * Reused while it is showing, so showJobErrorDialog never opens a second error dialog over a
     * visible one.
     */
    protected Dialog mJobErrorDialog;
    protected Dialog mJobWarnDialog;
    protected Dialog mCountDownDialog;
    /**
     * History data from registJobHistoryData. It stays here when preview is on, so saveHistoryInfo
     * can save it later. WAITING_JOB_CANCEL's WaitHistoryInfoTask discards it. Guarded by
     * mLockJobHistory.
     */
    private Bundle mJobHistoryParam;
    /**
     * Set by clearDessScanSettingLater. It is consumed once by WaitHistoryInfoTask or
     * checkHistoryInfoFinish, which call clearDessScanSetting and reset the flag.
     */
    private boolean mIsClearSettingLater;
    /**
     * True only while JobHistoryThread is inside registJobHistoryData. waitGetJobHistory and the
     * entry hooks read it without taking the lock.
     */
    private boolean mIsGettingJobHistory;
    /**
     * Lock shared by JobHistoryThread, saveHistoryInfo, checkHistoryInfoFinish and
     * waitGetJobHistory. A thread that enters it has to wait until history registration and any
     * immediate save are finished.
     */
    private Object mLockJobHistory = new Object();
    /**
     * When false after a successful continue, ContinueScanJobTask clears the scan condition
     * attribute set. That task and actInitJobSetting always set it back to false.
     */
    boolean mIsUserRequest = false;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    /**
     * Records that setAppStatJobErr moved the app status to error. setAppStateJobErrClear restores
     * the normal status only when this is set.
     */
    private boolean isAppStateJobErr;
    /**
     * Set with mReservedResetReason when actResetScanSetting runs outside IDLE. The next
     * IDLE.entry performs the reset and clears both fields.
     */
    private boolean mReservedResetSetting;
    private String mReservedResetReason;
    /**
     * Set by setIsJobCanceled, passed as the third argument of the deferred resetScanSetting, and
     * cleared on each IDLE entry.
     */
    private boolean mIsJobCanceled;
    /**
     * Set when a restriction device check starts. It makes a deferred reset in IDLE.entry pass
     * false as its first argument, and it is cleared on each IDLE entry.
     */
    private boolean mIsJobRunningRestrictDevice;

    /**
     * Package-private constructor. Because mApplication is static, creating a second machine
     * rebinds the application that every state and task uses. The reserved-reset and per-job flags
     * start cleared.
     */
    ScanStateMachine(ScanApplication app) {
        mApplication = app;
        mHandler = app.getHandler();
        mAuthSettingDataHolder = mApplication.getAuthSettingDataHolder();
        this.mReservedResetSetting = false;
        this.mReservedResetReason = null;
        mIsJobCanceled = false;
        mIsJobRunningRestrictDevice = false;
    }

    /**
     * Must be called before ACTIVITY_BOOT_COMPLETED reaches INITIAL, since that branch casts and
     * calls mActivity without a null check.
     */
    public static void registActivity(Activity act) {
        mActivity = act;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Current state, starting at INITIAL. It is written only inside the Runnable posted by
     * procScanEvent, and it already holds the new state when entry runs.
     */
    private State	mState = State.INITIAL;

    public State getAplState() {
        return mState;
    }

    /**
     * Events fed to procScanEvent. No state handles UPDATE_JOB_STATE_PROCESSING,
     * UPDATE_ANIMATION_JOB_STATE_PROCESSING or ACTIVITY_FINISHED, so they fall through to the base
     * getNextState, which returns null, and are ignored.
     */
    public enum ScanEvent
    {
        CHANGE_JOB_STATE_PENDING,
        CHANGE_JOB_STATE_PROCESSING,
        CHANGE_JOB_STATE_ABORTED,
        CHANGE_JOB_STATE_CANCELED,
        CHANGE_JOB_STATE_STOPPED_PREVIEW,
        CHANGE_JOB_STATE_STOPPED_COUNTDOWN,
        CHANGE_JOB_STATE_COMPLETED,
        CHANGE_JOB_STATE_STOPPED_WARNING,

        REQUEST_JOB_START,
        REQUEST_JOB_CANCEL,
        REQUEST_JOB_CONTINUE,
        REQUEST_JOB_END,

        UPDATE_JOB_STATE_PROCESSING,
        UPDATE_ANIMATION_JOB_STATE_PROCESSING,

        ACTIVITY_CREATED,
        ACTIVITY_FINISHED,
        ACTIVITY_BOOT_COMPLETED,

        REBOOT_COMPLETED,
        CREATE_ABORTED_DIALOG,
        CHANGE_JOB_RESTORE,;
    }

    /**
     * Each constant overrides getNextState to name its successor and delegates unknown events to
     * the base version, which returns null for "no transition". Returning the current state is
     * still a transition: exit and entry run again.
     */
    public enum State
    {
        /**
         * Waits for startup. ACTIVITY_CREATED shows the please-wait view and stays in INITIAL;
         * ACTIVITY_BOOT_COMPLETED moves to IDLE.
         */
        INITIAL {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event){
                    case ACTIVITY_BOOT_COMPLETED:
                        // The please-wait view is closed here only when MainActivity is not
                        // loading program history; otherwise it stays up and this branch does not
                        // close it.
                        if(!((MainActivity) mActivity).isLoadProgramHistory()){
                        	actClosePleaseWait(sm, prm);
                        }
                        Log.i(TAG, "[BOOTLOG] ### Seq-29 ###");
                        return IDLE;
                    case ACTIVITY_CREATED:
                        Log.i(TAG, "[debug]State:" + INITIAL);
                        Log.i(TAG, "[debug]event:" + event);
                        actShowPleaseWait(sm, prm);
                        return INITIAL;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }
        },

        /**
         * Ready for a new job. The three events that leave for a job state first disable the
         * setting key, and ACTIVITY_CREATED goes back to INITIAL behind the please-wait view.
         */
        IDLE {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch (event) {
                    case CHANGE_JOB_STATE_PENDING:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).disableSettingKey();
                        }

                        return JOB_PENDING;
                    case REQUEST_JOB_START:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).disableSettingKey();
                        }
                        return WAITING_JOB_START;
                    case ACTIVITY_CREATED:
                        actShowPleaseWait(sm, prm);
                        return INITIAL;
                    case CHANGE_JOB_RESTORE:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).disableSettingKey();
                        }
                        return JOB_RESTORE;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(final ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                // When the auth dialog applies to the current message id, the DialogActivity's
                // reset button is disabled in a later handler pass, so the dialog is looked up
                // only after this transition has finished.
                if(mApplication.isShowAuthDialog(mApplication.getMessageId())) {
                    sm.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mApplication.getDialog() != null) {
                                ((DialogActivity) mApplication.getDialog()).disableJobResetButton();
                            }
                        }
                    });
                }
                if(null != mActivity) {
                    ((MainActivity) mActivity).actUpdateOnline();
                }
                // Releases the logout lock that WAITING_JOB_START took when the user is logged in.
                // A false result leaves the rest of this entry unchanged.
                if(!sm.UnlockLogout()){
                }
                if(mActivity != null) {
                    ((MainActivity) mActivity).setButtonResetEnabled();
                }
                // Restarts the auto reset timer that WAITING_JOB_START stopped, using the same
                // RESET_STOP_APP_BUSY reason.
                mApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_APP_BUSY);
                if(null != mActivity) {
                    ((MainActivity) mActivity).setIsClickButton(true);
                }

                // Applies a reset that actResetScanSetting reserved while the machine was busy.
                // Example: a reset arrives during JOB_PROCESSING, gets reserved, and runs here
                // after REBOOT_COMPLETED. Without an activity the reservation is still cleared, so
                // nothing is reset.
                if (sm.mReservedResetSetting) {
                    MainActivity act = (MainActivity) mActivity;
                    if( act != null ) {
                        if (sm.mIsJobRunningRestrictDevice) {
                            act.resetScanSetting(false, sm.mReservedResetReason, sm.mIsJobCanceled);
                        } else {
                            act.resetScanSetting(true, sm.mReservedResetReason, sm.mIsJobCanceled);
                        }
                    }
                    sm.mReservedResetSetting = false;
                    sm.mReservedResetReason = null;
                }
                // Per-job flags are cleared on every IDLE entry, so a restriction check or a
                // cancel from one job does not affect the next.
                sm.mIsJobRunningRestrictDevice = false;
                sm.mIsJobCanceled=false;

                if(mActivity != null) {
                    ((MainActivity)mActivity).setVisibleOptionMenu(true);
                }

                // A send-job error message stored by the application is shown once through
                // MainActivity and then cleared, so re-entering IDLE does not show it again.
                Message sendJobErrorMessage = mApplication.getSendJobErrMsg();
                if (sendJobErrorMessage != null){
                    sm.startDialogActivity(sendJobErrorMessage);
                    mApplication.setSendJobErrMsg(null);
                }
            }
        },

        /**
         * A start request is in flight. Its entry takes the logout lock and launches
         * StartScanJobTask, and the job's state reports move the machine on.
         */
        WAITING_JOB_START {
            @Override
            public State getNextState(final ScanStateMachine sm, ScanEvent event, Object prm) {
                switch (event) {
                    case CHANGE_JOB_STATE_PENDING:
                        return JOB_PENDING;
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        return WAITING_JOB_CANCEL;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                // The auto reset timer is stopped before the job starts; IDLE.entry restarts it
                // with the same reason.
                mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_APP_BUSY);
                actShowProgress(sm, prm);
                // With 300 or more destinations the destination-processing view is shown as well.
                // actShowScanningView and actCloseScanningView both close it again.
                if (300 <= mApplication.getDestinationCount()) {
                    actShowDestProcessing(sm, prm);
                }

                // The job starts only if LockLogout succeeds, which includes the case where the
                // user is not logged in. Otherwise CHANGE_JOB_STATE_ABORTED is posted and runs
                // after this entry, leading to JOB_ABORTED through exit, which closes the progress
                // view.
                if (sm.LockLogout()) {
                    new StartScanJobTask().execute(new ScanStateMachine[]{sm});
                } else {
                    sm.procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
                }
            }

            @Override
            public void exit(ScanStateMachine sm, Object prm) {
                super.exit(sm, prm);
                actCloseProgress(sm, prm);
            }
        },

        /**
         * Job accepted but not yet processing. There is no entry override, so the view stays as it
         * was.
         */
        JOB_PENDING {@Override
        public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
            switch(event){
                case CHANGE_JOB_STATE_PROCESSING:
                    return JOB_PROCESSING;
                case REQUEST_JOB_CANCEL:
                    return WAITING_JOB_CANCEL;
                case CHANGE_JOB_STATE_ABORTED:
                    return JOB_ABORTED;
                case CREATE_ABORTED_DIALOG:
                    return JOB_ABORTED_DIALOG;
                default:
                    return super.getNextState(sm, event, prm);
            }
        }
        },
        /**
         * Scan in progress. A repeated CHANGE_JOB_STATE_PROCESSING returns this state again, which
         * re-runs entry: the option menu is hidden and the scanning view shown again.
         */
        JOB_PROCESSING{
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm){
                Log.i(TAG, "[debug]get event = " + event);
                switch(event){
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        return WAITING_JOB_CANCEL;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }
            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                if(mActivity != null){
                    ((MainActivity)mActivity).setVisibleOptionMenu(false);
                }
                actShowScanningView(sm, prm);
            }
        },
        /**
         * Job ended abnormally. entry clears the job views and, once history is done,
         * WaitHistoryInfoTask calls actInitJobSetting, whose REBOOT_COMPLETED returns to IDLE
         * here.
         */
        JOB_ABORTED {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event){
                    // Re-enables the setting key that IDLE disabled and restores the job-stopped
                    // countdown key before returning to IDLE.
                    case REBOOT_COMPLETED:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).enableSettingKey();
                            ((MainActivity) mActivity).setKeyJobStoppedCountDown(true);
                        }
                        return IDLE;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                actCloseScanningView(sm, prm);
                actCloseRunningView(sm, prm);
                actClosePreview(sm, prm);
                actCloseJobStoppedSecondLineMessage(sm, prm);
                // Progress is shown only while JobHistoryThread is still registering history.
                // WaitHistoryInfoTask closes it after the wait.
                if (sm.mIsGettingJobHistory) {
                    sm.showProgress();
                }
                // mState was assigned before entry, so getAplState here is JOB_ABORTED. That value
                // selects the cleanup branch in WaitHistoryInfoTask.onPostExecute.
                sm.new WaitHistoryInfoTask().execute(sm.getAplState());
            }
        },
        /**
         * Job was canceled. It is cleaned up like JOB_ABORTED, except that the job-stopped
         * second-line message is left in place, and a new pending report moves to JOB_PENDING.
         */
        JOB_CANCELED {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event){
                    case CHANGE_JOB_STATE_PENDING:
                        return JOB_PENDING;
                    case REBOOT_COMPLETED:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).enableSettingKey();
                            ((MainActivity) mActivity).setKeyJobStoppedCountDown(true);
                        }
                        return IDLE;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                actCloseScanningView(sm, prm);
                actCloseRunningView(sm, prm);
                actClosePreview(sm, prm);
                if (sm.mIsGettingJobHistory) {
                    sm.showProgress();
                }
                sm.new WaitHistoryInfoTask().execute(sm.getAplState());
            }
        },
        /**
         * Job stopped with a countdown running. It accepts every job-state report as well as
         * continue and end requests.
         */
        JOB_STOPPED_COUNTDOWN {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                // This check runs before the switch, so any other event stops the countdown timer,
                // even one this state then ignores, such as ACTIVITY_CREATED.
                if(event != ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN){
                    MainActivity.mWarningViewManager.stopCountDownTimer();
                }
                switch(event){
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        return WAITING_JOB_CANCEL;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    case REQUEST_JOB_CONTINUE:
                        return WAITING_JOB_CONTINUE;
                    case REQUEST_JOB_END:
                        return WAITING_JOB_END;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                // Sets the job-stopped countdown key to false while stopped; the REBOOT_COMPLETED
                // branches of the finishing states set it back to true.
                if(null != mActivity) {
                    ((MainActivity) mActivity).setKeyJobStoppedCountDown(false);
                    ((MainActivity) mActivity).setButtonResetEnabled();
                }
                actCloseScanningView(sm, prm);
                // Turns clicking back on; IDLE.entry does the same.
                if(null != mActivity) {
                    ((MainActivity) mActivity).setIsClickButton(true);
                }

            }
        },
        /**
         * Job stopped on a warning. Its transitions match JOB_STOPPED_COUNTDOWN, but leaving it
         * does not stop the countdown timer.
         */
        JOB_STOPPED_WARNING {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event,
                                      Object prm) {
                switch(event){
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        return WAITING_JOB_CANCEL;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    case REQUEST_JOB_CONTINUE:
                        return WAITING_JOB_CONTINUE;
                    case REQUEST_JOB_END:
                        return WAITING_JOB_END;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                if(null != mActivity) {
                    ((MainActivity) mActivity).setKeyJobStoppedCountDown(false);
                    ((MainActivity) mActivity).setButtonResetEnabled();
                }
                actCloseScanningView(sm, prm);
                if(null != mActivity) {
                    ((MainActivity) mActivity).setIsClickButton(true);
                }
            }
        },
        /**
         * Job stopped for preview. entry opens PreviewActivity, and the user's continue, end or
         * cancel requests move on from here.
         */
        JOB_STOPPED_PREVIEW {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event) {
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        // Only this state shows the progress view on cancel. WAITING_JOB_CANCEL
                        // itself shows it only while history is being fetched, and
                        // WaitHistoryInfoTask closes it.
                        actShowProgress(sm, prm);
                        return WAITING_JOB_CANCEL;

                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    case REQUEST_JOB_CONTINUE:
                        return WAITING_JOB_CONTINUE;
                    case REQUEST_JOB_END:
                        return WAITING_JOB_END;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);

                actCloseScanningView(sm, prm);
                // showPreview opens PreviewActivity only when an activity is registered and
                // isAuthRestrictChecked is set.
                actShowPreview(sm, prm);
            }
        },
        /**
         * A continue request is in flight. Cancel and end requests are not accepted until a
         * job-state report arrives.
         */
        WAITING_JOB_CONTINUE {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event){
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }
            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                // The machine is passed as the task parameter so that, on a skip error,
                // onPostExecute can post a stopped-countdown event to it.
                CompatUtils.executeTask(new ContinueScanJobTask(), sm);
            }
        },
        /**
         * A cancel request is in flight. The history wait and the cancel call both start on entry.
         */
        WAITING_JOB_CANCEL {
            @Override
			public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
				switch (event) {
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    default:
                        return super.getNextState(sm, event, prm);
				}
			}

			@Override
			public void entry(ScanStateMachine sm, Object prm) {
				super.entry(sm, prm);
                if (sm.mIsGettingJobHistory) {
                    sm.showProgress();
                }
                // WaitHistoryInfoTask with WAITING_JOB_CANCEL discards mJobHistoryParam once
                // registration ends, so history kept for a preview job is not saved by
                // saveHistoryInfo.
                sm.new WaitHistoryInfoTask().execute(sm.getAplState());
				new CancelScanJobTask().execute();
			}
		},
        /**
         * An end request is in flight. Here a pending report counts as completion and moves to
         * JOB_COMPLETED.
         */
        WAITING_JOB_END {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event){
                    case CHANGE_JOB_STATE_PENDING:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case REQUEST_JOB_CANCEL:
                        return WAITING_JOB_CANCEL;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    case REQUEST_JOB_END:
                        return WAITING_JOB_END;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }
            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                if (sm.mIsGettingJobHistory) {
                    sm.showProgress();
                }
                // Passing WAITING_JOB_END hits the default branch of onPostExecute, which only
                // closes the progress view; settings are reset later, when JOB_COMPLETED or
                // another finishing state is entered.
                sm.new WaitHistoryInfoTask().execute(sm.getAplState());
                // prm is forwarded as the preview flag. EndScanJobTask reads it only when it is a
                // Boolean, and any other value or null means false.
                CompatUtils.executeTask(new EndScanJobTask(), prm);
            }
        },
        /**
         * Job finished normally. entry closes the scanning and running views and the job-stopped
         * message, but not the preview; the history wait then leads to actInitJobSetting.
         */
        JOB_COMPLETED {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event) {
                    case REBOOT_COMPLETED:
                        if(null != mActivity) {
                            ((MainActivity) mActivity).enableSettingKey();
                            ((MainActivity) mActivity).setKeyJobStoppedCountDown(true);
                        }
                        return IDLE;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                actCloseScanningView(sm, prm);
                actCloseRunningView(sm, prm);
                actCloseJobStoppedSecondLineMessage(sm, prm);
                if (sm.mIsGettingJobHistory) {
                    sm.showProgress();
                }
                sm.new WaitHistoryInfoTask().execute(sm.getAplState());
            }
        },
        /**
         * Entered on CREATE_ABORTED_DIALOG. Only CHANGE_JOB_STATE_ABORTED leaves it; every other
         * event is ignored until then.
         */
        JOB_ABORTED_DIALOG {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch(event) {
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }
            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
                actCloseScanningView(sm, prm);
            }
        },
        /**
         * Entered from IDLE on CHANGE_JOB_RESTORE. Job-state reports route as in the processing
         * states, and REBOOT_COMPLETED returns to IDLE.
         */
        JOB_RESTORE {
            @Override
            public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm) {
                switch (event) {
                    case CHANGE_JOB_STATE_PENDING:
                        return JOB_PENDING;
                    case CHANGE_JOB_STATE_PROCESSING:
                        return JOB_PROCESSING;
                    case CHANGE_JOB_STATE_ABORTED:
                        return JOB_ABORTED;
                    case CREATE_ABORTED_DIALOG:
                        return JOB_ABORTED_DIALOG;
                    case CHANGE_JOB_STATE_CANCELED:
                        return JOB_CANCELED;
                    case CHANGE_JOB_STATE_STOPPED_PREVIEW:
                        return JOB_STOPPED_PREVIEW;
                    case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
                        return JOB_STOPPED_COUNTDOWN;
                    case CHANGE_JOB_STATE_COMPLETED:
                        return JOB_COMPLETED;
                    case CHANGE_JOB_STATE_STOPPED_WARNING:
                        return JOB_STOPPED_WARNING;
                    case REBOOT_COMPLETED:
                        // Unlike the other finishing branches, this one re-enables only the
                        // setting key and leaves the job-stopped countdown key unchanged.
                        if (null != mActivity) {
                            ((MainActivity) mActivity).enableSettingKey();
                        }
                        return IDLE;
                    default:
                        return super.getNextState(sm, event, prm);
                }
            }

            @Override
            public void entry(ScanStateMachine sm, Object prm) {
                super.entry(sm, prm);
            }
        }
        ;

        /**
         * Fallback for every constant: each branch returns null, so procScanEvent skips exit and
         * entry and mState stays unchanged.
         */
        public State getNextState(ScanStateMachine sm, ScanEvent event, Object prm){
            switch(event){
                case ACTIVITY_CREATED:
                    return null;
                case ACTIVITY_FINISHED:
                    return null;
                default:
                    return null;
            }
        }

        public void entry(ScanStateMachine sm, Object prm) {}
        public void exit(ScanStateMachine sm, Object prm) {}

        /**
         * Each act* helper posts its view call to the handler instead of calling it directly.
         * Because transitions already run on that handler, the view change happens after the
         * current transition and in the order the helpers were called.
         */
        protected void actShowPleaseWait(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.showPleaseWaitView();
                }

            });
        }

        protected void actClosePleaseWait(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closePleaseWaitView();
                }

            });
        }

        protected void actShowProgress(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.showProgress();
                }

            });
        }

        protected void actShowDestProcessing(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.showDestProcessing();
                }

            });
        }

        protected void actCloseProgress(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closeProgress();
                }

            });
        }

        /**
         * Closes the destination-processing view before showing the running view, and clears
         * MainActivity's scan request wait flag once scanning is visible.
         */
        protected void actShowScanningView(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closeDestProcessing();
                    sm.showScanningView();
                    if(mActivity != null) {
                        ((MainActivity) mActivity).setScanRequestWaitFlagOff();
                    }
                }

            });
        }

        /**
         * Closes both views that a start may have opened: the destination-processing view and the
         * running view.
         */
        protected void actCloseScanningView(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closeDestProcessing();
                    sm.closeScanningView();
                }

            });
        }

        protected void actClosePreview(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closePreview();
                }

            });
        }

        protected void actCloseRunningView(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closeRunningView();
                }

            });
        }

        protected void actShowPreview(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.showPreview();
                }

            });
        }

        protected void actCloseJobStoppedSecondLineMessage(final ScanStateMachine sm, Object prm) {
            sm.mHandler.post(new Runnable(){

                @Override
                public void run() {
                    sm.closeJobStoppedSecondLineMessage();
                }
            });
        }
    };

    /**
     * Same as the two-argument form with a null parameter, so entry hooks that read prm, such as
     * WAITING_JOB_END, see null.
     */
    public void procScanEvent(final ScanEvent event){
        procScanEvent(event, null);
    }

    /**
     * Can be called from any thread. The two log lines show the state at call time, which may
     * differ from the state when the posted Runnable runs.
     */
    public void procScanEvent(final ScanEvent event,final Object prm){
        Log.i(TAG, ">evtp :" + event);
        Log.i(TAG, "State:" + mState);
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // getNextState may itself have side effects, such as disabling the setting key,
                // before exit runs. Events posted from inside entry are queued and run after this
                // Runnable ends.
                State newState = mState.getNextState(ScanStateMachine.this, event, prm);
                if(newState != null) {
                    Log.i(TAG, "#evtp :" + event + " state:" + mState + " > " + newState);
                    mState.exit(ScanStateMachine.this, prm);
                    mState = newState;
                    mState.entry(ScanStateMachine.this, prm);
                }
            }
        });
    }

    /**
     * Saves the held history at most once. The lock makes it wait for JobHistoryThread, and the
     * data is cleared even when save throws, so a second call does nothing.
     */
    public void saveHistoryInfo() {
        synchronized (mLockJobHistory) {
            if (null != mJobHistoryParam) {
                Log.i(TAG, "[HISTORY]job history save()!!!!!");
                try {
                    mApplication.getScanHistoryInfoManager().save(mJobHistoryParam);
                } catch (HistoryInfoException e) {
                    e.printStackTrace();
                }
                mJobHistoryParam = null;
            }
        }
    }

    /**
     * Shows the progress view at once if history is still being registered. With close set, it
     * posts a check that, if registration has finished, applies a deferred clear and closes the
     * progress view; if not, the progress view is left shown.
     */
    public void checkHistoryInfoFinish(boolean close) {
        if(mIsGettingJobHistory) {
            showProgress();
        }

        if(close) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLockJobHistory) {
                        if (!mIsGettingJobHistory) {
                            if (mIsClearSettingLater) {
                                ((MainActivity) mActivity).clearDessScanSetting();
                                mIsClearSettingLater = false;
                            }
                            closeProgress();
                        }
                    }
                }
            });
        }
    }

    public boolean isGettingJobHistory() {
        return mIsGettingJobHistory;
    }

    public void clearDessScanSettingLater(){
    	mIsClearSettingLater = true;
    }



    public void showPleaseWaitView() {
        MainActivity.mPleaseWaitViewManager.disp();
    }

    public void closePleaseWaitView() {
        MainActivity.mPleaseWaitViewManager.close();
    }

    public void showDestProcessing() {
        MainActivity.mPleaseWaitViewManager.dispDestProcessing();
    }

    public void closeDestProcessing() {
        MainActivity.mPleaseWaitViewManager.closeDestProcessing();
    }

    public void showProgress() {
        MainActivity.mProgressViewManager.show();
    }

    public void closeProgress() {
        MainActivity.mProgressViewManager.close();
    }

    /**
     * The running view is shown only when the scan job reports no handler available.
     */
    public void showScanningView() {
        if (!mApplication.getScanJob().isHandlerAvailable()) {
            MainActivity.mRunningViewManager.dispRunningView();
        }    }

    public void closeScanningView() {
        MainActivity.mRunningViewManager.removeRunningView();
    }

    public void showSecondLineMessage(final Message msg) {
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                MainActivity.mWarningViewManager.setMessage(msg);
            }

        });
    }

    /**
     * The state is checked when the Runnable runs, not when this is called, so a message arriving
     * after the machine left JOB_STOPPED_COUNTDOWN or JOB_PROCESSING is dropped.
     */
    public void showSecondLineMessageJobStoppedCountddown(final Message msg) {
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                if((mState == State.JOB_STOPPED_COUNTDOWN) || (mState == State.JOB_PROCESSING)){
                    MainActivity.mWarningViewManager.setMessage(msg);
                }
            }

        });
    }

    /**
     * Removes the second-line warning and stops its countdown only when the current message id is
     * one of the listed job-stopped ids; any other warning stays. The check runs on the calling
     * thread and the removal is posted.
     */
    public void closeJobStoppedSecondLineMessage(){
        Message warningMessage = MainActivity.mWarningViewManager.getMessage();
        if((warningMessage != null) && (("msg_scn_back_num".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_size_unknown".equals(warningMessage.getMessageId()))
                || ("msg_scn_org_size_too_large".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_frame_size_over_orgback".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_frame_size_over_restart".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_frame_size_over_rotate".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_non_sadf_ctdn_wait".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_non_sadf_ever_wait".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_sadf_ctdn_wait".equals(warningMessage.getMessageId()))
        		|| ("msg_scn_scan_sadf_ever_wait".equals(warningMessage.getMessageId()))
				|| ("msg_scn_size_dpx_org_no_sel".equals(warningMessage.getMessageId())))){

        mHandler.post(new Runnable(){
            @Override
            public void run() {
                MainActivity.mWarningViewManager.stopCountDownTimer();
                MainActivity.mWarningViewManager.removeMessage();
            }
        });
        }
    }

    /**
     * Creates a dialog only when none is showing. createJobErrorDialog returns null without an
     * activity, after it has already posted CHANGE_JOB_STATE_ABORTED.
     */
    public void showJobErrorDialog(String value) {
        if(mJobErrorDialog == null || !mJobErrorDialog.isShowing()){
               mJobErrorDialog = createJobErrorDialog(value);
               if(mJobErrorDialog != null){
                   mJobErrorDialog.show();
               }
       }

    }

    public void showPreview(){
        if(mActivity != null && mAuthSettingDataHolder.isAuthRestrictChecked){
            Intent intent = new Intent(mActivity, PreviewActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a PreviewActivity already in the task and clears any
            // activities above it, rather than stacking a second preview.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivityForResult(intent, 2000);

        }

    }

    public void closePreview(){
        Log.i(TAG, "finish PreviewActivity");
        PreviewActivity previewAct = (PreviewActivity)mApplication.getPreviewActivity();
        if(previewAct != null){
            previewAct.closePreview();
        }
    }

    public void closeRunningView(){
        PreviewActivity previewAct = (PreviewActivity)mApplication.getPreviewActivity();
        if(previewAct != null){
            previewAct.closeRunningView();
        }
    }

    /**
     * Without an activity no dialog can be built, so the abort is posted directly. Otherwise the
     * Close button plays the buzzer and posts the same abort event.
     */
    private AlertDialog createJobErrorDialog(String message) {
        if (mActivity == null) {
            procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Error");
        builder.setNegativeButton(mActivity.getString(R.string.txid_cmn_b_close_window), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScanBuzzer.play();
                procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
            }
        });
        builder.setMessage(message);
        return builder.create();
    }

    public void setUserRequest(boolean isUserRequest) {
        mIsUserRequest = isUserRequest;
    }

    /**
     * Waits on a background thread for history registration to end, then acts on the UI thread.
     * The switch uses the state passed to execute, not the current mState, which may have changed
     * by then.
     */
    private class WaitHistoryInfoTask extends AsyncTask<State, Void, State> {
        @Override
        protected State doInBackground(State... params) {
            waitGetJobHistory();
            return params[0];
        }

        @Override
        protected void onPostExecute(State result) {
            switch (result) {
                case JOB_ABORTED:
                case JOB_CANCELED:
                case JOB_COMPLETED:
                    // Applies a clear that clearDessScanSettingLater deferred, then calls
                    // actInitJobSetting, which ends by posting REBOOT_COMPLETED so the finishing
                    // state returns to IDLE.
                    if (mIsClearSettingLater) {
                        ((MainActivity)mActivity).clearDessScanSetting();
                        mIsClearSettingLater = false;
                    }

                    actInitJobSetting();
                    break;
                case WAITING_JOB_CANCEL:
                    // For a cancel, the held history is dropped so it is not saved later.
                    mJobHistoryParam = null;
                    break;
                default:
                    break;
            }
            // Closes the progress view on every path, including the states handled by the default
            // branch.
            closeProgress();
        }
    }

    /**
     * Returns true when LOGIN_STATUS is anything but "true", including null, so jobs start without
     * a lock when no one is logged in. Otherwise the result is whether the dispatcher granted the
     * logout lock for this package.
     */
    private boolean LockLogout() {

        boolean result = true;
        String authDate = mAuthSettingDataHolder.getDataAuthState("LOGIN_STATUS");
        if (authDate != null && authDate.equals("true")) {
            if(FunctionMessageDispatcher.getInstance().getResultLockLogout(mApplication.getPackageName())){
                Log.i(TAG, "logout lock Success!!");
                result = true;
            }else{
                Log.i(TAG, "logout lock Failure!!");
                result = false;
            }
        }else {
            Log.i(TAG, "LOGIN_STATUS is false");
            result = true;
        }
        return result;
    }

    /**
     * Mirror of LockLogout: returns true when not logged in, otherwise whether the dispatcher
     * released the logout lock.
     */
    private boolean UnlockLogout() {

        boolean result = true;
        String authDate = mAuthSettingDataHolder.getDataAuthState("LOGIN_STATUS");
        if (authDate != null && authDate.equals("true")) {
            if(FunctionMessageDispatcher.getInstance().getResultUnlockLogout(mApplication.getPackageName())){
                Log.i(TAG, "logout unlock Success!!");
                result = true;
            }else{
                Log.i(TAG, "logout unlock Failure!!");
                result = false;
            }
        }else {
            Log.i(TAG, "LOGIN_STATUS is false");
            result = true;
        }
        return result;
    }

    /**
     * Shows DialogActivity with the message id only when both an activity and an id are present.
     * CHANGE_JOB_STATE_ABORTED is posted in every case, so each failure path that uses this still
     * reaches JOB_ABORTED.
     */
    private void startActivityRequest(String messageId) {
        if(mActivity != null && messageId != null) {
            mApplication.setMeesageId(messageId);
            Intent intent = new Intent(mActivity, DialogActivity.class);
            intent.putExtra("message_id", messageId);
            mActivity.startActivity(intent);
        }
        mApplication.getStateMachine().procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
    }

    /**
     * The IDLE check runs on the handler, so it sees any transitions posted earlier. Outside IDLE,
     * or without an activity, the reset is reserved, and a later call replaces the reserved
     * reason.
     */
    public void actResetScanSetting(final String reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((mActivity != null) && (State.IDLE == mState)) {
                    MainActivity act = (MainActivity) mActivity;
                    act.resetScanSetting(true, reason, false);
                } else {
                    mReservedResetSetting = true;
                    mReservedResetReason = reason;

                }

            }
        });
    }

    /**
     * Logs every request attribute except secured PDF and destination settings.
     */
    private static void logPrintScanRequestAttribute(HashScanRequestAttributeSet hashAttr) {
        List<ScanRequestAttribute> list = hashAttr.getList();
        for(ScanRequestAttribute attr : list) {
            if ("securedPdfSetting".equals(attr.getName()) ||
                    "destinationSetting".equals(attr.getName()) ) {
                continue;
            } else {
                Log.i(TAG, "Name:" + attr.getName()
                        + ",Value:" + attr.getValue());
            }
        }
    }

    /**
     * Called when MainActivity's scan request wait ends. It refreshes auth limits and restrictions
     * when needed, restores option menus, and closes the please-wait view if MainActivity allows
     * it.
     */
    public void endScanRequestWaitTask(boolean cancel) {
        if(mActivity != null){
            MainActivity act = (MainActivity)mActivity;
            act.endScanRequestWaitTask(cancel);

            // Reapplies scanner function limits when the auth data changed but has not been
            // checked yet.
            if(mAuthSettingDataHolder.isAuthUpdated && !mAuthSettingDataHolder.isAuthChecked){
                act.authLimitScannerFuncUpdated();
            }
            // Runs the restriction check on the handler when restrict devices have not been
            // fetched and the restriction has not been checked.
            if(!mAuthSettingDataHolder.getIsRestrictDevaiceGet() && !mAuthSettingDataHolder.isAuthRestrictChecked){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(act != null){
                            act.authRestrictScannerFunc();
                        }
                    }
                });
            }
            // The menu is restored only if the machine is IDLE when the Runnable runs;
            // JOB_PROCESSING.entry hides it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(act != null && mState == State.IDLE){
                        act.setVisibleOptionMenu(true);
                    }
                }
            });

            // The option menu is also restored on AddressActivity or ScanSetActivity when one of
            // them is the application's current activity.
            if(mApplication.getActivity() != null) {
                if (mApplication.getActivity() instanceof AddressActivity) {
                    AddressActivity addressAct = (AddressActivity) mApplication.getActivity();
                    addressAct.setVisibleOptionMenu(true);
                }else if(mApplication.getActivity() instanceof ScanSetActivity){
                    ScanSetActivity scanSetAct = (ScanSetActivity)mApplication.getActivity();
                    scanSetAct.setVisibleOptionMenu(true);
                }
            }
	        if (mActivity != null && ((MainActivity)mActivity).closePleaseWaitConditions()) {
	            closePleaseWaitView();
	        }
            // requestCallProgram runs only when the wait ended without a cancel.
            if(!cancel && mActivity != null){
                ((MainActivity)mActivity).requestCallProgram();
            }
        }
    }

    /**
     * Started by StartScanJobTask after a successful scan request. It holds mLockJobHistory for
     * the whole run, so waitGetJobHistory and saveHistoryInfo wait until history is registered
     * and, without preview, saved.
     */
    private class JobHistoryThread extends Thread{

        ScanStateMachine mStateMachine;

        public JobHistoryThread(ScanStateMachine stateMachine) {
            this.mStateMachine = stateMachine;
        }
        @Override
        public void run() {
            synchronized (mLockJobHistory) {
                mIsGettingJobHistory = true;
                mStateMachine.mJobHistoryParam = mApplication.getScanHistoryInfoManager().registJobHistoryData();
                mIsGettingJobHistory = false;
                // Without preview, history is saved right away and cleared. With preview, it is
                // kept for saveHistoryInfo or discarded by a cancel.
                if (!OriginalPreview.ON.equals(mApplication.getScanSettingDataHolder().getSelectedPreview())) {
                    Log.i(TAG, "[HISTORY]job history preview save()!!!!!");
                    try {
                        mApplication.getScanHistoryInfoManager().save(mStateMachine.mJobHistoryParam);
                    } catch (HistoryInfoException e) {
                        e.printStackTrace();
                    }
                    mStateMachine.mJobHistoryParam = null;
                }
            }
        }
    }
    /**
     * cancel(false) lets a request already running in doInBackground finish; only later delivery
     * is affected.
     */
    public void cancelStopedWaitingScanJobTask() {
        if (mStopedWaitingScanJobTask != null) {
            mStopedWaitingScanJobTask.cancel(false);
            mStopedWaitingScanJobTask = null;
        }
    }

    /**
     * Only one StopedWaitingScanJobTask is kept at a time: the previous one is cancelled before a
     * new one starts.
     */
    public void execStopedWaitingScanJobTask() {
        cancelStopedWaitingScanJobTask();
        mStopedWaitingScanJobTask = new StopedWaitingScanJobTask();
        mStopedWaitingScanJobTask.execute();
    }

    /**
     * Passes the message and its request code to MainActivity; with no activity the message is not
     * shown.
     */
    public void startDialogActivity( Message msg){

        if(mActivity !=null){
            MainActivity act = (MainActivity)mActivity;
            act.startDialogActivity( msg,msg.getReqCode());

        }
    }

    public boolean dispScanUsed(boolean isDlgDisp) {
        if(mActivity == null) {
            return false;
        }
        return ((MainActivity)mActivity).dispScanUsed(isDlgDisp);
    }

    public void callAuthRestrictScannerFunc() {
        if(mActivity != null){
            ((MainActivity)mActivity).authRestrictScannerFunc();
        }
    }

    /**
     * Shows the please-wait view through the handler, fetches restriction panel info for the
     * application's panel ids in the background, and marks the job as having run a restriction
     * check.
     */
    public void execCheckScanRestrictDeviceTask() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showPleaseWaitView();
            }
        });
        new CheckScanRestrictDeviceTask().execute(mApplication.getRestrictionPanelId());
        mIsJobRunningRestrictDevice = true;
    }

    public void setIsJobRunningRestrictDevice(boolean checkDevice) {
        mIsJobRunningRestrictDevice = checkDevice;
    }
    /**
     * Sets the flag only when isSdkV212AndOver is true, so on other SDKs IDLE.entry always passes
     * false as the cancel argument.
     */
    public void setIsJobCanceled() {
        if(mApplication.isSdkV212AndOver()){
            mIsJobCanceled = true;
        }
    }

    public void execUserCodeScanJobTask(String userCode) {
        new UserCodeScanJobTask().execute(userCode);
    }

    /**
     * Moves the app status to error only on the first call and only if it is not already in error.
     * The flag is set in either case, so repeated calls do nothing more.
     */
    public void setAppStatJobErr(){
        if (!isAppStateJobErr) {
            if(!mApplication.isAppStatError()){
                mApplication.setAppStat(LaunchActivity.class.getName(), SmartSDKApplication.STAT_ERROR, mActivity.getString(R.string.txid_cmn_g_status_error_detail));
                mApplication.setAppStatMessage(R.string.txid_cmn_g_status_error_detail);
            }
        }
        isAppStateJobErr = true;
    }

    /**
     * Restores the normal status and clears the status message only if setAppStatJobErr set the
     * flag and isAppStatError reports false; the flag is cleared in any case.
     */
    public void setAppStateJobErrClear(){
        if(isAppStateJobErr){
            if (!mApplication.isAppStatError()) {
                mApplication.setAppStat(LaunchActivity.class.getName(), SmartSDKApplication.STAT_NORMAL, "");
                mApplication.setAppStatMessage(0);
            }
        }
        isAppStateJobErr = false;
    }

    public boolean isAppStateJobErr(){
        return isAppStateJobErr;
    }

    /**
     * Sets the error status whenever it is not already set, regardless of isAppStateJobErr.
     */
    public void resetAppStatJobErr() {
        if(!mApplication.isAppStatError()) {
            mApplication.setAppStat(LaunchActivity.class.getName(), SmartSDKApplication.STAT_ERROR, mActivity.getString(R.string.txid_cmn_g_status_error_detail));
            mApplication.setAppStatMessage(R.string.txid_cmn_g_status_error_detail);
        }
    }

    /**
     * Runs on the UI thread from WaitHistoryInfoTask. It resets job settings, optionally clears
     * destinations, closes a timed-out white-paper dialog, and posts REBOOT_COMPLETED, which
     * returns the machine to IDLE.
     */
    protected void actInitJobSetting() {
        mApplication.initJobSetting();
        mIsUserRequest = false;
        mApplication.getScanSettingDataHolder().changeColorSettingEnableCheck();

        Configuration config = mApplication.getConfigurationDataHolder().getScanConfig();
        if(config != null) {
            // Destinations are cleared only after a completed job whose configuration asks for it
            // and that had no skip error. A pending skip error is consumed instead, so it does not
            // carry into the next job.
            if(mActivity != null && config.getResetSecretJobSettings() && !mApplication.isSkipError()
                    && State.JOB_COMPLETED == getAplState()) {
                MainActivity act = (MainActivity)mActivity;
                act.clearDesstination();
            }else if(mApplication.isSkipError()) {
                mApplication.setSkipError(false);
            }
        }

        // Closes the white-paper message dialog only if its timeout flag is set and that message
        // is current; the timeout flag is reset either way.
        if(mActivity != null && mApplication.getIsWhitePaperMsgTimeOut() && "msg_scn_white_paper".equals(mApplication.getMessageId())){
            ((MainActivity)mActivity).startDialogActivity(new Message("msg_close_dialog", null), 0);
        }
        mApplication.setIsWhitePaperMsgTimeOut(false);

        if(mActivity != null && ((MainActivity)mActivity).isScanRequestWaitFlag()){
        ((MainActivity)mActivity).setScanRequestWaitFlagOff();
        }
        procScanEvent(ScanEvent.REBOOT_COMPLETED);
    }

    /**
     * Polls the flag every 100 ms, then enters and leaves the lock so that it also waits for
     * JobHistoryThread's save to finish. Interrupts are ignored. It blocks, so callers run it off
     * the UI thread, as WaitHistoryInfoTask does.
     */
    public void waitGetJobHistory() {
        while (mIsGettingJobHistory) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException err) {
            }
        }

        synchronized (mLockJobHistory) {
        }
    }

    /**
     * Clears earlier restriction data, then fetches restriction panel info for each panel id in
     * turn. onPostExecute re-applies the restriction or shows a retry dialog.
     */
    private class CheckScanRestrictDeviceTask extends AsyncTask<List<String>,Void,Void> {
        private boolean isRetryFaild = false;

        @Override
        protected Void doInBackground(List<String>... param) {

            mAuthSettingDataHolder.clearRestrictDeviceValues();
            mAuthSettingDataHolder.setCurRestrictDevice(null);
            mAuthSettingDataHolder.setUserCode(null);


            for (String pId: param[0]) {
                boolean apiResultSuccess = false;
                String panelInfo = null;

                // Each panel id gets up to API_RETRY_COUNT attempts; a cancelled task stops
                // between attempts and returns without touching isRetryFaild.
                for (int ret = 0; ret < API_RETRY_COUNT; ret++) {
                    if (isCancelled()) {
                        return null;
                    }

                    try {
                        panelInfo = mApplication.getScanService().getScanRestrictPanel(pId);
                        mAuthSettingDataHolder.addRestrictDevice(panelInfo);
                        apiResultSuccess = true;
                        break;
                    } catch(InvalidResponseException e) {
                        // For a non-retry status, HTTP 404 sets ret to 0, and the loop's ret++
                        // makes the next attempt count as 1, so the attempt count for that id
                        // starts over. Any other non-retry status marks failure and stops.
                        if (e.isNotRetryStatus()) {
                            if (HttpURLConnection.HTTP_NOT_FOUND == e.getStatusCode()) {
                                ret = 0;
                            } else {
                                isRetryFaild = true;
                                break;
                            }
                        } else {
                            // A retryable status waits API_RETRY_TIME milliseconds before the next
                            // attempt.
                            try {
                                Thread.sleep(API_RETRY_TIME);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

                // The first panel id that never succeeds marks failure, and the remaining ids are
                // not fetched.
                if (!apiResultSuccess) {
                    isRetryFaild = true;
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When every panel was fetched, the restriction is marked unchecked and
            // authRestrictScannerFunc re-applies it; on failure MainActivity shows its retry error
            // dialog.
            if (isCancelled() || !isRetryFaild) {

                mAuthSettingDataHolder.isAuthRestrictChecked = false;
                if (mActivity != null) {
                    ((MainActivity)mActivity).authRestrictScannerFunc();
                }
            } else {

                if (mActivity != null) {
                    ((MainActivity)mActivity).retryErrorDialog();
                }
            }
        }
    }

    /**
     * Asks the scan job to continue with the stored scan condition attributes. A skip error sends
     * the job back to a stopped countdown instead of aborting it.
     */
    private static class ContinueScanJobTask extends AsyncTask<ScanStateMachine,Void,Boolean> {
        private ScanStateMachine mStateMachine;
        private String mError;

        @Override
        protected Boolean doInBackground(ScanStateMachine... param) {
            boolean result = false;
            mStateMachine = param[0];
            try {
                Log.i(TAG, "scan continue requesting...");
                result = mApplication.getScanJob().continueScanJob(mApplication.getScanConditionAttributeSet());
                Log.i(TAG,"scan continue requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
                if (e instanceof ScanResponseException) {
                    ScanResponseException re = (ScanResponseException) e;
                    if (re.hasSkipError()) {
                        // A skip error is noted on the application so onPostExecute can choose the
                        // countdown path.
                        mApplication.setSkipError(true);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                // On a skip error it restarts the stopped-waiting request, stops the current
                // countdown and posts CHANGE_JOB_STATE_STOPPED_COUNTDOWN. The wait message is
                // shown only if at least one page was scanned, and the skip flag is then cleared.
                if (mApplication.isSkipError() && (mStateMachine != null)) {
                    mStateMachine.execStopedWaitingScanJobTask();
                    MainActivity.mWarningViewManager.stopCountDownTimer();
                    mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN);
                    if (0 < mApplication.getScannedPages()) {
                        mStateMachine.showSecondLineMessageJobStoppedCountddown(new Message("msg_scn_scan_non_sadf_ever_wait", null));
                    }
                    mApplication.setSkipError(false);
                } else {
                    // Any other failure shows the bad request dialog, which also posts
                    // CHANGE_JOB_STATE_ABORTED.
                    mApplication.getStateMachine().startActivityRequest("msg_bad_request");
                }
            } else if (mStateMachine != null && !mStateMachine.mIsUserRequest) {
                // After a successful continue that was not a user request, the stored scan
                // condition attributes are cleared.
                mApplication.clearScanConditionAttributeSet();
            }

            if (mStateMachine != null) {
                // mIsUserRequest is reset after every continue, whatever the result.
                mStateMachine.mIsUserRequest = false;
            }
        }
    }

    /**
     * Sends the cancel request; a false result or an exception shows the bad request dialog, which
     * also posts CHANGE_JOB_STATE_ABORTED.
     */
    private static class CancelScanJobTask extends AsyncTask<Void,Void,Boolean> {
        private String mError;

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean result = false;
            try {
                Log.i(TAG, "scan cancelrequesting...");
                result = mApplication.getScanJob().cancelScanJob();
                Log.i(TAG,"scan cancel requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false) {
                mApplication.getStateMachine().startActivityRequest("msg_bad_request");
            }
        }
    }

    /**
     * Sends the end request with the preview flag from the event parameter. A response that
     * carries a skip error counts as success, so no error dialog follows.
     */
    private static class EndScanJobTask extends AsyncTask<Object, Void, Boolean> {
        private String mError;

        @Override
        protected Boolean doInBackground(Object... param) {
            boolean result = false;
            boolean isPreview = false;
            if (param[0] != null && param[0] instanceof Boolean) {
                isPreview = (Boolean)param[0];
            }
            try {
                Log.i(TAG, "scan end requesting...");
                result = mApplication.getScanJob().endScanJob(isPreview);
                Log.i(TAG, "scan end requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
                if (e instanceof ScanResponseException) {
                    ScanResponseException re = (ScanResponseException) e;
                    if (re.hasSkipError()) {
                        result = true;
                    }

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                mApplication.getStateMachine().startActivityRequest("msg_bad_request");
            }
        }
    }



    /**
     * Builds the scan request from the current scan and destination settings, submits it with the
     * auth user code, and on success registers the job and starts history recording.
     */
    private static class StartScanJobTask extends AsyncTask<ScanStateMachine,Void,Boolean> {
        private String mErrorMsg;
        private String mError;
        private ScanStateMachine mStateMachine;

        @Override
        protected Boolean doInBackground(ScanStateMachine... param) {
            mStateMachine = param[0];
            ScanSettingDataHolder scanSetDataHolder = mApplication.getScanSettingDataHolder();
            DestinationSettingDataHolder destSetDataHolder = mApplication.getDestinationSettingDataHolder();
            ScanRequestAttributeSet requestAttributes = new HashScanRequestAttributeSet();
            // Auto correct is always on and the job mode is always scan-and-send, whatever the
            // user selected.
            requestAttributes.add(AutoCorrectJobSetting.AUTO_CORRECT_ON);
            requestAttributes.add(JobMode.SCAN_AND_SEND);
            requestAttributes.add(scanSetDataHolder.getSelectedColorValue());
            requestAttributes.add(scanSetDataHolder.getSelectedSideValue());
            requestAttributes.add(scanSetDataHolder.getSelectedPreview());
            requestAttributes.add(scanSetDataHolder.getSelectedResolutionValue());
            requestAttributes.add(scanSetDataHolder.getSelectedOriginalOrientationValue());
            requestAttributes.add(scanSetDataHolder.getSelectedOriginalReverseOrientation());
            ScanSettingData sizedata = scanSetDataHolder.getSelectedOriginalSize();
            // Custom width and height are added only for the two custom original sizes, before the
            // size value itself.
            if ( sizedata.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString()) ||
                    sizedata.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString())) {
                requestAttributes.add(scanSetDataHolder.getCustomXValue());
                requestAttributes.add(scanSetDataHolder.getCustomYValue());
            }
            requestAttributes.add(scanSetDataHolder.getSelectedOriginalSizeValue());
            requestAttributes.add(scanSetDataHolder.getSelectedFileSettingValue());
            requestAttributes.add(scanSetDataHolder.getPdfSetting());
            // A JobStoppedTimeoutPeriod built with its default constructor is sent on every
            // request.
            requestAttributes.add(new JobStoppedTimeoutPeriod());
            DestinationSetting destSet = new DestinationSetting();
            // Destination items are copied into a new DestinationSetting, so the request is built
            // separately from the holder's own setting object.
            for(DestinationSettingItem destSetItem : destSetDataHolder.getDestinationSetting().getItems()) {
                destSet.add(destSetItem);
            }
            requestAttributes.add(destSet);
            EmailSetting emailSet = new EmailSetting();
            requestAttributes.add(emailSet);
            logPrintScanRequestAttribute((HashScanRequestAttributeSet) requestAttributes);
            boolean result = false;
            try {
                Log.i(TAG,"scan requesting...");
                AuthSettingDataHolder auth = mApplication.getAuthSettingDataHolder();
                result = mApplication.getScanJob().scan(requestAttributes,auth.getUserCode());
                Log.i(TAG,"scan requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
                if (e instanceof ScanResponseException) {
                    ScanResponseException re = (ScanResponseException)e;
                    // A restriction panel id in the error is stored on the application;
                    // onPostExecute checks it first to start the restriction device check.
                    if (re.getRestrictionPanelId() != null) {
                        mApplication.setRestrictionPanelId(re.getRestrictionPanelId());
                    }
                    if (re.hasSkipError()) {
                        mApplication.setSkipError(true);
                    }
                    // Marks a sender entry id error so onPostExecute can show the mail error
                    // message instead of the generic one.
                    if (re.isSenderEntryIdErr()) {
                    	mErrorMsg = "senderEntryId";
					}
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Log.i(TAG, "mError:" + mError);
                // Failure handling in order: a stored restriction panel id starts the device check
                // and aborts; otherwise a skip error aborts with no dialog; a sender entry id
                // error shows the mail error; anything else shows the bad request dialog. Both
                // dialog paths also post the abort.
                if (mApplication.getRestrictionPanelId() == null) {
                    if (mApplication.isSkipError()) {
                        mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
                    }else if ("senderEntryId".equals(mErrorMsg)) {
                    	mApplication.getStateMachine().startActivityRequest("msg_scn_deli_mail_error");
					}
                    else {
                        mApplication.getStateMachine().startActivityRequest("msg_bad_request");
                    }
                } else {
                    mStateMachine.execCheckScanRestrictDeviceTask();
                    mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_ABORTED);
                }
            } else {
                String jobId = mApplication.getScanJob().getCurrentJobId();
                /* 送信待ちジョブ情報を登録 */
                mApplication.putSendWaitJobInfo(jobId);
                // On success the app counter is sent and JobHistoryThread begins registering
                // history for the new job.
                mApplication.sendAppCounter(0);
                mStateMachine.new JobHistoryThread(mStateMachine).start();
            }

        }
}

    /**
     * Sends a user code for the current scan job; a false result or an exception shows the bad
     * request dialog, which also posts CHANGE_JOB_STATE_ABORTED.
     */
    private static class UserCodeScanJobTask extends AsyncTask<String,Void,Boolean> {
        private String mError;

        @Override
        protected Boolean doInBackground(String... param) {
            boolean result = false;
            try {
                Log.i(TAG, "scan usercode requesting...");
                result = mApplication.getScanJob().setUserCodeScanJob(param[0]);
                Log.i(TAG,"scan usercode requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {

                mApplication.getStateMachine().startActivityRequest("msg_bad_request");
            }
        }
    }

    /**
     * Sends the stopped-waiting request with the stored scan condition attributes. It is started
     * by execStopedWaitingScanJobTask when a continue hits a skip error, and its result triggers
     * no further event.
     */
    private static class StopedWaitingScanJobTask extends AsyncTask<Void,Void,Boolean> {
        private String mError;

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean result = false;
            try {
                Log.i(TAG, "scan stoped waiting job requesting...");
                result = mApplication.getScanJob().stopedWaitingScanJob(mApplication.getScanConditionAttributeSet());
                Log.i(TAG,"scan stoped waiting job requested. result=" + result);
            } catch (ScanException e) {
                e.printStackTrace();
                mError = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
            }
        }
    }

}
