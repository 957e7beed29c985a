package jp.co.velralio.advop.scanner.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.application.WarningInfoTable;
import jp.co.velralio.advop.simpleapp.common.EventBlueDialog;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;

/**
 * This activity is for showing Main Window.
 */

public class MainActivity extends FragmentActivity {

    private class ButtonPaperSetting {
        public FrameLayout btn;
        public TextView fbDuplex;
        public ImageView fbOrient;
        public TextView fbSize;
        public LinearLayout fbSizeLayout;
    }

    private class ButtonTypeAndResolution {
        public FrameLayout btn;
        public TextView fbType;
        public TextView fbResolution;
    }

    private class ButtonColor {
        public FrameLayout btn;
        public ImageView fbColorImg;
        public TextView fbColorTxt;
        public TextView fbColorTxt2;
    }

    public class ProgressViewManager {
        private FrameLayout viewProgress;
        private ViewGroup parent;

        public ProgressViewManager(final ViewGroup parent, FrameLayout fl) {
            this.parent = parent;
            this.viewProgress = fl;
            // The overlay starts hidden. It becomes visible only through show().
            this.viewProgress.setVisibility(View.INVISIBLE);
            // A view that already has a parent cannot be added to another one, because Android's
            // addView throws IllegalStateException. It is attached only when it is not yet in a
            // hierarchy.
            if (this.viewProgress.getParent() == null) {
                this.parent.addView(this.viewProgress);
            }
        }

        /**
         * This does nothing when the overlay is null. Calling it repeatedly leaves the view
         * visible.
         */
        public void show() {
            if (viewProgress != null) {
                viewProgress.setVisibility(View.VISIBLE);
                Log.d("KS:AC:Main", "showProgress");
            }

        }

        /**
         * This only hides the overlay and leaves it attached to its parent, so show() can reuse it
         * later.
         */
        public void close() {
            if (viewProgress != null) {
                viewProgress.setVisibility(View.INVISIBLE);
                Log.d("KS:AC:Main", "closeProgress");
            }

        }
    }


    private class ScanRequestWaitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The flag is set before blocking, so it stays on for the whole time the task waits on
            // the latch.
            isScanRequestWaitFlag = true;
            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            // The latch is created first so that the task waits on a new latch, not on one that
            // has already been counted down. Whatever counts this latch down decides when the scan
            // request proceeds.
            sysDataHolder.createLatch();
            CountDownLatch latch = sysDataHolder.getLatch();
            try {
                // This blocks the background thread until the latch reaches zero.
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the task goes on to the cancellation check as
                // if the latch had been released.
                e.printStackTrace();
            }

            // A task cancelled while waiting clears the flag and does not start a job. Otherwise
            // the state machine gets REQUEST_JOB_START.
            if (isCancelled()) {
                setScanRequestWaitFlagOff();
            } else {
                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
            }

