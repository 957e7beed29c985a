package jp.co.velralio.advop.scanner.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.DialogActivity;
import jp.co.velralio.advop.scanner.activity.LaunchActivity;
import jp.co.velralio.advop.scanner.activity.MainActivity;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.ScanEvent;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.SkbManager;
import jp.co.velralio.advop.simpleapp.program.ProgramActivity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * The scanner application. It creates the parts the program is made of and hands them out, follows
 * the current scan job for the state machine, and keeps the state the screens share: the current
 * activity and dialog, message ids, request code, latch and flags.
 */
public class ScanApplication extends SmartSDKApplication {

    private static final String TAG = "KS:AP:ScnApp";

    /** Number of programs kept by the program-info service, one default icon each. */
    private static final int PROGRAM_SAVE_MAX_NUM = 25;
    /** Icon code of this application in program shortcuts. */
    private static final int PROGRAM_ICON_CODE = 1;
    /** Request code of the option menu dialogs. */
    private static final int REQUEST_CODE_MENU_DIALOG = DialogActivity.REQUEST_CODE_OTHER;

    /** Send-job errors; closing one sends the job's confirm action. */
    private static final List<String> SEND_JOB_ERR_MSGS = Arrays.asList(
            "msg_scn_deli_buffer_full_cancel", "msg_scn_deli_host_error", "msg_scn_deli_send_err",
            "msg_scn_deli_cnct_err", "msg_scn_deli_certifi_err", "msg_scn_deli_hdd_full");
    /** Messages a scan job's state notification raises that stop or end the job. */
    private static final List<String> NOTIFY_ERR_JOB_STATE_MSGS = Arrays.asList(
            "msg_scn_secu_deli_err_g03", "msg_scn_secu_deli_err_g04", "msg_scn_secu_smime_cert_outside_term",
            "msg_scn_secu_rcpt_cert_outside_term", "msg_scn_rbusy_o_apl", "msg_scn_deli_page_full_send",
            "msg_scn_deli_mem_full_cancel", "msg_scn_deli_mem_full_req_send", "msg_scn_deli_mail_limit_req_send",
            "msg_scn_deli_mail_limit_req_send_cer", "msg_scn_deli_file_size_full_cancel",
            "msg_scn_deli_mail_size_over", "msg_scn_deli_mail_size_over_cer", "msg_scn_deli_spool_file_full",
            "msg_scn_capture_file_max", "msg_scn_deli_pageno_limit_send", "msg_scn_scan_all_own_job_stop",
            "msg_scn_scan_all_own_job_stop_scan_delete", "msg_scn_scan_all_job_stop", "msg_scn_mem_resource_used");
    /** Abort causes the user confirms in a dialog. */
    private static final List<String> ABORTED_DIALOG_MSGS = Arrays.asList(
            "msg_scn_capture_file_max", "msg_scn_deli_mem_full_cancel", "msg_scn_deli_file_size_full_cancel",
            "msg_scn_deli_mail_size_over", "msg_scn_deli_mail_size_over_cer");
    /** Job-stopped warnings shown on the second line of the main screen instead of a dialog. */
    private static final List<String> SECOND_LINE_MSGS = Arrays.asList(
            "msg_scn_scan_non_sadf_ever_wait", "msg_scn_scan_sadf_ever_wait", "msg_scn_org_size_too_large",
            "msg_scn_scan_frame_size_over_orgback", "msg_scn_scan_frame_size_over_restart",
            "msg_scn_scan_frame_size_over_rotate", "msg_scn_scan_size_unknown", "msg_scn_back_num",
            "msg_scn_size_dpx_org_no_sel");
    /** Countdown messages while waiting for the next original. */
    private static final List<String> COUNTDOWN_MSGS = Arrays.asList(
            "msg_scn_scan_non_sadf_ctdn_wait", "msg_scn_scan_sadf_ctdn_wait");
    /** Dialogs of the authentication restriction. */
    private static final List<String> AUTH_DIALOG_MSGS = Arrays.asList(
            "msg_scn_input_user_code_func", "msg_scn_input_user_code_incorrect", "msg_scn_certification_warn_usercode",
            "msg_scn_set_key_counter_func", "msg_scn_set_key_counter", "msg_scn_set_key_card_func",
            "msg_scn_set_key_card", "msg_scn_put_fee_coin_box_func", "msg_scn_put_fee_coin_box",
            "msg_scn_restrict_device_select");
    /** Dialogs without buttons that show a scanner state and close when the scanner stops reporting it. */
    private static final List<String> CLOSE_MSGS = Arrays.asList(
            "msg_scn_sp_linger_stpl_key_reset", "msg_scn_sp_auto_exit_remove", "msg_scn_sp_exit_remove",
            "msg_scn_sp_auto_paper_end", "msg_scn_sp_paper_end", "msg_scn_sp_auto_paper_empty",
            "msg_scn_sp_paper_empty", "msg_scn_sp_auto_paper_empty_mantray", "msg_scn_sp_paper_empty_mantray",
            "msg_scn_sp_auto_paper_empty_roll", "msg_scn_sp_paper_empty_roll", "msg_scn_col_reg_sam_pend",
            "msg_scn_deli_auto_res_printing", "msg_scn_deli_res_printing", "msg_scn_scan_hdd_error");
    /** Dialogs that a reset does not close: the offline notice and the messages that end the application. */
    private static final List<String> NOT_AUTO_CLOSE_MSGS = Arrays.asList(
            "msg_changeing_machine_settings_then_app_reset", "msg_scn_not_use_application",
            "msg_scn_notify_foreground_app_error", "msg_scn_scan_used",
            "msg_dsm_destination_limit_err", "msg_other_error");

