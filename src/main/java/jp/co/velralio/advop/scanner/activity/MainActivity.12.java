package jp.co.velralio.advop.scanner.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;

/**
 * Boot-time screen that loads scanner state from the device in the background and then applies it
 * to the UI. Its data holders are shared with the worker classes below, so they must be set before
 * any worker starts.
 */
public class MainActivity extends FragmentActivity {
	// /////////////////////////////////////////////////////////////////////////////////////////
	// Member
	// /////////////////////////////////////////////////////////////////////////////////////////
	private ScanApplication mApplication;
	private ScanStateMachine mStateMachine;
	private DestinationSettingDataHolder mDestSettingDataHolder;
	private ScanSettingDataHolder mScanSettingDataHolder;
	private ScanServiceAttributeListener mScanServiceAttrListener;
	private ConfigurationDataHolder mConfigurationDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	/**
	 * Written by ScanRestThread on its own thread and read later by the activity. It stays null
	 * when start-up info was not received.
	 */
	AuthRestriction mFirstBootRetAuth = null;

    // /////////////////////////////////////////////////////////////////////////////////////////
    // AsyncTask
    // /////////////////////////////////////////////////////////////////////////////////////////
    class ScanServiceOnLineInitTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set by doInBackground and read in onPostExecute on the UI thread to decide whether to
         * show the retry error dialog.
         */
        private boolean isRetryFaild = false;

