/*
 * Routes scanner SDK events, including send-job status, scan-setting resets, auto-reset timer
 * status and authentication results, into the application object, the scan state machine, the auth
 * setting holder and the destination cache. Four inner listener classes each handle one kind of
 * event and share the activity's fields, which they dereference without null checks, so those
 * fields must be assigned before any event arrives. Send-job events are acted on only for jobs the
 * application tracks as waiting to send. Auth events copy every entry into the holder and reset
 * its check flags only when a known entry's value differs.
 */
package jp.co.velralio.advop.scanner.activity;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class MainActivity extends FragmentActivity {

    private ScanApplication mApplication;

    private ScanStateMachine mStateMachine;

    /**
     * When true during an auth state change with user login available, it is cleared and
     * updateCacheInfo() is called again.
     */
    private boolean mIsFaildUpdate = false;
    private AuthSettingDataHolder mAuthSettingDataHolder = null;
    private DestinationSettingDataHolder mDestSettingDataHolder = null;
    /**
     * Only the latest cache-list task is tracked; an earlier one is cancelled before a new one
     * replaces it.
     */
    private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask = null;
    /**
     * Cleared whenever any of the three auth callbacks detects a changed value.
     */
    private boolean mIsAuthViewShow = false;

    /**
     * Static and shared; the logout-end-copy path stops its countdown timer.
     */
    public static WarningViewManager mWarningViewManager;

    /**
     * Only onChangeSendJobAttributes reacts; the generic attribute update is ignored.
     */
    class ScanSendJobEventListenerImpl implements ScanJobAttributeListener {

        @Override
        public void updateAttributes(ScanJobAttributeEvent attributesEvent) {
            // do nothing
        }

        /** {@inheritDoc} */
        @Override
        public void onChangeSendJobAttributes(GetJobStatusResponseBody bodyObj) {

            String jobId = bodyObj.getJobId();

            ScanApplication application = mApplication;

            // Events for job ids not registered as send-wait are ignored entirely.
            if (application.isSendWaitJobInfo(jobId)) {
                String scanningJobStatus = null;
                String sendingJobStatus = null;
                GetJobStatusResponseBody.JobStatusDetail jobstatusdetail = null;

                // Missing scanning or sending info leaves the status null, which matches none of
                // the state comparisons below.
                GetJobStatusResponseBody.ScanningInfo scanningInfo = bodyObj.getScanningInfo();
                if (scanningInfo != null) {
                    scanningJobStatus = scanningInfo.getJobStatus();
                }
                GetJobStatusResponseBody.SendingInfo sendingInfo = bodyObj.getSendingInfo();
                if (sendingInfo != null) {
                    sendingJobStatus = sendingInfo.getJobStatus();
                }
                GetJobStatusResponseBody.JobStatusDetails jobstatusdetails = bodyObj.getJobStatusDetails();
                if (jobstatusdetails != null) {
                    Iterator<GetJobStatusResponseBody.JobStatusDetail> it = jobstatusdetails.iterator();
                    while (it.hasNext()) {
                        jobstatusdetail = it.next();

                        String message_id = jobstatusdetail.getMessage();

                        // Checked for every detail before any status test, so this dialog can open
                        // whatever the scanning or sending status is.
                        if ("msg_scn_logout_org_end_copy".equals(message_id)) {

                            mStateMachine.execStopedWaitingScanJobTask();
                            mWarningViewManager.stopCountDownTimer();

                            Message msg = new Message(message_id, jobstatusdetail.getAdditionalInfo());
                            startDialogActivity(msg, 4000);
                        }
                    }
                }

                // Job status for Scan is Canceled or Abort status.
                if (ScanJobState.CANCELED.toString().equals(scanningJobStatus) || ScanJobState.ABORTED.toString().equals(scanningJobStatus)) {
                    // Removing the entry means later events for this job id fail the check at the
                    // top and are ignored.
                    if (application.isSendWaitJobInfo(jobId)) {
                        application.removeSendWaitJobInfo(jobId);
                    }
                }
                else if ((ScanJobState.COMPLETED.toString().equals(scanningJobStatus) && ScanJobState.ABORTED.toString().equals(sendingJobStatus))
                        || (ScanJobState.COMPLETED.toString().equals(scanningJobStatus) && ScanJobState.CANCELED.toString().equals(sendingJobStatus))
                        || (ScanJobState.COMPLETED.toString().equals(scanningJobStatus) && ScanJobState.COMPLETED.toString()
                        .equals(sendingJobStatus))) {

                    // Job status for Scan is Completed and Job status for Send is Abort, Canceled or Completed status.
                    if (jobstatusdetails == null) {
                        // Without details there is nothing to show, and this branch keeps the job
                        // in the send-wait set.
                        return;
                    } // else go through

                    Iterator<GetJobStatusResponseBody.JobStatusDetail> it = jobstatusdetails.iterator();
                    while (it.hasNext()) {
                        jobstatusdetail = it.next();

                        String message_id = jobstatusdetail.getMessage();
                        // The "action" value is cast to String and handed with the message id to
                        // isCreateSendJobEventDialog, which decides whether this detail yields a
                        // message.
                        String action = (String) jobstatusdetail.getValue("action");

                        // Create Message for DialogActivity
                        if (isCreateSendJobEventDialog(message_id, action, jobId, bodyObj.getSendingInfo())) {

                            if (ScanStateMachine.State.IDLE == mStateMachine.getAplState()) {
                                // When isDispDialog() is false the inner condition is false, so
                                // the dialog is shown. When it is true, the inner condition
                                // reduces to: the current message is neither a send-job error nor
                                // "msg_scn_white_paper". Example: an open dialog with
                                // "msg_scn_white_paper" still lets the new dialog start, while an
                                // open dialog with any other non-send-job-error message suppresses
                                // it.
                                if (!(isDispDialog() && !application.isDispSendJobErrMsg(application.getMessageId())
                                        && (!isDispDialog() || !"msg_scn_white_paper".equals(application.getMessageId())))) {
                                    Message msg = new Message(message_id, jobstatusdetail.getAdditionalInfo());
                                    List<String> actionList = new ArrayList<String>();
                                    // The job id goes in as a one-element list under "job_id".
                                    actionList.add(jobId);
                                    msg.putAdditionalInfo("job_id", actionList);
                                    startDialogActivity(msg, 0);
                                }
                            }
                            else {
                                // Keep the send job error message for later display.
                                if (application.isDispSendJobErrMsg(message_id)) {
                                    Message msg = new Message(message_id, jobstatusdetail.getAdditionalInfo());
                                    List<String> actionList = new ArrayList<String>();
                                    actionList.add(jobId);
                                    msg.putAdditionalInfo("job_id", actionList);
                                    application.setSendJobErrMsg(msg);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class ScanResetSettingEventListenerImpl implements ScanResetSettingEventListener {
        public void onChangeScanResetSetting(String factorString) {
            // Passes the factor string to the state machine unchanged.
            mStateMachine.actResetScanSetting(factorString);
        }
    }

    class ScanResetTimerEventListenerImpl implements ScanResetTimerEventListener {

        private static final String COUNTING = "counting";
        private static final String NOT_COUNTING = "not_counting";

        public void onChangeScanResetTimer(String status) {
            // A null status does nothing, and so does any string other than the two constants.
            if (status != null) {
                AutoResetTimer ResetTimer = mApplication.getAutoResetTimer();
                if (status.equals(COUNTING)) {
                    // A notify result of 0 starts the timer unconditionally. Any other result
                    // starts it only when getStopReason returns true for the SDK-event reason.
                    if (mApplication.getNotifyForegroundAppResult() == 0) {
                        ResetTimer.startTimer(ScanApplication.ResetStopReason.RESET_STOP_SDK_EVENT);
                    }
                    else {
                        if (ResetTimer.getStopReason(ScanApplication.ResetStopReason.RESET_STOP_SDK_EVENT)) {
                            ResetTimer.startTimer(ScanApplication.ResetStopReason.RESET_STOP_SDK_EVENT);
                        }
                    }
                }
                else if (status.equals(NOT_COUNTING)) {
                    // Stops using the same SDK-event reason that the counting branch starts with.
                    ResetTimer.stopTimer(ScanApplication.ResetStopReason.RESET_STOP_SDK_EVENT);
                }
            }
        }
    }

    /**
     * All three callbacks follow one pattern: detect a change, store every entry, then reset the
     * holder's check flags if something changed.
     */
    class ScanAuthEventListenerImpl implements ScanAuthEventListener {
        /** {@inheritDoc} */
        @Override
        public void onAuthStateResultChange(LinkedHashMap<String, String> authStateResultMap) {

            if (authStateResultMap != null) {
                Log.i("KS:AC:Main", "onAuthStateResultChange start");
                boolean isUpdate = false;
                Set<Map.Entry<String, String>> authStateSet = authStateResultMap.entrySet();
                Iterator<Map.Entry<String, String>> it = authStateSet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> stateEntry = it.next();
                    // After the first change is found, comparisons are skipped, but the loop still
                    // stores every remaining entry.
                    if (isUpdate == false) {
                        // Entries with a null key or value, or a key the holder does not
                        // recognise, never count as a change, yet they are still passed to
                        // setDataAuthState below.
                        if (stateEntry.getKey() != null && stateEntry.getValue() != null
                                && mAuthSettingDataHolder.isDataAuthState(stateEntry.getKey())) {
                            if (!stateEntry.getValue().equals(mAuthSettingDataHolder.getDataAuthState(stateEntry.getKey()))) {
                                isUpdate = true;
                            }
                        }
                    }
                    mAuthSettingDataHolder.setDataAuthState(stateEntry.getKey(), stateEntry.getValue());
                }
                if (isUpdate) {
                    // Marks the auth data as updated and forces the auth and restriction checks to
                    // run again.
                    mAuthSettingDataHolder.isAuthUpdated = true;
                    mAuthSettingDataHolder.isAuthChecked = false;
                    mIsAuthViewShow = false;
                    mAuthSettingDataHolder.isAuthRestrictChecked = false;
                    // Only a state change clears the current restrict device; the setting
                    // callbacks leave it as is.
                    mAuthSettingDataHolder.setCurRestrictDevice(null);
                    if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                        if (authStateResultMap.containsKey("LOGIN_STATUS")) {
                            // when LOGIN_STATUS changed, need to rewrite (destination) name cache.
                            // except initial state
                            if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                                Log.i("KS:AC:Main", "AuthStateChange GetEntryCache");
                                if (mGetCacheEntryListTask != null) {
                                    // The old task is cancelled before its reference is
                                    // overwritten, so two cache-list tasks are never both tracked.
                                    mGetCacheEntryListTask.cancel(false);
                                }
                                mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
                                CompatUtils.executeTask(mGetCacheEntryListTask);
                                // The program cache is cleared along with the destination name
                                // cache reload.
                                mApplication.getProgramCacheManager().clear();
                            }
                        }
                        Message msg = mApplication.getNotForegroundMessage();
                        if (msg != null) {
                            // Pending non-foreground certification warnings are discarded after an
                            // auth change; any other pending message is kept.
                            if (msg.getMessageId().equals("msg_scn_certification_warn_oneshot_confirm")
                                    || msg.getMessageId().equals("msg_scn_certification_warn")
                                    || msg.getMessageId().equals("msg_scn_certification_warn_confirm")) {
                                mApplication.setNotForegroundMessage(null);
                            }
                        }
                        // A flagged earlier failure is retried here, and the flag is cleared
                        // first.
                        if (mIsFaildUpdate) {
                            mIsFaildUpdate = false;
                            updateCacheInfo();
                        }
                    }
                    else {
                        // Without user login the cached entries are cleared, and the task is
                        // cancelled and forgotten.
                        mDestSettingDataHolder.clearCacheEntry();
                        if (mGetCacheEntryListTask != null) {
                            mGetCacheEntryListTask.cancel(false);
                            mGetCacheEntryListTask = null;
                        }
                    }
                }
                else {
                    Log.i("KS:AC:Main", "onAuthStateResultChange no changes.");
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> authSettingResultMap) {

            if (authSettingResultMap != null) {
                Log.i("KS:AC:Main", "onAuthSettingResultChange start");
                boolean isUpdate = false;
                Set<Map.Entry<String, Boolean>> authSettingSet = authSettingResultMap.entrySet();
                Iterator<Map.Entry<String, Boolean>> it = authSettingSet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> settingEntry = it.next();
                    if (isUpdate == false) {
                        if (settingEntry.getKey() != null && settingEntry.getValue() != null
                                && mAuthSettingDataHolder.isDataAuthSetting(settingEntry.getKey())) {
                            // Compares the incoming boolean with the holder's stored setting; the
                            // first difference for a known key sets isUpdate.
                            if (settingEntry.getValue().booleanValue() != mAuthSettingDataHolder.getDataAuthSetting(settingEntry.getKey())) {
                                isUpdate = true;
                            }
                        }
                    }
                    mAuthSettingDataHolder.setDataAuthSetting(settingEntry.getKey(), settingEntry.getValue().booleanValue());
                }
                // Unlike the state callback, a settings change touches neither the restrict device
                // nor the caches.
                if (isUpdate) {
                    mAuthSettingDataHolder.isAuthUpdated = true;
                    mAuthSettingDataHolder.isAuthChecked = false;
                    mIsAuthViewShow = false;
                    mAuthSettingDataHolder.isAuthRestrictChecked = false;
                }
                else {
                    Log.i("KS:AC:Main", "onAuthSettingResultChange no changes.");
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onAuthSettingDetailResultChange(LinkedHashMap<String, Boolean> authSettingDetailResultMap) {

            if (authSettingDetailResultMap != null) {
                Log.i("KS:AC:Main", "onAuthSettingDetailResultChange start");
                boolean isUpdate = false;
                Set<Map.Entry<String, Boolean>> authSettingDetailSet = authSettingDetailResultMap.entrySet();
                Iterator<Map.Entry<String, Boolean>> it = authSettingDetailSet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> detailEntry = it.next();
                    if (isUpdate == false) {
                        if (detailEntry.getKey() != null && detailEntry.getValue() != null
                                && mAuthSettingDataHolder.isDataAuthSettingDetail(detailEntry.getKey())) {
                            // Same comparison as the settings callback, made against the holder's
                            // detail values.
                            if (detailEntry.getValue().booleanValue() != mAuthSettingDataHolder.getDataAuthSettingDetail(detailEntry.getKey())) {
                                isUpdate = true;
                            }
                        }
                    }
                    mAuthSettingDataHolder.setDataAuthSettingDetail(detailEntry.getKey(), detailEntry.getValue().booleanValue());
                }
                // Resets the same three holder flags and mIsAuthViewShow as the settings callback,
                // with no cache work.
                if (isUpdate) {
                    mAuthSettingDataHolder.isAuthUpdated = true;
                    mAuthSettingDataHolder.isAuthChecked = false;
                    mIsAuthViewShow = false;
                    mAuthSettingDataHolder.isAuthRestrictChecked = false;
                }
                else {
                    Log.i("KS:AC:Main", "onAuthSettingDetailResultChange no changes.");
                }
            }
        }
    }

}
