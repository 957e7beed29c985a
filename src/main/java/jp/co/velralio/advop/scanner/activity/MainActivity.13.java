package jp.co.velralio.advop.scanner.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

/**
 * Startup activity that connects the scan service and loads the settings before the scan screens
 * can be used.
 */
public class MainActivity extends FragmentActivity {

    private ScanApplication mApplication;
    private ScanServiceAttributeListener mScanServiceAttrListener;
    private ScanAuthEventListener mScanAuthEventListener;
    private ScanResetTimerEventListener mScanResetTimerEventListener;
    private ScanResetSettingEventListener mScanResetSettingEventListener;
    private ScanJobAttributeListener mScanSendJobEventListener;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ConfigurationDataHolder mConfigurationDataHolder;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private DestinationSettingDataHolder mDestSettingDataHolder;
    private AutoResetTimerEventListener mAutoResetEventListener;
    private boolean isNotConnectCTL = false;
    private ScanRestThread mScanRestThread = null;
    private SystemRestThread mSystemRestThread = null;
    private boolean mIsShutDownReady = false;

    private ScanSystemEventListener mScanSystemEventListener;
    private ConfigChangeEventListener mConfigChangeEventListener;

    /* package */ class ScanServiceInitTask extends AsyncTask<Intent, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Intent... params) {
            // Stays null unless every step succeeds. Only getCallData(params) near the end gives
            // it a value.
            Bundle result = null;
            boolean isConnectInvalid = false;
            ScanService scanService = mApplication.getScanService();
            AutoResetTimer resetTimer = mApplication.getAutoResetTimer();
            // Without a service or reset timer, no listener is registered and the task ends at
            // once as not connected.
            if (null == scanService || null == resetTimer) {
                isNotConnectCTL = true;
                return result;
            }
            scanService.registScanSystemEventListener(mScanSystemEventListener);
            Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-3 ###");
            isNotConnectCTL = false;
            mIsShutDownReady = false;

            // When the service is already ready to shut down, nothing is registered and
            // mIsShutDownReady is set instead.
            if (!scanService.getShutDownReady()) {
                mApplication.getSystemDataHolder().setEnableBackKey(
                        scanService.getEnableBackKey());
                // Only a failed attribute listener registration goes back to the top of this loop
                // through continue. Every later step leaves it by break or return, so a successful
                // pass runs the rest exactly once.
                while (!isCancelled()) {
                    AsyncConnectState retAttrState = scanService
                            .addScanServiceAttributeListener(mScanServiceAttrListener);
                    // A null state is retried every 100 ms for as long as the task is not
                    // cancelled, with no attempt limit.
                    if (null == retAttrState
                            || retAttrState.getState() != AsyncConnectState.STATE.CONNECTED) {
                        if (null != retAttrState) {
                            AsyncConnectState.ERROR_CODE errCode = retAttrState.getErrorCode();
                            Log.i("KS:AC:Main","errCode:" + errCode);
                            if (errCode != AsyncConnectState.ERROR_CODE.NO_ERROR) {
                                // INVALID while the network is down keeps retrying without limit.
                                // While the network is up, the first INVALID is tolerated and the
                                // second one fails.
                                if (errCode == AsyncConnectState.ERROR_CODE.INVALID) {
                                    boolean isNetworkConnected = mApplication.getSystemDataHolder()
                                            .getNetworkConnected();
                                    if (isNetworkConnected) {
                                        // a second INVALID while the network is up gives up
                                        if (isConnectInvalid) {
                                            isNotConnectCTL = true;
                                            result = null;
                                            break;
                                        } else {
                                            isConnectInvalid = true;
                                        }
                                    }
                                } else if (errCode == AsyncConnectState.ERROR_CODE.TIMEOUT
                                        || errCode == AsyncConnectState.ERROR_CODE.BUSY) {
                                    // retry after a short wait
                                } else {
                                    isNotConnectCTL = true;
                                    result = null;
                                    break;
                                }
                            }
                        }
                        // Interruption only cuts this 100 ms wait short; the retry still happens.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.w("KS:AC:Main", "", e);
                        } catch (ClassCastException e) {
                            Log.w("KS:AC:Main", "", e);
                        }
                        continue;
                    }
                    // Recorded only after the attribute listener reports CONNECTED.
                    mApplication.getSystemDataHolder().setNetworkConnected(true);

                    boolean authOk = false;
                    boolean resetTimerOK = false;
                    boolean resetSettingOK = false;

                    // The auth event is awaited only if registration returns true. If it returns
                    // false, this step is skipped and setup continues.
                    if (scanService.registScanAuthEventListener(mScanAuthEventListener)) {
                        // Polls at most 100 times with 100 ms between tries, about 10 s, before
                        // failing.
                        for (int counter = 0; counter < 100; counter++) {
                            if (isCancelled()) {
                                return result;
                            }
                            if (scanService.getScanAuthEvent()) {
                                authOk = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Log.w("KS:AC:Main", "", e);
                                }
                            }
                        }
                        if (!authOk) {
                            isNotConnectCTL = true;
                            result = null;
                            break;
                        }
                    }

                    // The timer listener is added before the reset timer listener is registered
                    // with the service, and it is added only once.
                    resetTimer.addAutoResetTimerEventListener(mAutoResetEventListener);
                    for (int counter = 0; counter < 100; counter++) {
                        if (isCancelled()) {
                            return result;
                        }
                        int resultScanResetTimerResult = scanService
                                .addScanResetTimerEventListener(mScanResetTimerEventListener);
                        // 0 is success and -2 stops retrying as a failure. -1 retries after 100
                        // ms. Any other code retries immediately with no wait, and still counts
                        // toward the 100 attempts.
                        if (resultScanResetTimerResult == 0) {
                            resetTimerOK = true;
                            break;
                        } else if (resultScanResetTimerResult == -2) {
                            break;
                        } else if (resultScanResetTimerResult == -1) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (!resetTimerOK) {
                        isNotConnectCTL = true;
                        result = null;
                        break;
                    }

                    // Uses the same result codes as the reset timer registration above.
                    for (int counter = 0; counter < 100; counter++) {
                        if (isCancelled()) {
                            return result;
                        }
                        int resultScanResetSettingResult = scanService
                                .addScanResetSettingEventListener(mScanResetSettingEventListener);
                        if (resultScanResetSettingResult == 0) {
                            resetSettingOK = true;
                            break;
                        } else if (resultScanResetSettingResult == -2) {
                            break;
                        } else if (resultScanResetSettingResult == -1) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!resetSettingOK) {
                        isNotConnectCTL = true;
                        result = null;
                        break;
                    }

                    // The return value of this registration is not checked, so it never stops the
                    // sequence.
                    scanService.addScanSendJobEventListener(mScanSendJobEventListener);

                    // Register config change event listener
                    boolean result2 = false;
                    boolean retry = true;
                    for (int i = 0; i < 100; i++) {
                        if (isCancelled()) {
                            return result;
                        }
                        int resultCode = scanService
                                .addConfigChangeEventListener(mConfigChangeEventListener);
                        // 0 is success and 1 is a final failure. Any other code is retried after
                        // 100 ms, for up to 100 attempts.
                        switch (resultCode) {
                        case 0:
                            result2 = true;
                            retry = false;
                            break;
                        case 1:
                            retry = false;
                            break;
                        default:
                            break;
                        }
                        if (!retry) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!result2) {
                        isNotConnectCTL = true;
                        result = null;
                        break;
                    }

                    // Power mode is requested before the system configuration, in that order.
                    mApplication.getScanService().reqPowerModeAct();

                    mApplication.getScanService().reqGetSysconfig();

                    // Notify the foreground app, retrying while the result asks for it
                    for (int i = 0; i < 100; i++) {
                        if (isCancelled()) {
                            return result;
                        }
                        if (mApplication.isBackDisp()) {
                            break;
                        }
                        // The latch is created before notifyForegroundApp() so that the result
                        // notification has something to count down when it arrives.
                        mApplication.createLatch(1);

                        SystemDataHolder sysData = mApplication.getSystemDataHolder();
                        // A lost connection or a power mode of 4 or more records 999, and the
                        // display info is then not started.
                        if (!sysData.getConnectState() || sysData.getPowerMode() >= 4) {
                            mApplication.setNotifyForegroundAppResult(999);
                            break;
                        }

                        int ret = mApplication.getScanService().notifyForegroundApp();
                        // -99 records -2 and -1 for other non-zero codes, and both end the task as
                        // not connected. -5 goes straight to the next attempt with no wait.
                        if (ret == -99) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() timeout");
                            mApplication.setNotifyForegroundAppResult(-2);
                            isNotConnectCTL = true;
                            return null;
                        } else if (ret == -5) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() background");
                        } else if (ret != 0) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() failed");
                            mApplication.setNotifyForegroundAppResult(-1);
                            isNotConnectCTL = true;
                            return null;
                        } else {
                            // await() has no timeout, so this thread stays blocked until the
                            // result is delivered and the latch is counted down.
                            if (mApplication.getLatch() != null) {
                                if (mApplication.getLatch().getCount() >= 1) {
                                    try {
                                        Log.i("KS:AC:Main", "await()");
                                        // block until the result is notified
                                        mApplication.getLatch().await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        mApplication.setNotifyForegroundAppResult(-1);
                                    }
                                    Log.i("KS:AC:Main",
                                            "await finish.result:"
                                                    + mApplication.getNotifyForegroundAppResult());
                                    // The latch is reset after each wait, so the next attempt
                                    // starts from a new one.
                                    mApplication.initLatch();
                                }
                            }
                            Log.i("KS:AC:Main", "RetryCount:" + i);
                            // Results -1, 1 and 2 retry after 100 ms with a fresh latch. Any other
                            // result ends the loop.
                            if (mApplication.getNotifyForegroundAppResult() == -1
                                    || mApplication.getNotifyForegroundAppResult() == 1
                                    || mApplication.getNotifyForegroundAppResult() == 2) {
                                mApplication.createLatch(1);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Display info starts only on result 0.
                    if (mApplication.getNotifyForegroundAppResult() == 0) {
                        mApplication.getDispInfo().start();
                        mApplication.getDispInfo().request(true);
                    }

                    Log.i("KS:AC:Main", "start setting info.");
                    // Settings are loaded only for login-available or administrator states.
                    // Otherwise the task returns null with isNotConnectCTL still false.
                    if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
                            || mAuthSettingDataHolder.isMachineAdministrator()) {
                        mScanRestThread = new ScanRestThread();
                        mScanRestThread.start();
                        mSystemRestThread = new SystemRestThread();
                        mSystemRestThread.start();
                        // Both threads are joined and an interrupt is ignored, so the success
                        // check below runs either way.
                        try {
                            mScanRestThread.join();
                            mSystemRestThread.join();
                        } catch (InterruptedException e) {
                        }

                        if (!mScanRestThread.isSuccess() || !mSystemRestThread.isSuccess()) {
                            isNotConnectCTL = true;
                            result = null;
                            break;
                        }

                        boolean getSupportedResultFlg = false;
                        Set<Class<? extends ScanRequestAttribute>> getSupportAttr = null;
                        for (int counter = 0; counter < 100; counter++) {
                            if (isCancelled()) {
                                return result;
                            }
                            try {
                                getSupportAttr = scanService.getSupportedAttributeCategories();
                                if (null != getSupportAttr) {
                                    getSupportedResultFlg = true;
                                    break;
                                }
                            } catch (InvalidResponseException e) {
                                int code = e.getStatusCode();
                                // Setting counter to 0 makes it 1 after the increment, so a 404
                                // allows 99 more immediate attempts. Repeated 404s keep the loop
                                // going until the task is cancelled. Any other status code fails.
                                if (404 == code) {
                                    // "not found" restarts the retry count without waiting
                                    counter = 0;
                                    continue;
                                } else {
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!getSupportedResultFlg) {
                            isNotConnectCTL = true;
                            result = null;
                            break;
                        }
                        if (null != getSupportAttr) {
                            String pageSize = mApplication
                                    .getSystemDataHolder().getPaperSizeType();
                            mScanSettingDataHolder.init(scanService, pageSize,
                                    mConfigurationDataHolder);

                            setupButton();

                            Configuration configuration = mConfigurationDataHolder.getScanConfig();
                            // The configuration value is in seconds and is stored in milliseconds,
                            // e.g. 60 becomes 60000.
                            mApplication.getSystemDataHolder().setScanAutoResetTime(
                                    configuration.getAutoResetTimer() * 1000);
                            resetTimer.setIntervalTime(mApplication.getSystemDataHolder()
                                    .getScanAutoResetTime());
                            resetTimer.startTimer();

                            // Defaults are applied only after init() has filled the holder from
                            // the service.
                            mScanSettingDataHolder.setDefSetting();

                            // The broadcast limit comes from the scan settings, so this must run
                            // after those are initialised.
                            mDestSettingDataHolder
                                    .setMaxBroadcastNumber(mScanSettingDataHolder
                                            .getMaxBroadcastNumber());

                            GetStatusResponseBody status = null;
                            Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
                            Request request = mDestSettingDataHolder.getAddressRequest();
                            request.setQuery(mDestSettingDataHolder.getMailQuery());
                            // A non-200 response, an IOException or a retryable error tries again
                            // at once with no wait. A non-retryable 404 sets i back to 0, which
                            // becomes 1 after the increment. Any other non-retryable error stops
                            // the loop.
                            for (int i = 0; i < 100; i++) {
                                if (isCancelled()) {
                                    return result;
                                }
                                try {
                                    Response<GetStartUpAddResponseBody> response = addressbook.getStartupInfo(request);
                                    if(response.getStatusCode() == 200){
                                        GetStartUpAddResponseBody startUpInfo = response.getBody();
                                        status = startUpInfo.getStatus();
                                        mDestSettingDataHolder.setCacheTagMap(startUpInfo.getTagList());
                                        mDestSettingDataHolder.setFirstBootEntryList(startUpInfo.getEntryList());
                                        break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (InvalidResponseException e) {
                                    e.printStackTrace();
                                    if(e.isNotRetryStatus()){
                                        int code = e.getStatusCode();
                                        if (404 != code) {
                                            break;
                                        }
                                        i = 0;
                                    }
                                }
                            }
                            // The full status request is tried once as a fallback. If it fails,
                            // the sequence fails.
                            if (null == status) {
                                Log.i("KS:AC:Main", "quick startup NOT SUPPORTED or RETRY FAILE. addressbook.");
                                // fall back to getting the status information of
                                // the addressbook.
                                boolean getStatusOK = false;
                                try {
                                    Response<GetStatusResponseBody> response = addressbook
                                            .getStatus(mDestSettingDataHolder.getAddressRequest());
                                    if(response.getStatusCode() == 200){
                                        status = response.getBody();
                                        getStatusOK = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (InvalidResponseException e) {
                                    e.printStackTrace();
                                }
                                if (!getStatusOK) {
                                    isNotConnectCTL = true;
                                    result = null;
                                    break;
                                }
                            }
                            // Generation and change numbers are taken from whichever status
                            // succeeded.
                            if (null != status) {
                                mApplication.setGenerationNum(status.getGenerationNum());
                                mApplication.setAllChangeNum(status.getAllChangeNum());
                            }

                            // This is the only place result gets a value, so it stays null on
                            // every path that leaves the loop early.
                            result = getCallData(params);
                        } else {
                            try {
                                mConfigurationDataHolder.init(scanService, null);
                            } catch (InvalidResponseException e) {
                            }
                        }
                    }

                    return result;
                }
                // Reached only after a break out of the loop, which means one of the steps above
                // failed.
                isNotConnectCTL = true;
            } else {
                // Marks the shutdown-ready state so it can be told apart from a connection
                // failure.
                isNotConnectCTL = true;
                mIsShutDownReady = true;
            }
            return result;
        }
    }

}
