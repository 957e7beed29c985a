/*
 * Keeps the scanner's main screen consistent across activity recreation, recalls stored programs
 * or job history into the current settings, and keeps warning messages, dialogs and the app error
 * status in step with the scan state machine. On save, scan settings, destinations and the
 * auto-reset timeout go into the bundle. On restore, a background task waits for scan service
 * initialisation and for an idle, auth-checked state, then asks the device for its job list. It
 * then either reapplies the saved settings or rebuilds the state of a still-active job. View
 * updates are posted through a Handler or made in onPostExecute, because Android views may only be
 * touched on the main thread.
 */
package jp.co.velralio.advop.scanner.activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.fragment.TotalAddressListFragment;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobInfo;

public class MainActivity extends FragmentActivity {
    /**
     * Created while the activity is constructed on the main thread, so its runnables run there;
     * background code posts its view updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so every instance shares this please-wait overlay; it is closed before confirmation
     * dialogs open and after history data has been applied.
     */
    public static PleaseWaitViewManager mPleaseWaitViewManager;
    private ScanStateMachine mStateMachine;
    private ScanApplication mApplication;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private DestinationSettingDataHolder mDestSettingDataHolder;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ScanServiceInitTask mScanServiceInitTask;
    private RestoreStateTask mRestoreStateTask;
    /**
     * Holds the bundle from onRestoreInstanceState until RestoreStateTask reads it; being static
     * it outlives the activity instance, and onPostExecute sets it back to null when the task
     * ends.
     */
    private static Bundle mSaveState = null;
    /**
     * Static warning view shared by all instances; background code changes it only through
     * runnables posted to mHandler.
     */
    public static WarningViewManager mWarningViewManager;
    /**
     * Read by actAppStateError, where true lets the error status be set in any non-initial state.
     */
    private boolean mIsDispAlertDialog = false;
    /**
     * Gate for requestCallProgram: the call-up runs only while this is true, and the method clears
     * it, so one request triggers at most one run.
     */
    private boolean mRequestCallProgram = false;