    /**
     * Reasons the auto-reset timer is stopped for; AutoResetTimer keeps one bit per reason, so the
     * timer runs again only when every reason is released.
     */
    public enum ResetStopReason {
        /** A dialog is shown; its expiry goes to the dialog instead of resetting. */
        RESET_STOP_DISP_DIALOG,
        /** Another activity of this application is in front. */
        RESET_STOP_ACTIVITY_CHANGE,
        /** The soft keyboard is open. */
        RESET_STOP_SKB_EXEC,
        /** A job is running. */
        RESET_STOP_APP_BUSY,
        /** The gallery is open to pick a program icon. */
        RESET_STOP_START_GALLERY,
        /** The device reports its reset timer as not counting. */
        RESET_STOP_SDK_EVENT
    }

    private Handler mHandler;
    private AutoResetTimer mAutoResetTimer;
    private ProgramInfoManager mProgramInfoManager;
    private ProgramCacheManager mProgramCacheManager;
    private ScanHistoryInfoManager mScanHistoryInfoManager;
    private DispInfo mDispInfo;
    private SkbManager mSkbManager;
    private JobStopEventReceiver mJobStopEventReceiver;
    private final ContentConfiguration mContentConfiguration = new ContentConfiguration();

    private SystemDataHolder mSystemDataHolder;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private DestinationSettingDataHolder mDestinationSettingDataHolder;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ConfigurationDataHolder mConfigurationDataHolder;
    private ScanStateMachine mStateMachine;
    private ScanJob mScanJob;
    private ScanRequestAttributeSet mScanConditionAttributeSet;
    private ScanServiceAttributeSet mScanServiceAttributeSet;