        @Override
        protected Integer doInBackground(Void... params) {
            ScanService scanService = mApplication.getScanService();
            AutoResetTimer resetTimer = mApplication.getAutoResetTimer();
            // Without the service or the reset timer nothing can be initialised, so this counts as
            // a failed retry.
            if (scanService == null || resetTimer == null) {
                isRetryFaild = true;
                return 0;
            }
            boolean apiResultSuccess = false;
            int i, retry_count, sleep_time = 0;
            Set<Class<? extends ScanRequestAttribute>> supported = null;

            // 認証済有無を取得
            for (i = 0, retry_count = 100, sleep_time = 100; i < retry_count; ++i) {
                if (isCancelled()) {
                    return null;
                }
                if (scanService.getScanAuthEvent()) {
                    apiResultSuccess = true;
                    break;
                }
                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {
                    Log.w("KS:AC:Main", "", e);
                }
            }
            if (!apiResultSuccess) {
                isRetryFaild = true;
                return 0;
            }

            AuthSettingDataHolder authdata = mAuthSettingDataHolder;
            // Capability and configuration are loaded only for a logged-in user or the machine
            // administrator. Otherwise the task ends with success and no further setup.
            if (authdata.isFunctionAvailableUserLogin() || authdata.isMachineAdministrator()) {
                scanService.initCapability();
                for (i = 0, retry_count = 100, sleep_time = 100; i < retry_count; ++i) {
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        supported = scanService.getSupportedAttributeCategories();
                        if (supported != null) {
                            break;
                        }
                    } catch (InvalidResponseException e) {
                        if (404 == e.getStatusCode()) {
                            // 404の場合は、リトライを100回行う
                            i = 0;
                            continue;
                        }
                        break;
                    }
                    try {
                        Thread.sleep(sleep_time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Without capability the scan settings cannot be built, so only the configuration
                // is loaded. The task then ends, and the later steps are skipped.
                if (supported == null) {
                    // Capability未取得の場合は、Configurationのみ取得する
                    try {
                        mConfigurationDataHolder.init(scanService, null);
                    } catch (InvalidResponseException e) {
                        isRetryFaild = true;
                    }
                    return 0;
                }

                // initCapability 成功後のみ 初期化。
                /** 2.3. Configuration情報の取得 **/
                apiResultSuccess = false;
                // Only a status marked as not retryable ends this loop early. Any other failure
                // sleeps and tries again.
                for (i = 0, retry_count = 100; i < retry_count; ++i) {
                    if (isCancelled()) {
                    	return null;
                    }
                    try {
                        mConfigurationDataHolder.init(scanService, null);
                        apiResultSuccess = true;
                        break;
                    } catch (InvalidResponseException e) {
                        if (e.isNotRetryStatus()) {
                            if (404 == e.getStatusCode()) {
                                // 404の場合は、リトライを100回行う
                                i = 0;
                                continue;
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!apiResultSuccess) {
                    isRetryFaild = true;
                    return 0;
                }

                // Scan settings depend on the configuration loaded above, so this must come after
                // the configuration loop. The broadcast limit is copied to the destination holder
                // only after the defaults are set.
                mScanSettingDataHolder.init(scanService, null, mConfigurationDataHolder);
                // The configuration gives the auto-reset time in seconds, and the timer takes
                // milliseconds. For example, 60 becomes 60000 before the timer is started.
                mApplication.getSystemDataHolder().setScanAutoResetTime(mConfigurationDataHolder.getScanConfig().getAutoResetTimer() * 1000);
                resetTimer.setIntervalTime(mApplication.getSystemDataHolder().getScanAutoResetTime());
                resetTimer.startTimer();
                mScanSettingDataHolder.setDefSetting();
                mDestSettingDataHolder.setMaxBroadcastNumber(mScanSettingDataHolder.getMaxBroadcastNumber());

                apiResultSuccess = false;
                for (i = 0, retry_count = 100; i < retry_count; ++i) {
                    if (isCancelled()) {
                    	return null;
                    }
                    try {
                        mApplication.getSystemDataHolder().reqDisplayLengthUnit();
                        apiResultSuccess = true;
                        break;
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                        if (e.isNotRetryStatus()) {
                            if (404 == e.getStatusCode()) {
                                // 404の場合は、リトライを100回行う
                                i = 0;
                                continue;
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!apiResultSuccess) {
                    isRetryFaild = true;
                    return 0;
                }
                apiResultSuccess = false;

                for (i = 0, retry_count = 100; i < retry_count; ++i) {
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        mApplication.getSystemDataHolder().reqExtendedSecurity();
                        apiResultSuccess = true;
                        break;
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                        if (e.isNotRetryStatus()) {
                            if (404 == e.getStatusCode()) {
                                // 404の場合は、リトライを100回行う
                                i = 0;
                                continue;
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!apiResultSuccess) {
                    isRetryFaild = true;
                    return 0;
                }

                // Addressbook のステータス取得。
                apiResultSuccess = false;
                // The address book status supplies the generation number. The program cache is
                // refreshed against it only after both counters are stored.
                Addressbook wrapper = new Addressbook(new BasicRestContext("https"));
                Request addressReq = mDestSettingDataHolder.getAddressRequest();
                for (i = 0, retry_count = 100; i < retry_count; ++i) {
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        Response<GetStatusResponseBody> statusResponse = wrapper.getStatus(addressReq);
                        mApplication.setGenerationNum(statusResponse.getBody().getGenerationNum());
                        mApplication.setAllChangeNum(statusResponse.getBody().getAllChangeNum());
                        mApplication.getProgramCacheManager().updateCache(mApplication.getGenerationNum()); // プログラム情報キャッシュの更新
                        apiResultSuccess = true;
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                        if (e.isNotRetryStatus()) {
                        	if (404 == e.getStatusCode()) {
                        		// 404の場合は、リトライを100回行う
                        		i = 0;
                                continue;
                        	}
                            break;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!apiResultSuccess) {
                    isRetryFaild = true;
                    return 0;
                }
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The error dialog does not stop the rest of this method. Settings are still applied
            // when capability exists.
            if (isRetryFaild) {
                // sdk retry error
                retryErrorDialog();
            }
            ScanService scanService = mApplication.getScanService();
            if (scanService != null && scanService.isExistCapability())
            	setScanSettingData();
			// The scanner-function limits are updated only once, while authentication has not yet
			// been checked.
			if(!mAuthSettingDataHolder.isAuthChecked)  authLimitScannerFuncUpdated();

			// DSM宛先制限ありの場合はポップアップを表示
			if (mConfigurationDataHolder.getScanConfig() != null && !mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
				startDialogActivity(
						new Message("msg_dsm_destination_limit_err",null), 4100);
			}
        }
    }


    /**
     * Fetches system start-up info on its own thread. Other code polls isSuccess() and can stop it
     * with cancel().
     */
    private class SystemRestThread extends Thread {
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);

        @Override
        public void run() {
            boolean result = false;
            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            for (int i = 0; i < 100; i++) {
                // A negative timeout makes block return at once with the current state, so this is
                // a non-blocking check for cancel().
                if (mCanceled.block(-1)) {
                    return ;
                }
                try {
                    result = sysDataHolder.startUpInfo();
                    if (result) {
                        Log.i("KS:AC:Main", "paperSizeType:" + sysDataHolder.getPaperSizeType());
                        // Opened only on success. If all 100 attempts fail, or an error other than
                        // 404 occurs, isSuccess() stays false.
                        mSuccess.open();
                        return ;
                    }
                } catch (InvalidResponseException e) {
                    if (404 == e.getStatusCode()) {
                        // 404の場合は、リトライを100回行う
                        i = 0;
                        continue;
                    }
                    return ;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.w("KS:AC:Main", "", e);
                } catch (ClassCastException e) {
                    Log.w("KS:AC:Main", "", e);
                }
            }
        }

        public void cancel() {
            mCanceled.open();
        }

        public boolean isSuccess() {
            // This is a non-blocking poll, so it returns false while the thread is still running.
            return mSuccess.block(-1);
        }
    }

    /**
     * Gets the scanner start-up info, registers the attribute listener and loads the
     * configuration. mSuccess is opened only after all three are done.
     */
    private class ScanRestThread extends Thread {
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);

        @Override
        public void run() {
            GetStartUpInfoResponseBody getStartUpInfo = null;

            ScanService scanService = mApplication.getScanService();
            for (int i = 0; i < 100; i++) {
                if (mCanceled.block(-1)) {
                    return ;
                }
                try {
                    getStartUpInfo = scanService.getStartUpInfo();
                    if (getStartUpInfo != null) {
                        mApplication.setupSdkVersion(getStartUpInfo.getSmartSDKVersion());
                        // The authentication restriction from start-up info is kept for later use
                        // by the activity.
                        mFirstBootRetAuth = scanService.getAuthRestriction(getStartUpInfo.getAuthRestriction());
						scanService.addScanServiceAttributeListener(mScanServiceAttrListener, getStartUpInfo.getScannerStatus());
                        break;
                    }
                } catch (InvalidResponseException e) {
                    if (404 == e.getStatusCode()) {
                        // 404の場合は、リトライを100回行う
                        i = 0;
                        continue;
                    }
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.w("KS:AC:Main", "", e);
                } catch (ClassCastException e) {
                    Log.w("KS:AC:Main", "", e);
                }
            }
            // Without start-up info the listener is registered without a scanner state. If that
            // registration fails, mSuccess is never opened.
            if (getStartUpInfo == null) {
                // StartUpInfoが取得できなかった場合は、スキャナ状態なしでリスナーを登録する
				Log.d("KS:AC:Main", "quick startup NOT SUPPORTED or RETRY FAILE. scanService.");
                if (!scanService.addScanServiceAttributeListener(mScanServiceAttrListener, null)) {
                    return ;
                }
            }

            /** 2.3. Configuration情報の取得 **/
            if (getStartUpInfo != null) {
                // When start-up info exists, the configuration comes from it, and a failure here
                // still counts as success. Without start-up info the configuration is requested
                // directly, and a failure ends the thread without success.
                try {
                    mConfigurationDataHolder.init(
                            scanService,
                            getStartUpInfo.getConfiguration());
                } catch (InvalidResponseException e) {
                }
            } else {
                try {
                    mConfigurationDataHolder.init(scanService, null);
                } catch (InvalidResponseException e) {
                    return ;
                }
            }
            mSuccess.open();
        }

        public void cancel() {
            mCanceled.open();
        }

        public boolean isSuccess() {
            return mSuccess.block(-1);
        }
    }
	/**
	 * Applies the data handed to the activity at launch. A bundle carrying INFO_JOB_DATA is
	 * treated as history data, and anything else, including null, as program data.
	 */
	private class LoadCallDataTask extends AsyncTask<Bundle, Void, Void> {
		@Override
		protected Void doInBackground(Bundle... params) {
			Bundle bundle = params[0];
			if (null == bundle || null == bundle.getString("INFO_JOB_DATA")) {
				setProgramData(bundle);
			} else {
				setHistoryData(bundle);
				// Boot completion is signalled here only on the history path.
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_BOOT_COMPLETED);
			}
			return null;
		}

	}
}