    /**
     * Background task started from onRestoreInstanceState that rebuilds state after the activity
     * is recreated. It ends by sending the state machine either the event that matches a
     * still-active job or REBOOT_COMPLETED, and onPostExecute then pushes the restored settings to
     * the views.
     */
    private class RestoreStateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("KS:AC:Main", "RestoreStateTask doInBackground");
            // Polls until the scan service init task reports FINISHED; if that task reference is
            // null or this task is cancelled, the method logs and returns without restoring
            // anything.
            while (!isCancelled() && null != mScanServiceInitTask) {
                if (mScanServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Waits in 100 ms steps until the state machine is IDLE and the auth
                    // restriction check flag is set, so the restore starts only after
                    // initialisation has settled.
                    while (!isCancelled()) {
                        if (mStateMachine.getAplState() == ScanStateMachine.State.IDLE
                                && mAuthSettingDataHolder.isAuthRestrictChecked) {
                            // Tells the state machine a restore is under way before the job list
                            // is fetched.
                            mStateMachine
                                    .procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_RESTORE);
                            GetJobListResponseBody getJobListResponseBody = null;
                            // Fetches the job list, up to 100 tries. A retryable error sleeps 100
                            // ms and tries again. A non-retryable 404 resets the counter, and any
                            // other non-retryable error leaves with a null body. A successful call
                            // breaks out at once.
                            for (int i = 0; i < 100; i++) {
                                if (isCancelled()) {
                                    return null;
                                }

                                try {
                                    getJobListResponseBody = FunctionMessageDispatcher
                                            .getInstance().getJobList();
                                } catch (InvalidResponseException ex) {
                                    if (ex.isNotRetryStatus()) {
                                        if (404 == ex.getStatusCode()) {
                                            // The loop increments this 0 to 1, so every 404
                                            // restarts the count and retries immediately; 404
                                            // responses therefore repeat without limit until the
                                            // task is cancelled.
                                            i = 0;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    continue;
                                }
                                break;
                            }
                            // The first job that is PENDING, PROCESSING or PROCESSING_STOPPED is
                            // taken as the job still being scanned, and later jobs are ignored. If
                            // no fetch succeeded, the body is null and this stays null.
                            String scanningJobId = null;
                            if (null != getJobListResponseBody) {
                                for (JobInfo job : getJobListResponseBody) {
                                    String jobStatus = job.getJobStatus();
                                    if (ScanJobState.PENDING.toString().equals(jobStatus)
                                            || ScanJobState.PROCESSING.toString().equals(jobStatus)
                                            || ScanJobState.PROCESSING_STOPPED.toString().equals(jobStatus)) {
                                        scanningJobId = job.getJobId();
                                        break;
                                    }
                                }
                            }

                            // Saved settings are reapplied when the saved timer value is still
                            // ahead of current uptime, treated as a deadline, or when an active
                            // job exists. Example: a saved Timer of 50000 with uptime 42000
                            // restores them, while uptime 60000 with no active job skips them and
                            // keeps the current settings.
                            if (SystemClock.uptimeMillis() < mSaveState.getLong("Timer")
                                    || (null != scanningJobId)) {
                                String savedScanSetting = mSaveState.getString("ScanSetting");
                                // Each saved JSON string is decoded only when its key is present;
                                // a missing key leaves that holder unchanged.
                                if (null != savedScanSetting) {
                                    Map<String, Object> stringObjectMap = GenericJsonDecoder.decodeToMap(savedScanSetting);
                                    mScanSettingDataHolder
                                            .loadScanSettingData(stringObjectMap,
                                                    mApplication.getConfigurationDataHolder()
                                                            .getScanConfig());
                                }

                                String savedDestinationSetting = mSaveState.getString("AddressSetting");
                                if (null != savedDestinationSetting) {
                                    List<Map<String, Object>> listMap = GenericJsonDecoder.decodeToList(savedDestinationSetting);
                                    mDestSettingDataHolder
                                            .loadDestinationSettingData(listMap);
                                }
                            }

                            // Binds the application's scan job to the device job found above and
                            // maps the job's reported state to a state machine event; the method
                            // then returns without sending REBOOT_COMPLETED.
                            if (null != scanningJobId) {
                                mApplication.initJobSetting();
                                ScanJob scanJob = mApplication.getScanJob();
                                scanJob.setCurrentJobId(scanningJobId);
                                scanJob.setScanJob(scanningJobId);
                                ScanJobAttributeSet jobAttributes = scanJob
                                        .getJobAttributes();
                                final ScanJobState jobState = (ScanJobState) jobAttributes.get(ScanJobState.class);
                                ScanJobStateReasons reasons = (ScanJobStateReasons) jobAttributes
                                        .get(ScanJobStateReasons.class);
                                final ScanJobScanningInfo info = (ScanJobScanningInfo) jobAttributes
                                        .get(ScanJobScanningInfo.class);
                                final ScanJobStatusDetails scanJobStatusDetails = (ScanJobStatusDetails) jobAttributes.get(ScanJobStatusDetails.class);
                                // Scan event delivery is stopped while the state is rebuilt and
                                // restarted just before returning, so live events do not
                                // interleave with the events sent here.
                                FunctionMessageDispatcher.getInstance().stopScanEventThread();
                                // Every restored job except a cancelled one is registered as
                                // waiting to send.
                                if (ScanJobState.CANCELED != jobState) {
                                    mApplication.putSendWaitJobInfo(scanningJobId);
                                }
                                switch (jobState) {
                                    case PROCESSING:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_PROCESSING);
                                        break;
                                    case PENDING:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_PENDING);
                                        break;
                                    case PROCESSING_STOPPED:
                                        // Each state reason is handled in turn, so a job with
                                        // several reasons can send several events. Countdown
                                        // reasons show the remaining wait time for the two
                                        // countdown message ids and the plain message otherwise.
                                        // The preview reason only changes state. Any other reason
                                        // enters the warning state.
                                        for (ScanJobStateReason stateReason : reasons) {
                                            if (stateReason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL
                                                    || stateReason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE) {
                                                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN);
                                                if (null != scanJobStatusDetails) {
                                                    for (final GetJobStatusResponseBody.JobStatusDetail jobStatusDetail : scanJobStatusDetails.getJobStatusDetails()) {
                                                        final String msgId = jobStatusDetail.getMessage();
                                                        if ("msg_scn_scan_non_sadf_ctdn_wait".equals(msgId)
                                                                || "msg_scn_scan_sadf_ctdn_wait".equals(msgId)) {
                                                            // Posted because this code runs on the background
                                                            // thread; the remaining time is read from the
                                                            // scanning info only when the runnable runs on the
                                                            // main thread.
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mWarningViewManager.setMessage(
                                                                            new Message(msgId, "remaining_time_of_waiting_next_original",
                                                                                    String.valueOf(info.getRemainingTimeOfWaitingNextOriginal()))
                                                                    );
                                                                }
                                                            });
                                                        } else {
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mWarningViewManager.setMessage(new Message(msgId, jobStatusDetail.getAdditionalInfo()));
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } else if (stateReason == ScanJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION) {
                                                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
                                            } else {
                                                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_WARNING);
                                                if (null != scanJobStatusDetails) {
                                                    for (final GetJobStatusResponseBody.JobStatusDetail jobStatusDetail : scanJobStatusDetails.getJobStatusDetails()) {
                                                        final String msgId = jobStatusDetail.getMessage();
                                                        // Message ids outside this list open a dialog; ids
                                                        // in the list are waiting or size notices shown in
                                                        // the warning view instead, and closeMessage also
                                                        // leaves them on screen.
                                                        if (!("msg_scn_scan_non_sadf_ever_wait".equals(msgId)
                                                                || "msg_scn_scan_sadf_ever_wait".equals(msgId)
                                                                || "msg_scn_org_size_too_large".equals(msgId)
                                                                || "msg_scn_scan_frame_size_over_orgback".equals(msgId)
                                                                || "msg_scn_scan_frame_size_over_restart".equals(msgId)
                                                                || "msg_scn_scan_frame_size_over_rotate".equals(msgId)
                                                                || "msg_scn_scan_size_unknown".equals(msgId)
                                                                || "msg_scn_back_num".equals(msgId)
                                                                || "msg_scn_size_dpx_org_no_sel".equals(msgId)
                                                        )) {
                                                            startDialogActivity(new Message(msgId, jobStatusDetail.getAdditionalInfo()),
                                                                    0);
                                                        } else {
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mWarningViewManager.setMessage(new Message(msgId, jobStatusDetail.getAdditionalInfo()));
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case ABORTED:
                                        // Each status detail produces its own event: the five
                                        // capacity and size ids open a dialog and send
                                        // CREATE_ABORTED_DIALOG, and any other id sends
                                        // CHANGE_JOB_STATE_ABORTED. With no details, only the
                                        // latter is sent once.
                                        if (null != scanJobStatusDetails) {
                                            for (GetJobStatusResponseBody.JobStatusDetail jobStatusDetail : scanJobStatusDetails.getJobStatusDetails()) {
                                                final String msgId = jobStatusDetail.getMessage();
                                                if ("msg_scn_capture_file_max".equals(msgId)
                                                        || "msg_scn_deli_mem_full_cancel".equals(msgId)
                                                        || "msg_scn_deli_file_size_full_cancel".equals(msgId)
                                                        || "msg_scn_deli_mail_size_over".equals(msgId)
                                                        || "msg_scn_deli_mail_size_over_cer".equals(msgId)) {
                                                    startDialogActivity(new Message(msgId, jobStatusDetail.getAdditionalInfo()),
                                                            0);
                                                    mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CREATE_ABORTED_DIALOG);
                                                } else {
                                                    mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
                                                }
                                            }
                                        } else {
                                            mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
                                        }
                                        break;
                                    case CANCELED:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_CANCELED);
                                        break;
                                    case COMPLETED:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_COMPLETED);
                                        break;
                                    // Any job state not listed above is handled like a fresh
                                    // start.
                                    default:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REBOOT_COMPLETED);
                                        break;
                                }
                                FunctionMessageDispatcher.getInstance()
                                        .startScanEventThread();
                                return null;
                            }
                            // Reached when no active job was found; the state machine leaves
                            // restore mode as after a reboot, with the saved settings possibly
                            // already loaded above.
                            mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REBOOT_COMPLETED);
                            return null;
                        }
                        // An interrupt is ignored; the loop simply checks the state again.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        Log.d("KS:AC:Main", "RestoreStateTask CHANGE_JOB_RESTORE");
                    }
                    Log.i("KS:AC:Main", "RestoreStateTask cancel");
                    return null;
                }
            }
            Log.i("KS:AC:Main", "RestoreStateTask cancel");
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the view updates happen here.
         * Destination views are refreshed only when at least one destination is set. The countdown
         * key layout is applied when the restored job is waiting for the next original.
         */
        @Override
        protected void onPostExecute(Void result) {
            Log.i("KS:AC:Main", "RestoreStateTask onPostExecute");
            if (!isCancelled()) {
                setScanSettingData();
                if (mDestSettingDataHolder.getDestinationSetting().size() != 0) {
                    setDestinationData();
                }
                if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN) {
                    setKeyJobStoppedCountDown(false);
                }
            }
            // Cleared last so a later recreation cannot reuse this bundle.
            mSaveState = null;
        }
    }

    /**
     * Writes the three keys RestoreStateTask reads back: scan settings and destinations as strings
     * the task decodes as JSON, and the auto-reset timeout as a long.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("KS:AC:Main", "onSaveInstanceState Call");
        outState.putString("ScanSetting", mScanSettingDataHolder.createRegistScanSettingData());
        outState.putString("AddressSetting", mDestSettingDataHolder.createRegistDestinationSettingData(true));
        outState.putLong("Timer", mApplication.getAutoResetTimer().getTimeoutMillis());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("KS:AC:Main", "onRestoreInstanceState Call");
        // Stored before the task starts, because the task reads it from the background thread.
        mSaveState = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
        mRestoreStateTask = new RestoreStateTask();
        CompatUtils.executeTask(mRestoreStateTask, new Void[0]);
    }

    /**
     * Shows or hides the menu key by setting or clearing FLAG_NEEDS_MENU_KEY on the window; does
     * nothing when no window is attached.
     */
    public void setVisibleOptionMenu(boolean visible) {
        if (null == getWindow()) {
            return;
        }

        try {
            // The flag is read by reflection, and any of the three exceptions below leaves the
            // window flags unchanged.
            int flagNeedsMenuKey = WindowManager.LayoutParams.class
                    .getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            if (visible) {
                getWindow().addFlags(flagNeedsMenuKey);
            } else {
                getWindow().clearFlags(flagNeedsMenuKey);
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
    }

    /**
     * Runs only while a request is pending and the foreground notification result is 0. A program
     * number other than 0 and a job data string are each handled. If destinations are already set,
     * the wait view closes and a confirmation dialog opens with code 4500 or 4800; otherwise the
     * program or history is applied directly. Both branches run when both extras are present.
     */
    public void requestCallProgram() {
        if (mRequestCallProgram == false || mApplication.getNotifyForegroundAppResult() != 0) {
            return;
        }
        // Cleared before handling, so a repeated call does nothing until a new request is made.
        mRequestCallProgram = false;
        int programNo = getIntent().getIntExtra("PROGRAM_NO", 0);
        if (programNo != 0) {
            if (0 < mDestSettingDataHolder.getDestinationSetting().size()) {
                mPleaseWaitViewManager.close();
                startDialogActivity(new Message("msg_program_dest_will_be_cancelled", null),
                        4500);
            } else {
                loadProgram();
            }
        }
        String jobData = getIntent().getStringExtra("INFO_JOB_DATA");
        if (jobData != null) {
            if (0 < mDestSettingDataHolder.getDestinationSetting().size()) {
                mPleaseWaitViewManager.close();
                startDialogActivity(new Message("msg_history_dest_will_be_cancelled", null),
                        4800);
            } else {
                execCallData();
            }

        }
    }

    /**
     * Closes the wait view, records the app error with the given string, then opens the not-usable
     * dialog with code 4100.
     */
    public void retryErrorDialog() {
        mPleaseWaitViewManager.close();
        actAppStateError(R.string.txid_cmn_g_012);
        startDialogActivity(new Message("msg_scn_not_use_application", null),
                4100);
    }

    /**
     * Records an error status under the launcher activity name unless the state is INITIAL.
     * Otherwise the status is set only when the foreground notification result is 0, an alert
     * dialog is shown, or the state is IDLE or one of the four aborted, cancelled or completed job
     * states. Example: result 1, no alert and state IDLE sets the error; result 1, no alert and
     * any state outside those five returns unchanged.
     */
    private void actAppStateError(int errMessage) {
        ScanStateMachine.State aplState = mStateMachine.getAplState();
        if (ScanStateMachine.State.INITIAL == aplState) {
            return;
        }
        if (!(mApplication.getNotifyForegroundAppResult() == 0
                || mIsDispAlertDialog == true
                || (ScanStateMachine.State.IDLE != aplState
                && ScanStateMachine.State.JOB_ABORTED_DIALOG != aplState
                && ScanStateMachine.State.JOB_ABORTED != aplState
                && ScanStateMachine.State.JOB_CANCELED != aplState
                && ScanStateMachine.State.JOB_COMPLETED != aplState))) {
            return;
        }

        mApplication.setAppStat(LaunchActivity.class.getName(),
                SmartSDKApplication.STAT_ERROR, getString(errMessage));
        mApplication.setAppStatMessage(errMessage);
        mApplication.setAppStatError(true);
    }

    /**
     * True when either extra key is present, whatever its value; false when the intent has no
     * extras.
     */
    public boolean isLoadProgramHistory() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.containsKey("PROGRAM_NO") || extras
                    .containsKey("INFO_JOB_DATA");
        }
        return false;
    }

    /**
     * Removes the displayed warning, posted to the main thread, unless its id is one of the
     * waiting or size notices that stay visible; a null message is left as it is. Then it closes
     * the dialog and clears the background message when the application reports that their ids
     * call for it.
     */
    private void closeMessage() {
        if (mWarningViewManager.isWarningDisplayed) {
            Message dispMsg = mWarningViewManager.getMessage();
            if (dispMsg != null && !dispMsg.getMessageId().equals("msg_scn_scan_non_sadf_ctdn_wait")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_non_sadf_ever_wait")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_sadf_ctdn_wait")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_sadf_ever_wait")
                    && !dispMsg.getMessageId().equals("msg_scn_org_size_too_large")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_frame_size_over_orgback")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_frame_size_over_restart")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_frame_size_over_rotate")
                    && !dispMsg.getMessageId().equals("msg_scn_scan_size_unknown")
                    && !dispMsg.getMessageId().equals("msg_scn_back_num")
                    && !dispMsg.getMessageId().equals("msg_scn_size_dpx_org_no_sel")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWarningViewManager.removeMessage();
                    }
                });
            }
        }
        if (mApplication.checkCloseMessageId()) {
            closeDialog(false);
        }
        if (mApplication.checkCloseNotForegroundMessageId()) {
            mApplication.setNotForegroundMessage(null);
        }
    }

    /**
     * Applies stored job history to the current settings and reports which parts could not be
     * applied. The error id returned by the load becomes two flags, and the JBIG2 check below can
     * raise the settings flag. One dialog is then chosen: destinations only, settings only, or
     * both.
     */
    private void setHistoryData(Bundle extras) {
        // Get information of setting from History
        String infoJobData = extras
                .getString("INFO_JOB_DATA");
        String errMessage = mApplication.getScanHistoryInfoManager()
                .loadJobHistoryData(infoJobData);
        // Checks the ADF range of the loaded settings and shows its own dialog if a message comes
        // back; this is separate from the dialog chosen below.
        Message msg = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder().getDisplayLengthUnit());
        if (null != msg) {
            startDialogActivity(msg, 0);
        }

        boolean isHistoryDestinationError = false;
        boolean isHistoryOthersError;

        // "dest_settings" sets both flags, "settings" only the other-settings flag, and "dest"
        // only the destination flag. Any other value, null included, sets neither.
        if ("msg_history_cannt_add_some_dest_settings".equals(errMessage)) {
            isHistoryDestinationError = true;
            isHistoryOthersError = true;
        } else if ("msg_history_cannt_add_some_settings".equals(errMessage)) {
            isHistoryOthersError = true;
        } else if ("msg_history_cannt_add_some_dest".equals(errMessage)) {
            isHistoryDestinationError = true;
            isHistoryOthersError = false;
        } else {
            isHistoryOthersError = false;
        }

        // JBIG2 monochrome compression with a TIFF/JPEG file type counts as a settings error
        String compMono = mApplication.getConfigurationDataHolder().getCompressionMonochrome();
        // Example: with JBIG2 configured, an error-free history entry that selects a monochrome
        // color with the TIFF/JPEG format sets the settings flag, so the "some settings" dialog
        // opens. Had the entry also failed on destinations, the combined dialog would open
        // instead.
        if (compMono != null && compMono.equals(ConfigurationDataHolder.CompressionMono.JBIG2.getValue())) {
            ScanColor selectColor = (ScanColor)mScanSettingDataHolder.getSelectedColor().getScanRequestAttribute();
            if (selectColor == ScanColor.MONOCHROME_TEXT
                    || selectColor == ScanColor.MONOCHROME_TEXT_LINEART
                    || selectColor == ScanColor.MONOCHROME_TEXT_PHOTO
                    || selectColor == ScanColor.MONOCHROME_PHOTO
                    || selectColor == ScanColor.MONOCHROME_DRAWING) {
                FileSetting selectFileType = (FileSetting) mScanSettingDataHolder.getSelectedFileSetting().getScanRequestAttribute();
                if (selectFileType.getFileFormat() == FileSetting.FileFormat.TIFF_JPEG) {
                    isHistoryOthersError = true;
                    mApplication.getStateMachine().showSecondLineMessage(new Message("msg_scn_bw_compression_auto_select_default", null));
                }
            }
        }

        // At most one of these three dialogs opens; with neither flag set, none does.
        if (isHistoryDestinationError && !isHistoryOthersError) {
            startDialogActivity(new Message("msg_history_cannt_add_some_dest", null),
                    0);
        } else if (!isHistoryDestinationError && isHistoryOthersError) {
            startDialogActivity(new Message("msg_history_cannt_add_some_settings", null),
                    0);
        } else if (isHistoryDestinationError && isHistoryOthersError) {
            startDialogActivity(new Message("msg_history_cannt_add_some_dest_settings", null),
                    0);
        }

        // Removed so the same history is not applied again if the intent is processed a second
        // time.
        getIntent().removeExtra("INFO_JOB_DATA");

        // The view refresh is posted to the main thread after the dialogs above have been
        // requested.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setScanSettingData();
                setDestinationData();
                setBackground("normal");
                mPleaseWaitViewManager.close();
            }
        });
    }

    /**
     * Shows the destination area only when at least one destination is registered, then refreshes
     * both address list fragments by calling onResume on them directly. Both containers must hold
     * a TotalAddressListFragment, because the lookups are used without a null check. The count is
     * then stored on the application.
     */
    private void setDestinationData() {
        int size = mDestSettingDataHolder.getDestRegistCount("all");
        if (size > 0) {
            setDestinationVisivility(true);
        } else {
            setDestinationVisivility(false);
        }
        TotalAddressListFragment totalfragment = (TotalAddressListFragment) getSupportFragmentManager().findFragmentById(
                R.id.container_frg_totaladd_top);
        totalfragment.onResume();
        TotalAddressListFragment totalfragment1 = (TotalAddressListFragment) getSupportFragmentManager().findFragmentById(
                R.id.container_frg_totaladd_popup);
        totalfragment1.onResume();
        mApplication.setDestinationCount(size);
    }
}