            return null;
        }

    }

    private class ScanRequestAttributeTask extends AsyncTask<Intent, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Intent... params) {

            // Up to API_RETRY_COUNT attempts, API_RETRY_TIME milliseconds apart, so about 100 ×
            // 100 ms = 10 s before giving up. The loop ends early when an attempt returns a
            // non-empty attribute set, when the task is cancelled, or on a non-retry status other
            // than 404.
            for (int i = 0; i < API_RETRY_COUNT; i++) {
                if (isCancelled()) {
                    return null;
                }
                try {
                    ScanServiceAttributeSet notifySet = mApplication.getScanService().getAttributes();

                    // An empty set counts as a failed attempt and falls through to the sleep and
                    // the next attempt. Only a non-empty set is passed on to the listener, and
                    // only once.
                    if (notifySet.size() > 0) {
                        mScanServiceAttrListener.attributeUpdate(new ScanServiceAttributeEvent(notifySet));
                        break;
                    }
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    // A retryable status falls through to the sleep below, like an empty result.
                    if (e.isNotRetryStatus()) {
                        // After i = 0 the loop's i++ makes i equal 1, so the count restarts at 1,
                        // not 0. The continue also skips the sleep below, so a 404 is retried at
                        // once. Repeated 404 responses keep resetting the count, so the loop then
                        // ends only on success, cancellation or a different status.
                        if (404 == e.getStatusCode()) {
                            // 404の場合はリトライ回数をリセットして即再試行
                            i = 0;
                            continue;
                        } else {
                            break;
                        }
                    }
                }
                try {
                    // An interrupt cuts this wait short but does not end the loop.
                    Thread.sleep(API_RETRY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

    }

    /**
     * This is the number of attempts made by ScanRequestAttributeTask. A 404 response restarts the
     * count.
     */
    private static final int API_RETRY_COUNT = 100;
    /**
     * This is the pause in milliseconds between attempts in ScanRequestAttributeTask.
     */
    private static final int API_RETRY_TIME = 100;
    public static final String APP_TYPE = "SCANNER";
    public static final String APP_TYPE_LOWER = "scanner";
    private static final String BLUE_DIALOG = "BlueDialog";
    private static final String DIALOG_ACTIVITY = "DialogActivity";
    private static final String KEY_ADDRESS_SETTING = "AddressSetting";
    private static final String KEY_SCAN_SETTING = "ScanSetting";
    private static final String KEY_TIMER = "Timer";
    private static final String MODE_NORMAL = "normal";
    private static final String MODE_PROGRAM = "program";
    private static final String TAG = "KS:AC:Main";
    private static final String TAG_FEEDBACK_TOTAL_ADDRESS_LIST_POPUP = "TAG_FEEDBACK_TOTAL_ADDRESS_LIST_POPUP";
    private static final String TAG_FEEDBACK_TOTAL_ADDRESS_LIST_TOP = "TAG_FEEDBACK_TOTAL_ADDRESS_LIST_TOP";
    private static final String WARNING_INFO_TABLE = "WarningInfoTable";
    /**
     * These static managers are shared by every instance of this activity and outlive any single
     * one.
     */
    public static PleaseWaitViewManager mPleaseWaitViewManager;
    public static ProgressViewManager mProgressViewManager;
    public static RunningViewManager mRunningViewManager;
    private static Bundle mSaveState;
    public static WarningViewManager mWarningViewManager;
    private ImageView mAplIcon;
    private ScanApplication mApplication;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private AutoResetTimerEventListener mAutoResetEventListener;
    private EventBlueDialog mBlueDialog;
    Button mButtonCheckAddress;
    private ButtonColor mButtonColor;
    private LinearLayout mButtonDestination1;
    private LinearLayout mButtonDestination2;
    private ButtonTypeAndResolution mButtonFileSetting;
    private FrameLayout mButtonOther;
    private RelativeLayout mButtonReset;
    private ButtonPaperSetting mButtonSide;
    private ViewGroup mButtonStart;
    private CheckRestrictionPanelInfoTask mCheckRestrictionPanelInfoTask;
    private ConfigChangeEventListener mConfigChangeEventListener;
    private ConfigurationDataHolder mConfigurationDataHolder;
    RelativeLayout mContainerFeedbackarea;
    private DestinationSettingDataHolder mDestSettingDataHolder;
    private long mDispDiagTime;
    private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask;
    private DestinationSettingDataHolder.GetCacheTagListTask mGetCacheTagListTask;
    ImageView mImageStartKeyEffect;
    private ScanApplication.NotifyForegroundAppWaitTask mNotifyForegroundAppWaitTask;
    private boolean mOfflineState;
    private ImageView mPgmIcon;
    TextView mProgramName;
    private TextView mResetText;
    private RestoreStateTask mRestoreStateTask;
    private RelativeLayout mRootLayout;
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
    private ScanSettingDataHolder mScanSetting;
    private ScanSettingDataHolder mScanSettingDataHolder;
    private ScanSystemEventListener mScanSystemEventListener;
    Animation mStartKeyAnim;
    private ScanStateMachine mStateMachine;
    private TextView mTitle;
    TextView mTotalAddressNum;
    TotalDestViewManager mTotalDestViewManager;
    private WarningInfoTable mWarningInfoTable;
    private FrameLayout mWindowDark;
    /**
     * This is set while ScanRequestWaitTask waits on the latch, and cleared when the task is
     * cancelled.
     */
    private boolean isScanRequestWaitFlag = false;
    private Handler mHandler = new Handler();
    private OccuredErrorLevel mErrorLevel = null;
    private boolean mIsAuthViewShow = false;
    private boolean mIsDispAlertDialog = false;
    private boolean mIsFastboot = false;
    AuthRestriction mFirstBootRetAuth = null;
    private boolean mRequestCallProgram = false;
    private boolean mhasFocus = false;
    /**
     * Monitor objects, one for each group of state: the alert dialog, the offline state and the
     * scanner state.
     */
    private Object lockAlertDialog = new Object();
    private Object lockOfflineState = new Object();
    private boolean mDispOfflineMsg = false;
    private boolean mOfflineMode = false;
    private boolean mNotUpdateOnline = false;
    private boolean mConfigChanged = false;
    private boolean mIsClickButton = true;
    private boolean mFirstBootFlag = true;
    private boolean isNotConnectCTL = false;
    private boolean mIsFaildUpdate = false;
    private boolean isStop = false;
    private ScanRestThread mScanRestThread = null;
    private SystemRestThread mSystemRestThread = null;
    private boolean mIsShutDownReady = false;
    private Object lockScannerState = new Object();
    private boolean mStartKeyEnableFlag = false;
    private boolean mSettingKeyEnableFlag = false;
    private List<Integer> mCallStartActivityList = new ArrayList<>();
    private boolean mOneTimeFlag = true;

}