    private Activity mActivity;
    private Activity mPreviewActivity;
    private Activity mDialog;
    private String mForegroundActivityName;
    private int mActivityReqCode;
    private String mMessageId;
    private String mMessageIdSave;
    private Message mNotForegroundMessage;
    private Message mSendJobErrMsg;
    private CountDownLatch mLatch;
    private int mNotifyForegroundAppResult;
    private boolean mBackDisp;
    private boolean mNotifyLaunchFlag;
    private boolean mIsCountPanelOn;
    private boolean mSettingChange;
    private boolean mSkipError;
    private boolean mIsWhitePaperMsgTimeOut;
    private boolean mIsJobStoppedSecondLineMessage;
    private boolean mAppStatError;
    private int mAppStatMessage;
    private int mOfflineExCount;
    private int mDestinationCount;
    private int mScannedPages;
    private Integer mMemory;
    private List<String> mRestrictionPanelId;
    private String mGenerationNum;
    private String mAllChangeNum;
    private boolean mSdkV212AndOver;
    /**
     * Each single call is synchronized; a check followed by an add or remove is two separate
     * calls.
     */
    private final Set<String> mSendWaitJobInfo = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> mJobDeliMap = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * {@inheritDoc}
     * Creates the parts that live as long as the process, then the ones of a run (see init).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Everything posted here, job events and timer setup, runs on the main thread.
        mHandler = new Handler(getMainLooper());
        mAutoResetTimer = new AutoResetTimer(mHandler);
        mProgramInfoManager = new ProgramInfoManager(this, PROGRAM_SAVE_MAX_NUM, PROGRAM_ICON_CODE,
                LaunchActivity.class);
        mProgramCacheManager = new ProgramCacheManager();
        // A program changed or deleted on the program screen is read again at its next call.
        mProgramInfoManager.addEventListener(new ProgramInfoListener() {
            @Override
            public void onRegist(int state, Bundle extras) {
            }

            @Override
            public void onUpdate(int state, Bundle extras) {
                // Only the cache entry for that state is dropped; the other cached programs stay.
                mProgramCacheManager.delete(state);
            }

            @Override
            public void onDelete(int state) {
                mProgramCacheManager.delete(state);
            }
        });
        mScanHistoryInfoManager = new ScanHistoryInfoManager(this);
        mDispInfo = new DispInfo(this);
        mSkbManager = new SkbManager(getSystemService(Context.INPUT_METHOD_SERVICE));
        mJobStopEventReceiver = new JobStopEventReceiver();
        mJobStopEventReceiver.setJobStopEventListener(new JobStopEventListener() {
            @Override
            public void onJobStopEvent(JobStopEventReceiver.JobStopEvent event) {
                // The job-stop key stops a running job of this application as its stop button does.
                if (event == JobStopEventReceiver.JobStopEvent.JOB_STOP_EVENT
                        && mStateMachine.getAplState() == ScanStateMachine.State.JOB_PROCESSING) {
                    MainActivity.mRunningViewManager.stopJob();
                }
            }
        });
        // Runs after the handler and managers exist. init() can be called again for a new run
        // without creating them again.
        init();
    }

    /**
     * Starts a new run: new data holders and a state machine in its initial state, and no
     * activity, dialog or message left over from the last run.
     */
    public void init() {
        mSystemDataHolder = new SystemDataHolder();
        mScanSettingDataHolder = new ScanSettingDataHolder(this);
        mDestinationSettingDataHolder = new DestinationSettingDataHolder();
        mAuthSettingDataHolder = new AuthSettingDataHolder();
        mConfigurationDataHolder = new ConfigurationDataHolder(this);
        mStateMachine = new ScanStateMachine(this);
        // The address book numbers, SDK version, memory, offline count, application state and
        // scanner attributes are not reset here and keep their values across runs.
        mActivity = null;
        mPreviewActivity = null;
        mDialog = null;
        mActivityReqCode = 0;
        mMessageId = null;
        mMessageIdSave = null;
        mNotForegroundMessage = null;
        mSendJobErrMsg = null;
        mLatch = null;
        mNotifyForegroundAppResult = 0;
        mBackDisp = false;
        // Launches are counted unless something clears this flag.
        mNotifyLaunchFlag = true;
        mIsCountPanelOn = false;
        mSettingChange = false;
        mSkipError = false;
        mIsWhitePaperMsgTimeOut = false;
        // The collections are final, so they are cleared rather than replaced.
        mSendWaitJobInfo.clear();
        mJobDeliMap.clear();
        initJobSetting();
    }

    /**
     * Prepares a new scan job for the next scan, whose events this application follows.
     */
    public void initJobSetting() {
        mScanJob = new ScanJob();
        mScanJob.addScanJobAttributeListener(new JobAttributeListener());
        mScannedPages = 0;
        mRestrictionPanelId = null;
        mIsJobStoppedSecondLineMessage = false;
        // A new set rather than a cleared one: a set taken earlier with
        // getScanConditionAttributeSet() keeps its content.
        clearScanConditionAttributeSet();
    }

    /**
     * Follows the events of the current scan job. Each event is handled on the main thread, in
     * the order it came.
     */
    private class JobAttributeListener implements ScanJobAttributeListener {
        @Override
        public void updateAttributes(final ScanJobAttributeEvent eventObj) {
            // The listener may be called off the main thread. Posting keeps the state machine and
            // these fields on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    procJobAttributes(eventObj.getUpdateAttributes());
                }
            });
        }

        @Override
        public void onChangeSendJobAttributes(GetJobStatusResponseBody data) {
            // The sending is followed by MainActivity's listener on the scan service.
        }
    }

    /**
     * Turns the state of the current job into the state machine's event and shows the job's
     * messages: waiting and warning messages on the second line, the others as dialogs.
     */
    private void procJobAttributes(ScanJobAttributeSet attributes) {
        ScanJobState state = (ScanJobState) attributes.get(ScanJobState.class);
        ScanJobScanningInfo info = (ScanJobScanningInfo) attributes.get(ScanJobScanningInfo.class);
        ScanJobStatusDetails details = (ScanJobStatusDetails) attributes.get(ScanJobStatusDetails.class);
        // The page count is taken before the state check, so an event without a state still
        // updates it.
        if (info != null && info.getScannedCount() != null) {
            mScannedPages = info.getScannedCount();
        }
        // An event without a job state gives the state machine no event.
        if (state == null) {
            return;
        }
        Log.i(TAG, "job state:" + state);
        switch (state) {
            case PENDING:
                mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_PENDING);
                break;
            case PROCESSING:
                mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_PROCESSING);
                break;
            case PROCESSING_STOPPED:
                procJobStopped((ScanJobStateReasons) attributes.get(ScanJobStateReasons.class), info, details);
                break;
            case ABORTED:
                // Each detail in the list opens its own dialog, so two matches give two dialogs.
                // If any matched, the state machine gets CREATE_ABORTED_DIALOG instead of the
                // plain abort, after the dialogs are started.
                ScanEvent event = ScanEvent.CHANGE_JOB_STATE_ABORTED;
                if (details != null) {
                    for (GetJobStatusResponseBody.JobStatusDetail detail : details.getJobStatusDetails()) {
                        if (ABORTED_DIALOG_MSGS.contains(detail.getMessage())) {
                            mStateMachine.startDialogActivity(new Message(detail.getMessage(), detail.getAdditionalInfo()));
                            event = ScanEvent.CREATE_ABORTED_DIALOG;
                        }
                    }
                }
                mStateMachine.procScanEvent(event);
                break;
            case CANCELED:
                mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_CANCELED);
                break;
            case COMPLETED:
                mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_COMPLETED);
                break;
            default:
                break;
        }
    }

    /**
     * A stopped job waits for the next original (countdown), for the preview, or on a warning.
     */
    private void procJobStopped(ScanJobStateReasons reasons, ScanJobScanningInfo info,
            ScanJobStatusDetails details) {
        boolean countdown = false;
        boolean preview = false;
        if (reasons != null) {
            for (ScanJobStateReason reason : reasons) {
                // The reasons are ORed over the whole set, so their order does not matter.
                countdown |= reason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL
                        || reason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE;
                preview |= reason == ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION;
            }
        }
        // The preview counts only when no reason asks to wait for the next original. With both
        // reasons, the countdown wins.
        if (preview && !countdown) {
            mStateMachine.procScanEvent(ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
            return;
        }
        mStateMachine.procScanEvent(countdown ? ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN
                : ScanEvent.CHANGE_JOB_STATE_STOPPED_WARNING);
        // Cleared on every stop and set again only by a second-line warning below. A countdown or
        // a dialog leaves it false.
        mIsJobStoppedSecondLineMessage = false;
        if (details == null) {
            return;
        }
        for (GetJobStatusResponseBody.JobStatusDetail detail : details.getJobStatusDetails()) {
            String msgId = detail.getMessage();
            // Without scanning info, a countdown message falls to the next branch and shows its
            // additional info instead of the remaining time. For example, a remaining time of 30
            // is passed as the string "30".
            if (COUNTDOWN_MSGS.contains(msgId) && info != null) {
                mStateMachine.showSecondLineMessage(new Message(msgId, "remaining_time_of_waiting_next_original",
                        String.valueOf(info.getRemainingTimeOfWaitingNextOriginal())));
            } else if (countdown) {
                mStateMachine.showSecondLineMessage(new Message(msgId, detail.getAdditionalInfo()));
            } else if (SECOND_LINE_MSGS.contains(msgId)) {
                mStateMachine.showSecondLineMessage(new Message(msgId, detail.getAdditionalInfo()));
                mIsJobStoppedSecondLineMessage = true;
            } else {
                mStateMachine.startDialogActivity(new Message(msgId, detail.getAdditionalInfo()));
            }
        }
    }

    /**
     * Tells the device that this application is in front again and waits for its answer, as the
     * start-up does. On result 0 the display info is switched on, the message held while the
     * application was not in front is shown and the wait for the front ends (a held start or
     * program call goes on); a failed notice shows its error dialog.
     */
    public class NotifyForegroundAppWaitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // At most 100 tries. With -5 every try sleeps 100 ms, so the retries alone add up to
            // about 100 × 100 ms = 10 s. If cancelling or going to the background ends the loop
            // before a try, the result keeps its previous value.
            for (int i = 0; i < 100 && !isCancelled() && !mBackDisp; i++) {
                // The latch is created before the notice is sent, so a result event that comes
                // before await() still counts it down and is not lost.
                createLatch(1);
                // Kept in a local because initLatch() or a later createLatch() replaces mLatch;
                // the wait must stay on the latch made for this try.
                CountDownLatch latch = mLatch;
                // With no connection, or a power mode of 4 or more, no notice is sent. Result 999
                // makes onPostExecute show no dialog.
                if (!mSystemDataHolder.getConnectState() || 4 <= mSystemDataHolder.getPowerMode()) {
                    mNotifyForegroundAppResult = 999;
                    break;
                }
                int ret = getScanService().notifyForegroundApp();
                // -99 becomes -2, which onPostExecute shows as "msg_other_error".
                if (ret == -99) {
                    mNotifyForegroundAppResult = -2;
                    break;
                } else if (ret == -5) {
                    mNotifyForegroundAppResult = -1;
                    SystemClock.sleep(100);
                    continue;
                } else if (ret != 0) {
                    mNotifyForegroundAppResult = -1;
                    break;
                }
                // The result event counts the latch down; going to the background does so too.
                try {
                    // The wait has no timeout and ends only when the latch is counted down.
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait counts as -1, which the check below treats as a try to
                    // repeat.
                    mNotifyForegroundAppResult = -1;
                }
                initLatch();
                // Results -1, 1 and 2 send the notice again after 100 ms. Any other answer, 0
                // among them, ends the loop.
                if (mNotifyForegroundAppResult != -1 && mNotifyForegroundAppResult != 1
                        && mNotifyForegroundAppResult != 2) {
                    break;
                }
                SystemClock.sleep(100);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The state machine's activity must be a MainActivity or null. With null, the held
            // message stays held and no dialog is shown.
            MainActivity act = (MainActivity) ScanStateMachine.getActivity();
            Log.i(TAG, "notifyForegroundApp result:" + mNotifyForegroundAppResult);
            if (mNotifyForegroundAppResult == 0) {
                mDispInfo.request(true);
                Message msg = mNotForegroundMessage;
                if (msg != null && act != null) {
                    // The held message is cleared only once it is shown, so it survives a run
                    // without a screen.
                    mNotForegroundMessage = null;
                    act.startDialogActivity(msg, msg.getReqCode());
                }
                mStateMachine.endScanRequestWaitTask(false);
            } else if (mNotifyForegroundAppResult != 999 && act != null && mSystemDataHolder.getConnectState()) {
                act.startDialogActivity(new Message(mNotifyForegroundAppResult == -2 ? "msg_other_error"
                        : "msg_scn_notify_foreground_app_error", null), 0);
            }
        }
    }

    /**
     * Locale and layout of the configuration an activity was created with.
     */
    public static class ContentConfiguration {
        private Configuration mConfiguration;

        /**
         * Returns true when the locale or the layout differs from the saved configuration, so an
         * open screen must be built again.
         */
        public boolean isLocaleLayoutChange(Configuration newConfig) {
            // Nothing saved yet gives false, so nothing is rebuilt. Only the locale, layout
            // direction and screen layout bits count; other changes are ignored.
            return mConfiguration != null && (mConfiguration.diff(newConfig) & (ActivityInfo.CONFIG_LOCALE
                    | ActivityInfo.CONFIG_LAYOUT_DIRECTION | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0;
        }
    }

    /**
     * Saves the current configuration for getContentConfiguration().
     */
    public void setCurrentConfiguration() {
        // A copy, so later changes to the resources' configuration do not alter the saved one.
        mContentConfiguration.mConfiguration = new Configuration(getResources().getConfiguration());
    }

    /**
     * Returns the configuration saved by setCurrentConfiguration().
     */
    public ContentConfiguration getContentConfiguration() {
        return mContentConfiguration;
    }

    /**
     * Handles an option menu item chosen on any screen; the screen itself is already closing.
     * Returns false for an unknown item.
     */
    public boolean optionsItemSelected(int itemId) {
        MainActivity act = (MainActivity) ScanStateMachine.getActivity();
        if (act == null) {
            return false;
        }
        // An item whose role check fails still returns true but opens no dialog.
        if (itemId == R.id.menu_default) {
            if (AccessRoles.canSetDefault(mAuthSettingDataHolder, mConfigurationDataHolder)) {
                act.startDialogActivity(new Message("msg_default_set_current_setting", null), REQUEST_CODE_MENU_DIALOG);
            }
        } else if (itemId == R.id.menu_factory) {
            if (AccessRoles.canSetFactory(mAuthSettingDataHolder, mConfigurationDataHolder)) {
                act.startDialogActivity(new Message("msg_default_set_factory_setting", null), REQUEST_CODE_MENU_DIALOG);
            }
        } else if (itemId == R.id.menu_regist || itemId == R.id.menu_manage) {
            if (!AccessRoles.canProgramEdit(mAuthSettingDataHolder, mConfigurationDataHolder)) {
                act.startDialogActivity(new Message("msg_program_no_access_auth_edit_or_regist", null), 0);
            } else if (itemId == R.id.menu_manage) {
                callProgramOperation("edit");
            } else if (0 < mDestinationSettingDataHolder.getDestinationSetting().size() && !isProgramDestinations()) {
                // The dialog's register button calls callProgramOperation("regist").
                act.startDialogActivity(new Message("msg_program_cannt_add_destinations_to", null),
                        REQUEST_CODE_MENU_DIALOG);
            } else {
                callProgramOperation("regist");
            }
        } else if (itemId == R.id.menu_call) {
            callProgramOperation("call");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens the program screen: "regist" stores the current settings (and the destinations, when
     * the configuration lets programs hold them), "call" and "edit" list the stored programs.
     */
    public void callProgramOperation(String operationType) {
        Activity act = ScanStateMachine.getActivity();
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, ProgramActivity.class);
        intent.putExtra("OPERATION_TYPE", operationType);
        // Only "regist" carries settings; "call" and "edit" send just the operation type.
        if ("regist".equals(operationType)) {
            intent.putExtra("DATA", mScanSettingDataHolder.createRegistScanSettingData());
            if (isProgramDestinations()) {
                intent.putExtra("ADDRESS", mDestinationSettingDataHolder.createRegistDestinationSettingData(true));
            }
            intent.putExtra("IS_REGIST_HOMEICON",
                    AccessRoles.canProgramRegistHome(mAuthSettingDataHolder, mConfigurationDataHolder));
        }
        act.startActivity(intent);
    }

    /**
     * Fully qualified because android.content.res.Configuration is imported under the same simple
     * name.
     */
    private boolean isProgramDestinations() {
        jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration config = mConfigurationDataHolder
                .getScanConfig();
        // With no scan configuration, programs do not keep destinations.
        return config != null && "include_destinations".equals(config.getProgramSettingForDestinations());
    }

    /**
     * Returns true when the address book has not changed since the programs stored their
     * destinations. The first check records the current change number; without a known current
     * number nothing counts as changed.
     */
    public boolean checkAllChangeNum() {
        boolean ret = true;
        // Without a known change number, the store is not touched and the answer is true.
        if (mAllChangeNum == null) {
            return ret;
        }
        try {
            mProgramInfoManager.open();
            Bundle stored = mProgramInfoManager.getAllChangenum();
            String storedNum = stored == null ? null : stored.getString(ProgramInfoManager.KEY_ALL_CHANGENUM);
            // No stored number yet: the current one is recorded and the check passes.
            if (storedNum == null) {
                mProgramInfoManager.registAllChangenum(mAllChangeNum);
            } else {
                ret = storedNum.equals(mAllChangeNum);
            }
        } catch (ProgramInfoException e) {
            // A failing store is logged. The answer is then whatever was decided before the
            // failure, true if nothing was.
            Log.w(TAG, "checkAllChangeNum", e);
        } finally {
            // close() runs even when open() threw.
            mProgramInfoManager.close();
        }
        return ret;
    }

    /**
     * The address book has changed, so the destinations stored in programs may name other
     * entries now: they are dropped from every program, and the current change number is recorded.
     */
    public void actAllInfoAddress() {
        try {
            mProgramInfoManager.open();
            // Program numbers 1 to PROGRAM_SAVE_MAX_NUM are read. An entry without a name holds no
            // program and is skipped.
            for (Bundle program : mProgramInfoManager.getParamsArray(1, PROGRAM_SAVE_MAX_NUM)) {
                if (program.containsKey(ProgramInfoManager.KEY_INFO_NAME)) {
                    Bundle values = new Bundle();
                    // A null address clears the destinations stored in the program.
                    values.putString(ProgramInfoManager.KEY_INFO_ADDRESS, null);
                    mProgramInfoManager.update(program.getInt(ProgramInfoManager.KEY_INFO_ID), values);
                }
            }
            // The new number is recorded only after every program is updated. A failure part way
            // through leaves the old number, so checkAllChangeNum stays false and the clearing
            // runs again.
            mProgramInfoManager.updateAllChangenum(mAllChangeNum);
            // Cached programs could still hold the dropped addresses, so the whole cache goes.
            mProgramCacheManager.clear();
        } catch (ProgramInfoException e) {
            Log.w(TAG, "actAllInfoAddress", e);
        } finally {
            mProgramInfoManager.close();
        }
    }

    /**
     * Sets the auto-reset time from the scan configuration and starts the timer, for screens
     * opened without the main screen (the home shortcut picker). The configuration is read on a
     * worker thread.
     */
    public void requestSetupAutoResetTimer() {
        // The configuration request is made off the main thread. The timer itself is touched only
        // on the main thread, through the post below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The configured value is multiplied by 1000, e.g. 60 becomes 60000.
                    mSystemDataHolder.setScanAutoResetTime(getScanService().getScanConfig().getAutoResetTimer() * 1000);
                } catch (InvalidResponseException e) {
                    Log.w(TAG, "requestSetupAutoResetTimer", e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAutoResetTimer.setIntervalTime(mSystemDataHolder.getScanAutoResetTime());
                        mAutoResetTimer.startTimer();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a send-job error once the closing dialog is gone.
     */
    public void waitShowDialog(final Message msg) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks again every 100 ms while the recorded dialog is finishing but not yet
                // destroyed. With no dialog, or one already destroyed, the message is shown at
                // once.
                if (mDialog != null && mDialog.isFinishing() && !mDialog.isDestroyed()) {
                    mHandler.postDelayed(this, 100);
                    return;
                }
                MainActivity act = (MainActivity) ScanStateMachine.getActivity();
                // With no main screen the message is dropped.
                if (act != null) {
                    // The closing dialog may still be recorded with this message.
                    if (msg.getMessageId().equals(mMessageId)) {
                        mMessageId = null;
                    }
                    act.startDialogActivity(msg, msg.getReqCode());
                }
            }
        }, 100);
    }

    /**
     * Switches the application state shown by the device back to normal.
     */
    public void actAppStateNormal() {
        // Clears the recorded message and error flag too, so isAppStatError() is false afterwards.
        setAppStat(LaunchActivity.class.getName(), STAT_NORMAL, "");
        mAppStatMessage = 0;
        mAppStatError = false;
    }

    /**
     * Records the SDK version the device reports, e.g. "2.12".
     */
    public void setupSdkVersion(String version) {
        // Cleared first, so a null or unreadable version leaves it false.
        mSdkV212AndOver = false;
        if (version != null) {
            // The parts are compared as numbers, not as text: "2.12.1" gives 2 and 12, so true;
            // "2.9" gives minor 9, so false; "3" is true; "2" has minor 0, so false.
            String[] parts = version.trim().split("\\.");
            try {
                int major = Integer.parseInt(parts[0]);
                int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                mSdkV212AndOver = 2 < major || (2 == major && 12 <= minor);
            } catch (NumberFormatException e) {
                Log.w(TAG, "SDK version:" + version);
            }
        }
    }

    /**
     * Returns true when the device's SDK is 2.12 or later.
     */
    public boolean isSdkV212AndOver() {
        return mSdkV212AndOver;
    }

    /**
     * Returns true for the messages raised by a scan job's state notification that stop or end
     * the job.
     */
    public static boolean isNotifyErrJobStateMsg(String messageId) {
        return NOTIFY_ERR_JOB_STATE_MSGS.contains(messageId);
    }

    /**
     * Returns true for the errors a send job reports.
     */
    public static boolean isSendJobStateErrorMsg(String messageId) {
        // isSendJobStateErrorMsg, isSendJobAction and isDispSendJobErrMsg all read this same list,
        // so changing it changes all three.
        return SEND_JOB_ERR_MSGS.contains(messageId);
    }

    /**
     * Returns true for the messages whose closing sends the job's confirm action.
     */
    public static boolean isSendJobAction(String messageId) {
        return SEND_JOB_ERR_MSGS.contains(messageId);
    }

    /**
     * Returns true for send-job errors; while a job runs they are kept and shown later.
     */
    public boolean isDispSendJobErrMsg(String messageId) {
        return SEND_JOB_ERR_MSGS.contains(messageId);
    }

    /**
     * Returns true for the dialogs of the authentication restriction.
     */
    public boolean isShowAuthDialog(String messageId) {
        return AUTH_DIALOG_MSGS.contains(messageId);
    }

    /**
     * Returns true when the dialog shown is a scanner-state dialog that closes with the state.
     */
    public boolean checkCloseMessageId() {
        // Null, when no dialog is recorded, gives false.
        return CLOSE_MSGS.contains(mMessageId);
    }

    /**
     * Returns true when the message held while not in front is a scanner-state dialog.
     */
    public boolean checkCloseNotForegroundMessageId() {
        return mNotForegroundMessage != null && CLOSE_MSGS.contains(mNotForegroundMessage.getMessageId());
    }

    /**
     * Returns true when the dialog shown is one a reset does not close.
     */
    public boolean checkNotAutoCloseMessageId() {
        return NOT_AUTO_CLOSE_MSGS.contains(mMessageId);
    }

    /**
     * Creates the latch that the foreground result notice counts down.
     */
    public void createLatch(int count) {
        // Replaces any earlier latch. A thread waiting on the old latch is not released by
        // counting down the new one.
        mLatch = new CountDownLatch(count);
    }

    /**
     * Returns the latch, or null when none is waited on.
     */
    public CountDownLatch getLatch() {
        return mLatch;
    }

    /**
     * Drops the latch after a wait.
     */
    public void initLatch() {
        mLatch = null;
    }

    /**
     * Adds a setting changed while a job is stopped; it goes with the continue request.
     */
    public void addScanConditionAttributeSet(ScanRequestAttribute attribute) {
        // Never null once initJobSetting() has run.
        mScanConditionAttributeSet.add(attribute);
    }

    /**
     * Returns the settings changed while the job is stopped.
     */
    public ScanRequestAttributeSet getScanConditionAttributeSet() {
        return mScanConditionAttributeSet;
    }

    /**
     * Forgets the settings changed while the job was stopped.
     */
    public void clearScanConditionAttributeSet() {
        mScanConditionAttributeSet = new HashScanRequestAttributeSet();
    }

    /**
     * Registers a job whose sending is awaited.
     */
    public void putSendWaitJobInfo(String jobId) {
        mSendWaitJobInfo.add(jobId);
    }

    /**
     * Returns true when the job's sending is awaited.
     */
    public boolean isSendWaitJobInfo(String jobId) {
        return mSendWaitJobInfo.contains(jobId);
    }

    /**
     * Stops awaiting the job's sending.
     */
    public void removeSendWaitJobInfo(String jobId) {
        mSendWaitJobInfo.remove(jobId);
    }

    /**
     * Records the number of destinations that failed for a send job.
     */
    public void putJobDeliMap(String jobId, Integer errDestCount) {
        mJobDeliMap.put(jobId, errDestCount);
    }

    /**
     * Returns the number of failed destinations recorded for a send job, or null.
     */
    public Integer getJobErrDestCnt(String jobId) {
        return mJobDeliMap.get(jobId);
    }

    /**
     * Forgets a finished send job's failed destinations.
     */
    public void removeJobDeliMap(String jobId) {
        mJobDeliMap.remove(jobId);
    }

    /**
     * Forgets every send job's failed destinations.
     */
    public void clearJobErrorDeliMap() {
        mJobDeliMap.clear();
    }

    /** Returns the main-thread handler. */
    public Handler getHandler() {
        return mHandler;
    }

    /** Returns the scan service. */
    public ScanService getScanService() {
        // Fetched on each call, not kept.
        return ScanService.getService();
    }

    /** Returns the current scan job. */
    public ScanJob getScanJob() {
        return mScanJob;
    }

    /** Returns the state machine. */
    public ScanStateMachine getStateMachine() {
        return mStateMachine;
    }

    /** Returns the auto-reset timer. */
    public AutoResetTimer getAutoResetTimer() {
        return mAutoResetTimer;
    }

    /** Returns the system data. */
    public SystemDataHolder getSystemDataHolder() {
        return mSystemDataHolder;
    }

    /** Returns the scan settings. */
    public ScanSettingDataHolder getScanSettingDataHolder() {
        return mScanSettingDataHolder;
    }

    /** Returns the destination settings. */
    public DestinationSettingDataHolder getDestinationSettingDataHolder() {
        return mDestinationSettingDataHolder;
    }

    /** Returns the authentication settings. */
    public AuthSettingDataHolder getAuthSettingDataHolder() {
        return mAuthSettingDataHolder;
    }

    /** Returns the scanner configuration. */
    public ConfigurationDataHolder getConfigurationDataHolder() {
        return mConfigurationDataHolder;
    }

    /** {@inheritDoc} */
    @Override
    public ProgramInfoManager getProgramInfoManager() {
        return mProgramInfoManager;
    }

    /** Returns the cache of called programs. */
    public ProgramCacheManager getProgramCacheManager() {
        return mProgramCacheManager;
    }

    /** Returns the job history manager. */
    public ScanHistoryInfoManager getScanHistoryInfoManager() {
        return mScanHistoryInfoManager;
    }

    /** Returns the display info requester. */
    public DispInfo getDispInfo() {
        return mDispInfo;
    }

    /** Returns the soft keyboard manager. */
    public SkbManager getSkbManager() {
        return mSkbManager;
    }

    /** Returns the scanner attributes last reported. */
    public ScanServiceAttributeSet getScanServiceAttributeSet() {
        return mScanServiceAttributeSet;
    }

    /** Keeps the scanner attributes last reported. */
    public void setScanServiceAttributeSet(ScanServiceAttributeSet attributes) {
        mScanServiceAttributeSet = attributes;
    }

    /** Returns the settings or destination screen in front, or null. */
    public Activity getActivity() {
        return mActivity;
    }

    /** Records the settings, destination or program screen in front. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** Returns the preview screen, or null. */
    public Activity getPreviewActivity() {
        return mPreviewActivity;
    }

    /** Records the preview screen. */
    public void setPreviewActivity(Activity activity) {
        mPreviewActivity = activity;
    }

    /** Returns the dialog shown, or null. */
    public Activity getDialog() {
        return mDialog;
    }

    /** Records the dialog shown. */
    public void setDialog(Activity dialog) {
        mDialog = dialog;
    }

    /** Records the class name of the activity in front. */
    public void setForegroundActivityName(String name) {
        mForegroundActivityName = name;
    }

    /** Returns the request code of the activity started last, 0 for none. */
    public int getActivityReqCode() {
        return mActivityReqCode;
    }

    /** Records the request code of the activity started. */
    public void setActivityReqCode(int reqCode) {
        mActivityReqCode = reqCode;
    }

    /** Returns the message id of the dialog shown, or null. */
    public String getMessageId() {
        return mMessageId;
    }

    /** Records the message id of the dialog shown. */
    public void setMeesageId(String messageId) {
        mMessageId = messageId;
    }

    /** Returns the message id saved when the dialog was destroyed. */
    public String getMessageIdSave() {
        return mMessageIdSave;
    }

    /** Saves the message id of a destroyed dialog. */
    public void setMeesageIdSave(String messageId) {
        mMessageIdSave = messageId;
    }

    /** Returns the message held while the application is not in front. */
    public Message getNotForegroundMessage() {
        return mNotForegroundMessage;
    }

    /** Holds a message while the application is not in front. */
    public void setNotForegroundMessage(Message message) {
        mNotForegroundMessage = message;
    }

    /** Returns the send-job error kept while a job runs. */
    public Message getSendJobErrMsg() {
        return mSendJobErrMsg;
    }

    /** Keeps a send-job error until the job ends. */
    public void setSendJobErrMsg(Message message) {
        mSendJobErrMsg = message;
    }

    /** Returns the device's answer to the foreground notice (0 in front, 999 in the background). */
    public int getNotifyForegroundAppResult() {
        return mNotifyForegroundAppResult;
    }

    /** Records the answer to the foreground notice. */
    public void setNotifyForegroundAppResult(int result) {
        mNotifyForegroundAppResult = result;
    }

    /** Returns true while the application is in the background. */
    public boolean isBackDisp() {
        return mBackDisp;
    }

    /** Records whether the application is in the background. */
    public void setBackDisp(boolean backDisp) {
        mBackDisp = backDisp;
    }

    /** Returns false when the launch came from the state display and is not counted. */
    public boolean getNotifyLaunchFlag() {
        return mNotifyLaunchFlag;
    }

    /** Records whether the launch is counted. */
    public void setNotifyLaunchFlag(boolean flag) {
        mNotifyLaunchFlag = flag;
    }

    /** Returns true when a launch is to be notified when the panel comes on. */
    public boolean isCountPanelOn() {
        return mIsCountPanelOn;
    }

    /** Records whether a launch is to be notified when the panel comes on. */
    public void setIsCountPanelOn(boolean on) {
        mIsCountPanelOn = on;
    }

    /** Returns true when another screen changed the settings. */
    public boolean getSettingChange() {
        return mSettingChange;
    }

    /** Records that another screen changed the settings. */
    public void setSettingChange(boolean change) {
        mSettingChange = change;
    }

    /** Returns true when the device skipped the last job request. */
    public boolean isSkipError() {
        return mSkipError;
    }

    /** Records whether the device skipped the last job request. */
    public void setSkipError(boolean skipError) {
        mSkipError = skipError;
    }

    /** Returns true when the white-paper message timed out while the job ran. */
    public boolean getIsWhitePaperMsgTimeOut() {
        return mIsWhitePaperMsgTimeOut;
    }

    /** Records that the white-paper message timed out. */
    public void setIsWhitePaperMsgTimeOut(boolean timeOut) {
        mIsWhitePaperMsgTimeOut = timeOut;
    }

    /** Returns true when the stopped job's warning is shown on the second line. */
    public boolean isJobStoppedSecondLineMessage() {
        return mIsJobStoppedSecondLineMessage;
    }

    /** Returns true while the application state shown by the device is an error. */
    public boolean isAppStatError() {
        return mAppStatError;
    }

    /** Records whether the application state shown by the device is an error. */
    public void setAppStatError(boolean error) {
        mAppStatError = error;
    }

    /** Returns the string id of the error state shown by the device, 0 for none. */
    public int getAppStatMessage() {
        return mAppStatMessage;
    }

    /** Records the string id of the error state shown by the device. */
    public void setAppStatMessage(int messageId) {
        mAppStatMessage = messageId;
    }

    /** Returns the offline count of the last offline event. */
    public int getOfflineExCount() {
        return mOfflineExCount;
    }

    /** Records the offline count of an offline event. */
    public void setOfflineExCount(int count) {
        mOfflineExCount = count;
    }

    /** Returns the number of destinations set. */
    public int getDestinationCount() {
        return mDestinationCount;
    }

    /** Records the number of destinations set. */
    public void setDestinationCount(int count) {
        mDestinationCount = count;
    }

    /** Returns the number of pages the current job has scanned. */
    public int getScannedPages() {
        return mScannedPages;
    }

    /** Returns the scanner's remaining memory in percent. */
    public Integer getMemory() {
        return mMemory;
    }

    /** Records the scanner's remaining memory in percent. */
    public void setMemory(Integer memory) {
        mMemory = memory;
    }

    /** Returns the restriction panels the device named when it refused the job, or null. */
    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    /** Records the restriction panels the device named when it refused the job. */
    public void setRestrictionPanelId(List<String> panelIds) {
        mRestrictionPanelId = panelIds;
    }

    /** Returns the address book's generation number. */
    public String getGenerationNum() {
        return mGenerationNum;
    }

    /** Records the address book's generation number. */
    public void setGenerationNum(String generationNum) {
        mGenerationNum = generationNum;
    }

    /** Records the address book's change number. */
    public void setAllChangeNum(String allChangeNum) {
        mAllChangeNum = allChangeNum;
    }
}
