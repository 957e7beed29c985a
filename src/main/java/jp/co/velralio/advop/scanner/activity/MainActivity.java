/*
 * Runs the scanner's top screen: it shows the chosen scan settings and destinations, starts scan
 * jobs, and shows job, warning and error state reported by the device. onCreate wires the buttons
 * and starts ScanServiceInitTask and ScanGetRestrictTask. Those tasks register listeners with
 * ScanService, load configuration, capabilities and address-book status through retry loops, and
 * apply the results to the views in onPostExecute. The listener inner classes receive events on
 * other threads and hand view work to mHandler. State is shared through the ScanApplication
 * holders and ScanStateMachine, and only the instance registered with
 * ScanStateMachine.registActivity does this work.
 */
package jp.co.velralio.advop.scanner.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AccessRoles;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ProgramCache;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.application.WarningInfoTable;
import jp.co.velralio.advop.scanner.fragment.TotalAddressListFragment;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.EventBlueDialog;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.scan.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.scan.ScanJob;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AuthenticationStatusNotification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobInfo;

/**
 * This activity is for showing Main Window.
 *
 * Boot-time screen that loads scanner state from the device in the background and then applies it
 * to the UI. Its data holders are shared with the worker classes below, so they must be set before
 * any worker starts.
 *
 * Startup activity that connects the scan service and loads the settings before the scan screens
 * can be used.
 */

public class MainActivity extends FragmentActivity {

	// Manage the paper setting button
	private class ButtonPaperSetting {
		/**
		 * Views of the paper (original size / sides) button, looked up once in onCreate.
		 * setScanSettingData rewrites the texts and the orientation icon, and moves fbSizeLayout
		 * down when a duplex text is shown so the two lines do not overlap.
		 */
		public FrameLayout btn;
		public TextView fbSize;
		public LinearLayout fbSizeLayout;
		public TextView fbDuplex;
		public ImageView fbOrient;
	}

	// Manage the type and resolution setting button
	private class ButtonTypeAndResolution {
		/**
		 * Views of the file type and resolution button. fbType shows the selected PDF type for PDF
		 * files and the file setting's own resource otherwise; fbResolution shows the selected
		 * resolution. Both are filled by setScanSettingData.
		 */
		public FrameLayout btn;
		public TextView fbType;
		public TextView fbResolution;
	}

	// Manage the color setting button
	private class ButtonColor {
		/**
		 * Views of the color button. fbColorTxt2 is a second text line that setScanSettingData
		 * shows only for the colors that need two lines (mono text/line art, colour text/photo,
		 * mono drawing) and hides for the rest; fbColorImg takes the color's feedback icon.
		 */
		public FrameLayout btn;
		public TextView fbColorTxt;
		public TextView fbColorTxt2;
		public ImageView fbColorImg;
	}

    /**
     * Shows and hides a progress overlay by toggling its visibility, not by adding and removing
     * it, so show() and close() can be called any number of times in any order. One instance is
     * created per onCreate through createProgressView and kept in a static field.
     */
    public class ProgressViewManager {
        private FrameLayout viewProgress;
        private ViewGroup parent;

        /**
         * Starts the overlay INVISIBLE and attaches it to the parent only when it has no parent
         * yet. ViewGroup.addView throws if the child already belongs to another parent, so this
         * check lets the same inflated view be passed in more than once.
         */
        public ProgressViewManager(final ViewGroup parent, FrameLayout fl) {
            this.parent = parent;
            this.viewProgress = fl;
            this.viewProgress.setVisibility(View.INVISIBLE);
            if (this.viewProgress.getParent() == null) {
                this.parent.addView(this.viewProgress);
            }
        }

        /**
         * Visibility change only. The view is never removed, so calling show twice or after close
         * just sets VISIBLE again. The null check covers a manager whose view was not set.
         */
        public void show() {
            if (viewProgress != null) {
                viewProgress.setVisibility(View.VISIBLE);
                Log.d("KS:AC:Main", "showProgress");
            }

        }

        /**
         * Sets INVISIBLE rather than GONE, so the overlay keeps its place in the layout while
         * hidden. onDestroy calls this on the static manager during teardown.
         */
        public void close() {
            if (viewProgress != null) {
                viewProgress.setVisibility(View.INVISIBLE);
                Log.d("KS:AC:Main", "closeProgress");
            }

        }
    }


    /**
     * Holds a start request back until the device can take it. The start button runs this when
     * power mode, foreground result or connect state does not allow an immediate start.
     * doInBackground blocks on the SystemDataHolder latch until endScanRequestWaitTask counts it
     * down, then either starts the job or, if cancelled first, only clears the wait flag.
     */
    private class ScanRequestWaitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Set here on the background thread, before the wait. enableSettingKey reads this flag
            // and leaves the setting buttons disabled while it is true, so the user cannot change
            // settings while a start request is queued.
            isScanRequestWaitFlag = true;
            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            // createLatch must run before getLatch so that this task and endScanRequestWaitTask
            // share the same latch. endScanRequestWaitTask returns without action when the latch
            // is null or already at zero, so a release cannot happen before this point.
            sysDataHolder.createLatch();
            CountDownLatch latch = sysDataHolder.getLatch();
            try {
                // Blocks this worker thread, not the UI, until another path calls countDown. If
                // the wait is interrupted, the code goes on as if released and checks isCancelled
                // below.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // endScanRequestWaitTask cancels this task before counting down only on the manual
            // path (reserve dialog cancelled, error or blue dialog). isCancelled therefore tells a
            // user abort from a device-ready release. On abort only the flag is cleared, on the UI
            // thread, which also re-enables the setting keys if they were wanted.
            if (isCancelled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScanRequestWaitFlagOff();
                    }
                });
            } else {
                // Device became ready: the job start is sent from this worker thread.
                // isScanRequestWaitFlag stays set on this path; endScanRequestWaitTask already
                // disabled the setting keys before releasing the latch.
                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
            }

            return null;
        }

    }

    /**
     * Polls the scan service for its current attribute set and hands the first non-empty set to
     * mScanServiceAttrListener as if a device event had arrived. It is started after the connect
     * state comes back or power mode leaves fast-boot, so the start key and warnings catch up with
     * the scanner's present state.
     */
    private class ScanRequestAttributeTask extends AsyncTask<Intent, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Intent... params) {

            // Up to API_RETRY_COUNT attempts with API_RETRY_TIME ms between them, about 100 × 100
            // ms = 10 s when no 404 occurs. Cancellation is checked at the start of each attempt,
            // so onDestroy's cancel(false) ends the loop within one sleep.
            for (int i = 0; i < API_RETRY_COUNT; i++) {
                if (isCancelled()) {
                    return null;
                }
                try {
                    ScanServiceAttributeSet notifySet = mApplication.getScanService().getAttributes();

                    // An empty set counts as not ready yet: the loop falls through to the sleep
                    // and asks again. Only the first non-empty set is delivered.
                    if (notifySet.size() > 0) {
                        mScanServiceAttrListener.attributeUpdate(new ScanServiceAttributeEvent(notifySet));
                        break;
                    }
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    if (e.isNotRetryStatus()) {
                        // Any other non-retry status ends the loop with nothing delivered.
                        // Retriable statuses skip this block and reach the sleep below.
                        if (404 == e.getStatusCode()) {
                            // 404の場合はリトライ回数をリセットして即再試行
                            i = 0;
                            continue;
                        } else {
                            break;
                        }
                    }
                }
                // Reached after an empty result or a retriable error. An interrupt only shortens
                // the wait.
                try {
                    Thread.sleep(API_RETRY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // Member
    // /////////////////////////////////////////////////////////////////////////////////////////
    private static final int API_RETRY_COUNT = 100;
    /**
     * Milliseconds slept between attribute polls. Together with API_RETRY_COUNT it caps one poll
     * run at about 10 seconds.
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
     * The view managers are static, so other classes can reach them through MainActivity. They are
     * replaced in every onCreate by the create*View methods and therefore point at the views of
     * the most recently created instance.
     */
    public static PleaseWaitViewManager mPleaseWaitViewManager;
    public static ProgressViewManager mProgressViewManager;
    public static RunningViewManager mRunningViewManager;
    /**
     * Saved bundle from onRestoreInstanceState. It is non-null only while RestoreStateTask is
     * restoring. Several checks ("null == mSaveState") use it to hold back scan-in-use dialogs and
     * call data during that time, and RestoreStateTask.onPostExecute clears it.
     */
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
    /**
     * The task fields below are kept so the same task can be cancelled before it is restarted and
     * cancelled in onDestroy; each restart site cancels the old instance before creating a new
     * one.
     */
    private CheckRestrictionPanelInfoTask mCheckRestrictionPanelInfoTask;
    private ConfigChangeEventListener mConfigChangeEventListener;
    private ConfigurationDataHolder mConfigurationDataHolder;
    RelativeLayout mContainerFeedbackarea;
    private DestinationSettingDataHolder mDestSettingDataHolder;
    /**
     * SystemClock.uptimeMillis() taken when the offline dialog was shown. attributeUpdate uses it
     * to decide whether to close that dialog after a 2 s delay or at once, and resets it to 0
     * afterwards.
     */
    private long mDispDiagTime;
    private DestinationSettingDataHolder.GetCacheEntryListTask mGetCacheEntryListTask;
    private DestinationSettingDataHolder.GetCacheTagListTask mGetCacheTagListTask;
    ImageView mImageStartKeyEffect;
    private ScanApplication.NotifyForegroundAppWaitTask mNotifyForegroundAppWaitTask;
    /**
     * Written under lockOfflineState by attributeUpdate whenever the scanner reports or clears the
     * OFFLINE reason.
     */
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
    /**
     * Filled lazily in setScanSettingData from mApplication.getScanSettingDataHolder(), the same
     * getter that fills mScanSettingDataHolder in onCreate; setScanSettingData reads the selected
     * PDF type through it.
     */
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
     * True while ScanRequestWaitTask is waiting for its latch. enableSettingKey only records the
     * request while this is true, and setScanRequestWaitFlagOff applies it afterwards.
     */
    private boolean isScanRequestWaitFlag = false;
    /**
     * Created when the activity is constructed on the main thread, so every Runnable posted here
     * runs on the UI thread. Worker tasks and device listeners use it for all view changes.
     */
    private Handler mHandler = new Handler();
    /**
     * Error level from the last attribute update. isEnableLoadData refuses new intents while it is
     * ERROR or FATAL_ERROR, and dispOnResumeAlertDialog does nothing while it is null.
     */
    private OccuredErrorLevel mErrorLevel = null;
    /**
     * Guard for authLimitScannerFunc so only one permission check and warning dialog runs at a
     * time. It is cleared when that dialog returns (request 4000), when the check passes, and when
     * an auth event reports a change.
     */
    private boolean mIsAuthViewShow = false;
    /**
     * True while the scanner alert dialog shown through mApplication.displayAlertDialog is up. It
     * chooses between display and update, suppresses foreground error dialogs at boot, and is
     * cleared when the error ends or power mode enters fast-boot.
     */
    private boolean mIsDispAlertDialog = false;
    /**
     * Set when power mode rises to 4 or more and cleared by the next attribute update. While set,
     * endScanRequestWaitTask does not release a waiting start request automatically.
     */
    private boolean mIsFastboot = false;
    /**
     * AuthRestriction taken from the start-up info by ScanRestThread. ScanGetRestrictTask uses it
     * once in place of its first getScanAuth call and then clears it, so later rounds query the
     * device.
     */
    AuthRestriction mFirstBootRetAuth = null;
    /**
     * Set by onNewIntent when the new intent carries PROGRAM_NO or INFO_JOB_DATA. onResume then
     * calls requestCallProgram instead of updateSettingChange, and requestCallProgram clears it.
     * While true, closePleaseWaitConditions keeps the wait screen up.
     */
    private boolean mRequestCallProgram = false;
    private boolean mhasFocus = false;
    private Object lockAlertDialog = new Object();
    private Object lockOfflineState = new Object();
    private boolean mDispOfflineMsg = false;
    private boolean mOfflineMode = false;
    private boolean mNotUpdateOnline = false;
    private boolean mConfigChanged = false;
    /**
     * Click latch shared by the setting, start and destination buttons. The first accepted click
     * sets it false, so a second tap before the child screen opens is ignored. onResume and the
     * total-destination OK button set it true again.
     */
    private boolean mIsClickButton = true;
    /**
     * Lets the first onPrepareOptionsMenu run without a buzzer; every later menu preparation plays
     * one.
     */
    private boolean mFirstBootFlag = true;
    /**
     * Set by the init tasks when the device link or any setup step fails. ScanGetRestrictTask then
     * does nothing, and ScanServiceInitTask.onPostExecute shows the "not use application" dialog,
     * whose result finishes the activity.
     */
    private boolean isNotConnectCTL = false;
    /**
     * Set when getScanAuth answers 403 in ScanGetRestrictTask. It suppresses the retry error
     * dialog for that failure, and the next auth-state change with function access clears it and
     * runs updateCacheInfo.
     */
    private boolean mIsFaildUpdate = false;
    private boolean isStop = false;
    private ScanRestThread mScanRestThread = null;
    private SystemRestThread mSystemRestThread = null;
    /**
     * Set when the device reports shutdown-ready, either as an event or found at start by
     * ScanServiceInitTask. closeDialog then also closes the "not use application" and
     * foreground-error dialogs.
     */
    private boolean mIsShutDownReady = false;
    private Object lockScannerState = new Object();
    /**
     * Remembers that the start key was meant to be enabled. enableStartKey sets it even when the
     * scanner state keeps the button off, and disableStartKeyScanState leaves it set. That lets
     * attributeUpdate turn the key back on once the scanner is IDLE or STOPPED with originals
     * placed; disableStartKey clears it.
     */
    private boolean mStartKeyEnableFlag = false;
    /**
     * Remembers the last enable or disable request for the setting keys, so
     * setScanRequestWaitFlagOff knows whether to enable them once the start wait ends.
     */
    private boolean mSettingKeyEnableFlag = false;
    /**
     * Request codes started through startActivityForResult whose result has not arrived yet. It
     * acts as a set: each code is stored once and removed on its first result, so a second result
     * for the same code is ignored.
     */
    private List<Integer> mCallStartActivityList = new ArrayList<>();
    /**
     * Lets onKeyDown rebuild the options menu on the first MENU key press only.
     */
    private boolean mOneTimeFlag = true;

	public enum ResetAuthRestrictReason {
		RESET_BTN_LONG_TOUCH,
		AUTH_STATUS_NOTIFY,
		OTHER
	}

	/**
	 * Reacts to configuration-change counts pushed by the device. A count that differs from the
	 * stored one triggers a refresh of the cached address data through updateCacheInfo.
	 */
	class ConfigChangeEventListenerImpl implements ConfigChangeEventListener {

		@Override
		public void onConnectState(int errorCode) {
		}

		/**
		 * Refreshes the cached information when the offline count has changed.
		 */
		@Override
		public void onConfigChangeEvent(int count) {
			// A stored count of -1 only records the new count and triggers no refresh. Example:
			// stored 3, event 4 → updateCacheInfo runs and 4 is stored; a later event 4 stores 4
			// again without a refresh.
			int offlineExCount = mApplication.getOfflineExCount();
			Log.d("KS:AC:Main", "onConfigChangeEvent() count:" + count);
			Log.d("KS:AC:Main", "onConfigChangeEvent() offlineExCount:" + offlineExCount);
			if (-1 != offlineExCount && offlineExCount != count) {
				Log.d("KS:AC:Main", "updateCacheInfo() CALL");
				updateCacheInfo();
			}
			mApplication.setOfflineExCount(count);
		}
	}

	class ScanResetSettingEventListenerImpl implements ScanResetSettingEventListener {

		@Override
		public void onChangeScanResetSetting(String reason) {
			// Passes the device's reset-setting reason on to the state machine, which decides what
			// to clear.
			mStateMachine.actResetScanSetting(reason);
		}
	}

	// Resets the scan settings when the auto reset timer fires
	class AutoResetTimerEventListenerImpl implements AutoResetTimerEventListener {

		@Override
		public void onAutoResetTimer() {
			// isExecFinish true with a null reason, so resetScanSetting also resets the auth
			// restriction after clearing destinations and settings, showing the restriction dialog
			// when the app holds the foreground.
			resetScanSetting(true, null, false);
		}

		@Override
		public void onAutoResetTimer(boolean isTimeout) {
		}

	}

	/**
	 * This method is called when the activity is started.
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_main);

		mProgramName = (TextView) findViewById(R.id.txt_top_pgm_title);
		mRootLayout = (RelativeLayout) findViewById(R.id.activity_root);
		mTitle = (TextView) findViewById(R.id.txt_top_apl_title);
		mAplIcon = (ImageView) findViewById(R.id.img_top_apl_icon);
		mPgmIcon = (ImageView) findViewById(R.id.img_pgm_icon);

		mResetText = (TextView) findViewById(R.id.txt_func_reset);

		mApplication = (ScanApplication) getApplication();
		mApplication.getStateMachine();
        // Another registered instance means this one is a duplicate: it finishes at once and
        // registers nothing. onDestroy checks the same registration, so the duplicate's teardown
        // does not remove the active instance's listeners.
        MainActivity registerdActivity = (MainActivity) ScanStateMachine.getActivity();
        // Because the activity stack is not empty and instance of activity is already exist
        // When call onCreate this stack will be finish
        if ((null != registerdActivity) && (registerdActivity != this)) {
            Log.i("KS:AC:Main", "onCreate return");
            finish();
            return;
        }
        // Initialize condition of back display information when activity launch
        mApplication.setBackDisp(false);
        mApplication.sendNotifyLaunch();
        mApplication.getScanService().reqStartHelpService();
		// Created before any task starts, because ScanServiceInitTask, ScanRestThread and
		// ScanRequestAttributeTask all register or call this same listener object.
		mScanServiceAttrListener = new ScanServiceAttributeListenerImpl();

		//Keep reference of ScanSettingDataHolder.
		mScanSettingDataHolder = mApplication.getScanSettingDataHolder();

		//Keep reference of DestinationSettingDataHolder.
		mDestSettingDataHolder = mApplication.getDestinationSettingDataHolder();

		//Keep reference of AuthSettingDataHolder.
		mAuthSettingDataHolder = mApplication.getAuthSettingDataHolder();

		//Keep reference of ConfigurationDataHolder.
		mConfigurationDataHolder = mApplication.getConfigurationDataHolder();

		mStateMachine = mApplication.getStateMachine();
		// Registered only after the duplicate check, so getActivity returns this instance from
		// here on. onDestroy registers null again.
		ScanStateMachine.registActivity(this);

		// The listeners created here are registered with ScanService by ScanServiceInitTask on its
		// worker thread and removed in onDestroy. They must exist before that task runs.
		mScanSystemEventListener = new ScanSystemEventListenerImpl();


		mScanAuthEventListener = new ScanAuthEventListenerImpl();

		mScanResetTimerEventListener = new ScanResetTimerEventListenerImpl();
		mScanResetSettingEventListener = new ScanResetSettingEventListenerImpl();
		mScanSendJobEventListener = new ScanSendJobEventListenerImpl();
		mConfigChangeEventListener = new ConfigChangeEventListenerImpl();

		// The view managers must exist before the tasks and listeners start, since those post
		// calls into them (wait screen, warnings, running view).
		createRunningView();
		createWarningView();
		createPleaseWaitView();
		createProgressView();

		mAutoResetEventListener = new AutoResetTimerEventListenerImpl();

        Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-1 ###");

        Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-2 ###");

		// Glow image over the start button. enableStartKey makes it visible and starts
		// mStartKeyAnim; both disable methods hide it and clear the animation.
		mImageStartKeyEffect = (ImageView) findViewById(R.id.img_startkey_effect);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.sim_bt_start_e));
		mImageStartKeyEffect.setVisibility(View.INVISIBLE);
		mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);

		mButtonDestination1 = (LinearLayout) findViewById(R.id.btn_address0);
		// Pattern shared by the setting buttons: buzz, block more clicks, stop the auto-reset
		// timer for the screen change (onResume restarts it for the same reason), store the
		// request code in the application, then open the child screen for a result. Request 1000
		// returns to the destination branch of onActivityResult.
		mButtonDestination1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(1000);

					Intent intent = new Intent(MainActivity.this, AddressActivity.class);
					intent.putExtra("ADDRESS_CUR_MODE", "MODE_APPEND");
					startActivityForResult(intent, 1000);
				}
			}
		});

		// Second destination button with the same action. setDestinationVisivility shows this one
		// and hides the first once at least one destination is registered, and does the opposite
		// when none is.
		mButtonDestination2 = (LinearLayout) findViewById(R.id.btn_address1);
		mButtonDestination2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(1000);

					Intent intent = new Intent(MainActivity.this, AddressActivity.class);
					intent.putExtra("ADDRESS_CUR_MODE", "MODE_APPEND");
					startActivityForResult(intent, 1000);
				}
			}
		});

		mButtonColor = new ButtonColor();
		mButtonColor.btn = (FrameLayout) findViewById(R.id.btn_set_color);
		mButtonColor.fbColorImg = (ImageView) findViewById(R.id.img_fb_set_color);
		mButtonColor.fbColorTxt = (TextView) findViewById(R.id.txt_fb_set_color);
		mButtonColor.fbColorTxt2 = (TextView) findViewById(R.id.txt_fb_set_color2);
		// Opens ScanSetActivity on page 0 with request 3100. That code has no case of its own in
		// onActivityResult; only a RESULT_OK there makes updateSettingChange redraw the buttons.
		mButtonColor.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3100);

					Intent intent = new Intent(MainActivity.this, ScanSetActivity.class);
					intent.putExtra("SCANSET_CUR_FLAGMENT", 0);
					startActivityForResult(intent, 3100);
				}
			}
		});

		mButtonFileSetting = new ButtonTypeAndResolution();
		mButtonFileSetting.btn = (FrameLayout) findViewById(R.id.btn_set_typereso);
		mButtonFileSetting.fbType = (TextView) findViewById(R.id.txt_fb_set_type);
		mButtonFileSetting.fbResolution = (TextView) findViewById(R.id.txt_fb_set_resolution);
		// Same flow as the color button, opening page 1 with request 3200.
		mButtonFileSetting.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3200);

					Intent intent = new Intent(MainActivity.this, ScanSetActivity.class);
					intent.putExtra("SCANSET_CUR_FLAGMENT", 1);
					startActivityForResult(intent, 3200);
				}
			}
		});

        mButtonSide = new ButtonPaperSetting();
        mButtonSide.btn = (FrameLayout) findViewById(R.id.btn_set_paper);
        mButtonSide.fbSizeLayout = (LinearLayout) findViewById(R.id.layout_paper_size);
        mButtonSide.fbSize = (TextView) findViewById(R.id.txt_fb_set_paper_size);
        mButtonSide.fbDuplex = (TextView) findViewById(R.id.txt_fb_set_paper_duplex);
        mButtonSide.fbOrient = (ImageView) findViewById(R.id.img_fb_set_paper_orient);

		// Same flow, opening page 4 with request 3300; this one builds the Intent from the
		// application context.
		mButtonSide.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3300);

					Intent intent = new Intent(getApplicationContext(), ScanSetActivity.class);
					intent.putExtra("SCANSET_CUR_FLAGMENT", 4);

					startActivityForResult(intent, 3300);
				}
			}
		});

		mButtonOther = (FrameLayout) findViewById(R.id.btn_func_other);
		// Same flow for the "other" button, opening page 8 with request 3400.
		mButtonOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3400);

					Intent intent = new Intent(getApplicationContext(), ScanSetActivity.class);
					intent.putExtra("SCANSET_CUR_FLAGMENT", 8);

					startActivityForResult(intent, 3400);
				}
			}
		});

		// Hidden at start. setupButton shows it later, during ScanServiceInitTask, when the scan
		// settings offer more than one preview label.
		mButtonOther.setVisibility(View.GONE);


		ImageView start = (ImageView) findViewById(R.id.img_start);
        start.setImageDrawable(ImageResource.createSelector(getApplicationContext().getResources(), R.raw.sim_bt_start_n, R.raw.sim_bt_start_w));

        mButtonStart = (ViewGroup) findViewById(R.id.btn_start);
		// Start button: continues a job that is stopped waiting, starts a new job when the device
		// is ready, or shows the reserve dialog and queues the start in ScanRequestWaitTask.
		mButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					// Reset stays disabled while the start is being processed; onResume re-enables
					// it through setButtonResetEnabled.
					mButtonReset.setEnabled(false);

					mTotalDestViewManager.removeDestView(true);

					// In the stopped-countdown and stopped-warning states the key continues the
					// current job: the countdown and warning are removed first so they do not run
					// on after the continue.
					if(mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
							|| mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) {
						mWarningViewManager.stopCountDownTimer();

						mWarningViewManager.removeMessage();

						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_CONTINUE);
					} else if (4 > mApplication.getSystemDataHolder().getPowerMode()
							&& 0 == mApplication.getNotifyForegroundAppResult()
							&& mApplication.getSystemDataHolder().getConnectState()) {
						// Reached only when power mode is below 4, the foreground notification
						// result is 0 and the connect state is true. If any of the three fails,
						// the else branch below queues the start.
						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
					} else {
						// warn to user
						startDialogActivity(
								new Message("msg_start_reserve_dlg", null),
								4700);
						// Shown with request 4700; if the user cancels that dialog,
						// onActivityResult calls endScanRequestWaitTask(true), which cancels this
						// task before releasing it. The field is replaced on every queued start.
						mScanRequestWaitTask = new ScanRequestWaitTask();
						CompatUtils.executeTask(mScanRequestWaitTask, new Void[0]);
					}
				}
			}
		});

		mButtonReset = (RelativeLayout) findViewById(R.id.btn_reset);
		// Reset: clears destinations and settings now, or asks the state machine to clear them
		// later while job history is being fetched. In the stopped states it also cancels the job;
		// otherwise it removes the warning bar when the scanner is IDLE. The auto-reset timer is
		// restarted afterwards.
		mButtonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mIsClickButton) {
					ScanBuzzer.play();

					if(!mStateMachine.isGettingJobHistory()) {
						clearDessScanSetting();
					} else {
						mStateMachine.clearDessScanSettingLater();
					}

					if(mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
							|| mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) {
						mWarningViewManager.stopCountDownTimer();

						mWarningViewManager.removeMessage();

						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_CANCEL);
					} else if (isExistScanServiceAttributeSet()) {
		                ScannerState state = (ScannerState) mScanServiceAttributeSet.get(ScannerState.class);
		                if (state == ScannerState.IDLE) {
							mWarningViewManager.removeMessage();
		                }
					}
					mApplication.getAutoResetTimer().startTimer();
				}
			}
		});

	    // Long-press detector on the same reset button. It returns false, so the click listener
	    // above still runs and a long press both clears the settings and resets the auth
	    // restriction.
	    mButtonReset.setOnTouchListener(new View.OnTouchListener() {
	        long time = 0;

	        @Override
	        public boolean onTouch(View view, MotionEvent mEvent) {
	            switch (mEvent.getAction()) {
		            case MotionEvent.ACTION_DOWN:
	                {
		                time = mEvent.getEventTime();
		                break;
	                }
		            case MotionEvent.ACTION_UP:
	                {
			            // Compares event times of down and up. Example: down at 10 000 ms, up at
			            // 12 500 ms → 2 500 > 2 000, so the restriction is reset with its dialog;
			            // resetAuthRestrict ignores this reason until the restriction has been
			            // checked once.
			            if ((mEvent.getEventTime() - time) > 2000) {
				            resetAuthRestrict(ResetAuthRestrictReason.RESET_BTN_LONG_TOUCH, true);
			            }
		                time = 0;
		                break;
	                }
	            }
	            return false;
	        }
	    });


		mTotalAddressNum = (TextView) findViewById(R.id.txt_selected_address_num);
		mContainerFeedbackarea = (RelativeLayout) findViewById(R.id.container_feedbackarea);

		// Manages the popup that lists every destination; the start button and clearDesstination
		// close it, and setDestinationVisivility refreshes its count while open.
		mTotalDestViewManager = new TotalDestViewManager((ViewGroup) findViewById(R.id.container_totaldestview),
				(TextView) findViewById(R.id.txt_totaldest_num),
				(Button) findViewById(R.id.btn_totaldest_ok));

		FragmentTransaction ft;
		Bundle args;

		// The fragments are added only on a fresh start. After recreation the fragment manager
		// restores them into the same containers, which is where setDestinationData and
		// ScanServiceInitTask look them up by container id.
		if (savedInstanceState == null) {

			/*
			 * Fragment of top(Default display)
			 */
			TotalAddressListFragment list_top = new TotalAddressListFragment();
			args = new Bundle();
			args.putBoolean("isReadOnly", true);
			list_top.setArguments(args);

			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container_frg_totaladd_top, list_top, "TAG_FEEDBACK_TOTAL_ADDRESS_LIST_TOP");

			/*
			 * Fragment of popup
			 */
			TotalAddressListFragment list_popup = new TotalAddressListFragment();
			args = new Bundle();
			args.putBoolean("isReadOnly", false);
			list_popup.setArguments(args);

			ft.replace(R.id.container_frg_totaladd_popup, list_popup, "TAG_FEEDBACK_TOTAL_ADDRESS_LIST_POPUP");

			ft.commit();
		}

		mButtonCheckAddress = (Button) findViewById(R.id.btn_check_address);
		// Opens the destination popup with the current count. It does not clear mIsClickButton;
		// the popup's OK button sets it true again.
		mButtonCheckAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mIsClickButton) {
					ScanBuzzer.play();

					int num = mApplication.getDestinationCount();

					mTotalDestViewManager.dispTotalDestView(num);
				}
			}
		});

		mWindowDark = (FrameLayout) findViewById(R.id.window_dark);

	    // A zero-length 1→0 alpha animation with fill-after makes the dark overlay transparent at
	    // once. onPause fades it back in over 300 ms.
	    AlphaAnimation animation = new AlphaAnimation(1.0F,0.0F);

		animation.setDuration(0);
		animation.setFillAfter(true);
		mWindowDark.startAnimation(animation);

		// Setting keys stay disabled until the auth and restriction checks enable them; the start
		// key is disabled too below.
		disableSettingKey();

		// A new activity has no task yet; the check keeps the same cancel-then-restart sequence
		// used by onRestart.
		if (mScanServiceInitTask != null) {
			mScanServiceInitTask.cancel(false);
		}

		mScanServiceInitTask = new ScanServiceInitTask();
		// The launch intent is passed in so that the task can read PROGRAM_NO or INFO_JOB_DATA
		// through getCallData and return the result to onPostExecute.
		mScanServiceInitTask.execute(getIntent());


		// Runs the restriction check in its own task; its onPostExecute sends
		// ACTIVITY_BOOT_COMPLETED while the state machine is still INITIAL.
		mScanGetRestrictTask = new ScanGetRestrictTask();
		mScanGetRestrictTask.execute(new Void[0]);

		disableStartKey();

		// Sent last, after every view, listener and task above exists.
		mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_CREATED);
	}

    /**
     * Clears destinations, restores the default scan settings and redraws the buttons, then checks
     * the ADF range against the display length unit; any message returned is shown with request
     * code 0, so no result comes back.
     */
    public void clearDessScanSetting() {
        clearDesstination();
        mScanSettingDataHolder.setDefSetting();
        setScanSettingData();

        Message message = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder().getDisplayLengthUnit());
        if (message != null) {
            startDialogActivity(message, 0);
        }
    }

    /**
     * Same zero-length fade as in onCreate and onResume. onActivityResult uses it before running
     * the restriction check after request 4000.
     */
    public void windowTurnLight() {
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(0L);
        anim.setFillAfter(true);
        mWindowDark.startAnimation(anim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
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

        // A code that is not pending (never started here, or already answered) is dropped before
        // any state is changed.
        if (!mCallStartActivityList.contains(reqCode)) {
            Log.i("KS:AC:Main", "ActivityResult return");
            return;
        }
        // 追加済み要求コードを一回だけ許可する
        mCallStartActivityList.remove(Integer.valueOf(reqCode));

        if (intent != null) {
            intent.getExtras();
        }

        // The timer is stopped for the screen change here and restarted by onResume, which runs
        // after this method.
        mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);

        // Clears the request code and child activity the application records for the open child
        // screen, so finishStartedActivity and isDispDialog no longer see it.
        mApplication.setActivityReqCode(0);
        mApplication.setActivity(null);

        // 結果コード99は操作制限の結果として扱う
        if (resCode == 99) {
            // Example: ScanSetActivity returning result code 99 for request 3100 is handled by the
            // 4000 branch below and runs the restriction check.
            reqCode = 4000;
        }

        switch (reqCode) {
            case 1000:
                // 宛先一覧
                if (mDestSettingDataHolder.getDestinationSetting().size() > 0) {
                    // The destination area depends only on whether the holder has any destination:
                    // with one or more, the count and the start key are shown.
                    setDestinationVisivility(true);
                } else {
                    setDestinationVisivility(false);
                }
                break;
            case 2000:
                // ダイアログ
                if (resCode != Activity.RESULT_OK) {
                    // Dialog result for request 2000: result code 3 cancels the job, 2 leaves the
                    // state alone, and any other code except RESULT_OK moves the job to the
                    // stopped-preview state.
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
                // Marks the permission check as done. A user who is neither machine administrator
                // nor allowed the function cannot use the screen, so the activity finishes.
                mAuthSettingDataHolder.isAuthChecked = true;
                if (!mAuthSettingDataHolder.isMachineAdministrator() && !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                    finish();
                    return;
                }
                windowTurnLight();
                // Posted so that the restriction check runs after this result has been handled.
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
                    // Puts the application state back to normal before finishing on an error
                    // dialog, so an error state is not left behind when the app closes.
                    mApplication.actAppStateNormal();
                }
                finish();
                break;
            case 4500:
                // 呼び出し時プログラム確認ダイアログ && プログラムから呼び出し
                if (resCode == Activity.RESULT_OK) {
                    // Request 4500 asks whether existing destinations may be dropped for a
                    // program. OK clears them and loads the program. Cancel drops the program
                    // number from the intent and closes the wait screen once the boot is over and
                    // closePleaseWaitConditions allows it.
                    mPleaseWaitViewManager.disp();
                    clearDesstination();
                    loadProgram();
                } else if (resCode == Activity.RESULT_CANCELED) {
                    getIntent().removeExtra("PROGRAM_NO");
                    if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                        if (closePleaseWaitConditions()) {
                            mPleaseWaitViewManager.close();
                        }
                    }
                }
                break;
            case 4700:
                if (resCode == Activity.RESULT_CANCELED) {
                    // Cancelling the reserve dialog aborts the queued start: the task is cancelled
                    // and its latch released.
                    endScanRequestWaitTask(true);
                }
                break;
            case 4800:
                // 呼び出し時プログラム確認ダイアログ
                if (resCode == Activity.RESULT_OK) {
                    // Same as request 4500 for job-history data instead of a program; cancel
                    // removes INFO_JOB_DATA so it is not loaded later.
                    mPleaseWaitViewManager.disp();
                    clearDesstination();
                    execCallData();
                } else if (resCode == Activity.RESULT_CANCELED) {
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
        if (resCode == Activity.RESULT_OK) {
            // Every RESULT_OK, including the setting pages' codes that have no case above, applies
            // pending setting changes.
            updateSettingChange();
        }
    }

    // スキャン設定反映
    private void updateSettingChange() {
        // Runs only when a setting page has flagged a change. It redraws the buttons, clears the
        // flag and switches back to the normal background, dropping any program title.
        if (mApplication.getSettingChange()) {
            setScanSettingData();
            mApplication.setSettingChange(false);

            setBackground("normal");
            if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
                    || mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) {
                // 続けて押下後の設定を反映する。
                for (ScanRequestAttribute attribute : mScanSettingDataHolder.getContinueRequestList()) {
                    // When the job is stopped waiting, the continue requests collected by the
                    // setting pages are copied into the application's scan conditions, then
                    // cleared so they are not applied twice.
                    mApplication.addScanConditionAttributeSet(attribute);
                }
                mScanSettingDataHolder.clearContinueRequestList();
            }
        }
    }

    /**
     * Also refreshes mScanServiceAttributeSet from the application. Every caller that reads that
     * field calls this method first, so the read sees the latest set stored by attributeUpdate.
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

        // Records this screen as the foreground one; closeDialog and the send-job listener set the
        // same name before closing dialogs.
        mApplication.setForegroundActivityName(getClass().getName());

        this.setIsClickButton(true);
        setButtonResetEnabled();

        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(0L);
        anim.setFillAfter(true);
        mWindowDark.startAnimation(anim);

        // A scan configuration without non-DSM destinations makes the app unusable, and request
        // 4100 finishes it. A missing configuration counts only after boot, because during INITIAL
        // it may simply not be loaded yet.
        if (this.mConfigurationDataHolder.getScanConfig() != null && !this.mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
            Message msg = new Message("msg_dsm_destination_limit_err", null);
            startDialogActivity(msg, 4100);
        } else if (this.mConfigurationDataHolder.getScanConfig() == null) {
            if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                Message msg = new Message("msg_scn_not_use_application", null);
                startDialogActivity(msg, 4100);
            }
        }

        // A pending program or history request takes the place of updateSettingChange;
        // requestCallProgram itself does nothing until the foreground result is 0.
        if (mRequestCallProgram == true) {
            requestCallProgram();
        } else {
            updateSettingChange();
        }

        SystemDataHolder holder = mApplication.getSystemDataHolder();
        // Power mode 4 or higher switches off the transition animation; the log text calls this
        // case fastboot.
        if (4 <= holder.getPowerMode()) {
            Log.i("KS:AC:Main", "Animation off, fastboot");
            overridePendingTransition(0, 0);
        }

        // Pairs with the stopTimer calls made with RESET_STOP_ACTIVITY_CHANGE by the buttons and
        // onActivityResult.
        mApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
    }

    @Override
    protected void onDestroy() {
        Log.i("KS:AC:Main", "onDestroy");
        super.onDestroy();

        mApplication.getStateMachine();
        MainActivity mainActivity = (MainActivity) ScanStateMachine.getActivity();
        // Another instance is registered, so this is the duplicate finished in onCreate. It
        // returns without removing listeners or cancelling tasks that belong to the registered
        // instance.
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
            // cancel(false) does not interrupt a running doInBackground; each task checks
            // isCancelled inside its retry loops and stops at the next check.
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

        // Stops the state machine's waiting task and clears the scan job object and the per-job
        // error counts used by isCreateSendJobEventDialog.
        mStateMachine.cancelStopedWaitingScanJobTask();
        mApplication.getScanJob().clearScanObject();
        mApplication.clearJobErrorDeliMap();
        mApplication.getDispInfo().deinit();

        Activity dialog = mApplication.getDialog();
        if (dialog != null) {
            // A dialog that is still showing is finished here only when checkNotAutoCloseMessageId
            // reports a message that is not closed automatically.
            if (mApplication.checkNotAutoCloseMessageId()) {
                Log.i("KS:AC:Main", "NotAutoCloseMsg finish");
                dialog.finish();
            }
        }

        // Resets the shared application state before the wait and progress screens are closed and
        // the activity is unregistered.
        mApplication.init();

        mPleaseWaitViewManager.close();
        mProgressViewManager.close();

        // Clearing the registration lets the next onCreate register itself instead of finishing as
        // a duplicate.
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
        // Runs before each display of the menu. HDD state 1 shows the three program items; any
        // other state hides them. The default and factory items follow the AccessRoles checks for
        // the current user and configuration.
        MenuItem menuDefault = menu.findItem(R.id.menu_default);
        MenuItem menuFactory = menu.findItem(R.id.menu_factory);
        MenuItem menuItemRegistProgram = menu.findItem(R.id.menu_regist);
        MenuItem menuItemCallProgram = menu.findItem(R.id.menu_call);
        MenuItem menuItemModifyProgram = menu.findItem(R.id.menu_manage);
        boolean isCanDefault;
        boolean isCanFactory;

        SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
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
            // The menu items were created in the old language; after onConfigurationChanged every
            // title is set again from resources and the flag is cleared.
            changeMenuLanguage(menu.findItem(R.id.menu_regist), R.string.txid_cmn_b_system_menu_regist_program);       // プログラム登録
            changeMenuLanguage(menu.findItem(R.id.menu_call), R.string.txid_cmn_b_system_menu_call_program);            // プログラム呼び出し
            changeMenuLanguage(menu.findItem(R.id.menu_manage), R.string.txid_cmn_b_system_menu_manage_program);        // プログラムの設定
            changeMenuLanguage(menu.findItem(R.id.menu_default), R.string.txid_cmn_b_system_menu_defaultprogram_setdefault);// デフオルト
            changeMenuLanguage(menu.findItem(R.id.menu_factory), R.string.txid_cmn_b_system_menu_defaultprogram_setfactory);// 出荷値復帰

            mConfigChanged = false;
        }

        // The first preparation happens without a user action (onKeyDown's invalidateOptionsMenu
        // on the first MENU press), so no buzzer is played for it.
        if (mFirstBootFlag) {
            mFirstBootFlag = false;
        } else {
            ScanBuzzer.play();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are accepted only while the state machine is IDLE, so program and default
        // changes cannot happen during a job.
        if (mStateMachine.getAplState() != ScanStateMachine.State.IDLE) return false;
        return mApplication.optionsItemSelected(item.getItemId());
    }

    // オプションメニュー表示対応
    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first MENU press forces the menu to be rebuilt so onPrepareOptionsMenu runs with
        // current HDD and permission data.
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

        // Display info is requested with false only when this app held the foreground, no alert
        // dialog is up, and the launch flag is still set (onNewIntent clears it for some start
        // reasons).
        if (mApplication.getNotifyForegroundAppResult() == 0) {
            if (mIsDispAlertDialog == false && mApplication.getNotifyLaunchFlag()) {
                mApplication.getDispInfo().request(false);
            }
        }

        // ヘルプサービスを終了する
        mApplication.getScanService().reqEndHelpService();

        // BackGroundへ移行した場合の処理
        mApplication.setBackDisp(true);
        // 999 marks the foreground as lost. The latch countDown releases ScanServiceInitTask if it
        // is waiting for the foreground result, and that task then treats 999 as a value that
        // needs no retry.
        mApplication.setNotifyForegroundAppResult(999);
        if (mApplication.getLatch() != null && mApplication.getLatch().getCount() >= 1) {
            mApplication.getLatch().countDown();
        }

        // The wait task is cancelled because the app is no longer in front to receive the result.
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

        // Still INITIAL means the first boot never completed. If no dialog is showing, both boot
        // tasks are started again from scratch.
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
                // Coming back after boot: the device is asked for its power mode again and the
                // buttons are redrawn from the holders.
                mApplication.getScanService().reqPowerModeAct();
            }
            setScanSettingData();
            mIsDispAlertDialog = false;
            // A fresh latch of count 1 for the next foreground result, which
            // onNotifyForegroundAppResultEvent or onStop will count down.
            mApplication.createLatch(1);

            // The flag is true while a restriction fetch is pending: updateCacheInfo sets it and
            // ScanGetRestrictTask.onPostExecute clears it. Only with no fetch pending does this
            // block decide about the wait screen.
            if (!mAuthSettingDataHolder.getIsRestrictDevaiceGet()) {
                if (mAuthSettingDataHolder.isAuthRestrictChecked != true && isFastbootAuth() != true) {
                    mPleaseWaitViewManager.disp();
                } else {
                    // Restriction checked (or no blocking device listed): offline keeps the wait
                    // screen. Online, unless a program load is pending, it closes and re-enables
                    // the keys, using the reduced set for the stopped-countdown and
                    // stopped-warning states.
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
            // An auth change arrived while in the background and has not been checked yet. For a
            // user-auth setup with scanner auth and no login, the auth state is requested again
            // before the permission check runs.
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
            // Replaces any earlier wait task so only one waits for the foreground result.
            mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
            CompatUtils.executeTask(mNotifyForegroundAppWaitTask, new Void[0]);

            // アプリがアクティブになったことを通知
            mApplication.sendNotifyLaunch();

            // ヘルプサービスを開始する
            mApplication.getScanService().reqStartHelpService();
        }
    }

    /**
     * Returns true when the app is IDLE or INITIAL but the scanner is PROCESSING or STOPPED and no
     * state is being restored, meaning another job holds the scanner. With isDlgDisp the
     * scan-in-use dialog opens with request 4100, whose result finishes the app.
     */
    public boolean dispScanUsed(boolean isDlgDisp) {
        boolean result = false;

        if (isExistScanServiceAttributeSet()) {
            // Example: app IDLE, scanner STOPPED, mSaveState null → true. The same scanner state
            // while RestoreStateTask runs returns false.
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

    private boolean isFastbootAuth() {
        // Returns true only when the restriction list holds none of the listed devices (user code,
        // key counter, key card, coin box, their variants, personal authentication, the others).
        // An empty list returns true, and the first match returns false.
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("KS:AC:Main", "onWinFocus:" + hasFocus);
		mhasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		// On gaining focus while the foreground result is not 0, the menu-key window flag is
		// cleared through setVisibleOptionMenu.
		if (hasFocus) {
			if (mApplication.getNotifyForegroundAppResult() != 0) {
				setVisibleOptionMenu(false);
			}
		}
	}

	/**
	 * Redraws the three setting buttons from the holder's current selections. Each part is skipped
	 * when its selection is null, so a holder that is not initialised yet leaves the old texts in
	 * place.
	 */
	public void setScanSettingData() {
		if(mScanSetting == null){
			mScanSetting = mApplication.getScanSettingDataHolder();
		}
		ScanSettingData colorData = mScanSettingDataHolder.getSelectedColor();
		if (colorData != null) {
			// Four colors use fixed two-line texts. Mono text/line art and mono drawing share the
			// first line and differ in the second, colour text/photo has its own pair, and auto
			// color has one line. Any other color uses its own feedback text on one line.
			if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_LINEART) {
				mButtonColor.fbColorTxt
						.setText(R.string.txid_scan_f_top_mono_text);
				mButtonColor.fbColorTxt2.setVisibility(View.VISIBLE);
				mButtonColor.fbColorTxt2
						.setText(R.string.txid_scan_f_top_text_line_art);
			} else if (colorData.getScanRequestAttribute() == ScanColor.COLOR_TEXT_PHOTO) {
				mButtonColor.fbColorTxt
						.setText(R.string.txid_scan_f_top_full_color_text);
				mButtonColor.fbColorTxt2.setVisibility(View.VISIBLE);
				mButtonColor.fbColorTxt2
						.setText(R.string.txid_scan_f_top_text_photo);
			} else if (colorData.getScanRequestAttribute() == ScanColor.MONOCHROME_DRAWING) {
				mButtonColor.fbColorTxt
						.setText(R.string.txid_scan_f_top_mono_text);
				mButtonColor.fbColorTxt2.setVisibility(View.VISIBLE);
				mButtonColor.fbColorTxt2
						.setText(R.string.txid_scan_f_top_drawing);
			} else if (colorData.getScanRequestAttribute() == ScanColor.AUTO_COLOR) {
				mButtonColor.fbColorTxt
						.setText(R.string.txid_scan_f_top_auto_color_select);
				mButtonColor.fbColorTxt2.setVisibility(View.GONE);
			} else {
				mButtonColor.fbColorTxt.setText(colorData
						.getFeedbackTextResId());
				mButtonColor.fbColorTxt2.setVisibility(View.GONE);
			}
			mButtonColor.fbColorImg
					.setImageDrawable(jp.co.velralio.advop.scanner.application.ImageResource
							.getImageDrawable(getResources(),
									colorData.getFeedbackIconResId()));
		}
		ScanSettingData fileSettingData = mScanSettingDataHolder
				.getSelectedFileSetting();
		if (fileSettingData != null) {
			// PDF files show the selected PDF type's text instead of the file setting's own
			// resource.
			if (fileSettingData.getResource().equals(
					FileSetting.FileFormat.PDF.toString())) {
				mButtonFileSetting.fbType.setText(mScanSetting.getSelectedPdfType().getFeedbackTextResId());
			} else {
				mButtonFileSetting.fbType.setText(fileSettingData
						.getFeedbackIconResId());
			}
		}
		ScanSettingData resolutionData = mScanSettingDataHolder
				.getSelectedResolution();
		if (resolutionData != null) {
			mButtonFileSetting.fbResolution.setText(resolutionData
					.getFeedbackTextResId());
		}

		ScanSettingData duplexData = mScanSettingDataHolder.getSelectedSide();
		// Layout parameters are in pixels: 176 wide, left margin 14. With a duplex line the size
		// block sits at top margin 50; without one it moves up to 36 into the freed space.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(176,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (duplexData != null) {
			mButtonSide.fbDuplex.setText(duplexData.getFeedbackTextResIdTop());
			params.leftMargin = 14;
			params.topMargin = 50;
			mButtonSide.fbSizeLayout.setLayoutParams(params);
		} else {
			params.leftMargin = 14;
			params.topMargin = 36;
			mButtonSide.fbSizeLayout.setLayoutParams(params);
		}

		ScanSettingData sizeData = mScanSettingDataHolder
				.getSelectedOriginalSize();
		String customSizeName = mScanSettingDataHolder.getCustomSizeName();
		if (sizeData != null) {
			// Custom sizes show the stored custom name and hide the orientation icon. Auto and
			// mixed hide the icon as well; all other sizes show it and use the shorter top-screen
			// text id.
			if (sizeData.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString()) || sizeData.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())) {
				mButtonSide.fbOrient.setVisibility(ImageView.GONE);
				mButtonSide.fbSize.setText(customSizeName);
			} else {
				int textResId = sizeData.getFeedbackTextResId();
				if (textResId == R.string.txid_scan_b_originalsize_auto || 
						textResId == R.string.txid_scan_f_original_menu_mixed) {
					mButtonSide.fbOrient.setVisibility(ImageView.GONE);
				}else {
					mButtonSide.fbOrient.setVisibility(ImageView.VISIBLE);
				}
				mButtonSide.fbSize.setText(getOriginalSizeTopTextId(textResId));
			}
			int iconResId = sizeData.getFeedbackIconResId();
			// An icon id of -1 leaves the current orientation image unchanged.
			if (iconResId != -1) {
				mButtonSide.fbOrient
						.setImageDrawable(jp.co.velralio.advop.scanner.application.ImageResource
								.getImageDrawable(getResources(),
										iconResId));
			}
		}
	}

	/**
	 * Maps a size text id from the setting screen to the shorter id used on this top screen.
	 * Example: txid_scan_b_originalsize_regular_sz_A4 → txid_scan_f_top_sz_A4. Ids with no case,
	 * such as custom sizes, are returned unchanged.
	 */
	private int getOriginalSizeTopTextId(int textResId){
		int retTextId = textResId;
		switch (textResId) {
		case R.string.txid_scan_b_originalsize_auto:
			retTextId = R.string.txid_scan_f_top_auto;
			break;
		case R.string.txid_scan_f_original_menu_mixed:
			retTextId = R.string.txid_scan_f_top_mixed;
			break;

		case R.string.txid_scan_b_originalsize_regular_sz_A3:
			retTextId = R.string.txid_scan_f_top_sz_A3;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_B4:
			retTextId = R.string.txid_scan_f_top_sz_B4;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_A4:
			retTextId = R.string.txid_scan_f_top_sz_A4;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_B5:
			retTextId = R.string.txid_scan_f_top_sz_B5;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_A5:
			retTextId = R.string.txid_scan_f_top_sz_A5;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_11x17:
			retTextId = R.string.txid_scan_f_top_sz_11x17;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_8d5x14:
			retTextId = R.string.txid_scan_f_top_sz_8d5x14;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_8d5x13:
			retTextId = R.string.txid_scan_f_top_sz_8d5x13;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_8d5x11:
			retTextId = R.string.txid_scan_f_top_sz_8d5x11;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5:
			retTextId = R.string.txid_scan_f_top_sz_5d5x8d5;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4:
			retTextId = R.string.txid_scan_f_top_sz_8d5x13d4;
			break;

		case R.string.txid_scan_b_originalsize_regular_sz_880x1189:
			retTextId = R.string.txid_scan_f_top_sz_880x1189;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_765x1085:
			retTextId = R.string.txid_scan_f_top_sz_765x1085;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_625x880:
			retTextId = R.string.txid_scan_f_top_sz_625x880;
			break;

		case R.string.txid_scan_b_originalsize_regular_sz_A0:
			retTextId = R.string.txid_scan_f_top_sz_A0;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_A1:
			retTextId = R.string.txid_scan_f_top_sz_A1;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_A2:
			retTextId = R.string.txid_scan_f_top_sz_A2;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_B1:
			retTextId = R.string.txid_scan_f_top_sz_B1;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_B2:
			retTextId = R.string.txid_scan_f_top_sz_B2;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_B3:
			retTextId = R.string.txid_scan_f_top_sz_B3;
			break;

		case R.string.txid_scan_b_originalsize_regular_sz_12x18:
			retTextId = R.string.txid_scan_f_top_sz_12x18;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_36x48:
			retTextId = R.string.txid_scan_f_top_sz_36x48;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_e:
			retTextId = R.string.txid_scan_f_top_sz_e;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_30x42:
			retTextId = R.string.txid_scan_f_top_sz_30x42;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_24x36:
			retTextId = R.string.txid_scan_f_top_sz_24x36;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_d:
			retTextId = R.string.txid_scan_f_top_sz_d;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_18x24:
			retTextId = R.string.txid_scan_f_top_sz_18x24;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_c:
			retTextId = R.string.txid_scan_f_top_sz_c;
			break;
		case R.string.txid_scan_b_originalsize_regular_sz_9x12:
			retTextId = R.string.txid_scan_f_top_sz_9x12;
			break;

		default:
			retTextId = textResId;
			break;
		}
		return retTextId;
	}

	public void clearDesstination() {
		// Empties the destination holder and resets its tag id to 1 and its tag index and entry
		// map, then hides the feedback area and popup. The count is set to 0 and the start key
		// disabled so no job can start with no destination.
		mButtonDestination1.setVisibility(View.VISIBLE);
		mButtonDestination2.setVisibility(View.INVISIBLE);
		mDestSettingDataHolder.getDestinationSetting().clear();
		mDestSettingDataHolder.setTagId(1);
		mDestSettingDataHolder.clearTagListIndex();
		mDestSettingDataHolder.deleteEntryMap();
		mContainerFeedbackarea.setVisibility(View.INVISIBLE);
		mTotalDestViewManager.removeDestView(false);
		mApplication.setDestinationCount(0);
		disableStartKey();
		setBackground("normal");
	}

	public void setButtonResetEnabled() {
		mButtonReset.setEnabled(true);
	}

	/**
	 * True when any scanner status detail maps to the DialogActivity kind. Callers then skip the
	 * alert dialog because the detail's own dialog is shown instead; null details give false.
	 */
	private boolean isDisplayDialog(ScannerStatusDetails scannerStatusDetails) {
		boolean result = false;

		if (scannerStatusDetails != null) {
			for (GetScannerStatusResponseBody.ScannerStatusDetail scannerStatusDetail : scannerStatusDetails
					.getScannerStatusDetails()) {
				String message_id = scannerStatusDetail.getMessage();
				if (getDialogKind(message_id).equals("DialogActivity")) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	private String getDialogKind(String message_id) {
		String rtn = "";

		// Sorts a message id into one of three display kinds: a modal DialogActivity, a line in
		// the warning bar (WarningInfoTable), or the blue event dialog. Unlisted ids return an
		// empty string, and attributeUpdate handles that case with closeMessage.
		if (message_id
				.equals("msg_scn_certification_warn_oneshot_confirm")
				|| message_id
						.equals("msg_scn_certification_warn")
				|| message_id
						.equals("msg_scn_certification_warn_confirm")
				|| message_id
						.equals("msg_scn_certification_warn_admin_confirm")
				|| message_id
						.equals("msg_scn_sp_linger_stpl_key_reset")
				||

				message_id
						.equals("msg_scn_sp_auto_exit_remove")
				|| message_id
						.equals("msg_scn_sp_exit_remove")
				|| message_id
						.equals("msg_scn_sp_auto_paper_end")
				|| message_id
						.equals("msg_scn_sp_paper_end")
				|| message_id
						.equals("msg_scn_sp_auto_paper_empty")
				|| message_id
						.equals("msg_scn_sp_paper_empty")
				|| message_id
						.equals("msg_scn_sp_auto_paper_empty_mantray")
				|| message_id
						.equals("msg_scn_sp_paper_empty_mantray")
				|| message_id
						.equals("msg_scn_sp_auto_paper_empty_roll")
				|| message_id
						.equals("msg_scn_sp_paper_empty_roll")
				||

				message_id
						.equals("msg_scn_col_reg_sam_pend")
				|| message_id
						.equals("msg_scn_deli_auto_res_printing")
				|| message_id
						.equals("msg_scn_deli_res_printing")
				|| message_id
						.equals("msg_scn_scan_hdd_error")
				|| message_id.equals("msg_scn_scan_used")

		) {
			rtn = "DialogActivity";
		} else if (message_id
				.equals("msg_scn_deli_history_full")
				|| message_id
						.equals("msg_scn_deli_history_full_certify")
				|| message_id.equals("msg_scn_org_remain")
				|| message_id.equals("msg_scn_rbusy_m_apl"))

		{
			rtn = "WarningInfoTable";
		} else if (message_id.equals("msg_scn_org_remove")) {
			rtn = "BlueDialog";
		}

		return rtn;
	}

	private boolean isCreateSendJobEventDialog(String message_id, String action,
			String jobId, GetJobStatusResponseBody.SendingInfo sendInfo) {
		boolean ret = false;

		// Decides whether a send-job status detail deserves a dialog. The five
		// capture/memory/mail-size ids always do, and the job stops being tracked as waiting to
		// send.
		if (message_id.equals("msg_scn_capture_file_max") || 
				message_id.equals("msg_scn_deli_mem_full_cancel") || 
				message_id.equals("msg_scn_deli_file_size_full_cancel") || 
				message_id.equals("msg_scn_deli_mail_size_over") || 
				message_id.equals("msg_scn_deli_mail_size_over_cer")
				) {
			ret = true;
			mApplication.removeSendWaitJobInfo(jobId);
		} else {
			// Other send-job actions need a job id and sending info. If any of the three
			// destination counts is missing, a dialog is shown without counting.
			if (ScanApplication.isSendJobAction(message_id) && jobId != null && sendInfo != null) {
				Integer sentDestCnt = sendInfo.getSentDestinationCount();
				Integer errDestCnt = sendInfo.getErroredDestinationCount();
				Integer totalDestCnt = sendInfo.getTotalDestinationCount();
				if (sentDestCnt == null || errDestCnt == null || totalDestCnt == null) {
					ret = true;
				} else {
					// Compare previous error send destination count with current error destination count of the send job
					Integer errDestCntBefore = mApplication.getJobErrDestCnt(jobId);
					// The first report for a job stores an error count of 0, so any error in it
					// counts as new.
					if (errDestCntBefore == null) {
						errDestCntBefore = 0;
						mApplication.putJobDeliMap(jobId, errDestCntBefore);
					}
					// Only an increase in errored destinations gives a dialog. Example: total 5,
					// before 0, now sent 3 errored 1 → dialog, store 1; next sent 4 errored 1 → no
					// dialog.
					if (errDestCntBefore < errDestCnt) {
						ret = true;
					}
					// When sent plus errored reaches the total, the job's entry is removed;
					// otherwise the current error count is stored for the next comparison.
					if ((sentDestCnt + errDestCnt) >= totalDestCnt) {
						// Delete job & send error destination count map if the send job is completed
						mApplication.removeJobDeliMap(jobId);
					} else {
						mApplication.putJobDeliMap(jobId, errDestCnt);
					}
					// A detail with no action value closes rather than shows. A dialog or stored
					// message with this id is closed or cleared, the job-error state is cleared
					// for job-error ids, and false is returned even after a counted increase.
					if (action == null) {
						if (message_id.equals(mApplication.getMessageId())) {
							Activity dlgAct = mApplication.getDialog();
							if (dlgAct != null) {
								mApplication.setForegroundActivityName(getClass().getName());
								dlgAct.finish();
							}
						}
						Message notForegroundMsg = mApplication.getNotForegroundMessage();
						if (notForegroundMsg != null) {
							String notForMsgId = notForegroundMsg.getMessageId();
							if (message_id.equals(notForMsgId)) {
								mApplication.setNotForegroundMessage(null);
								if (ScanApplication.isNotifyErrJobStateMsg(notForMsgId)
										|| ScanApplication.isSendJobStateErrorMsg(notForMsgId)) {
									mStateMachine.setAppStateJobErrClear();
								}
							}
						}
						Message sendJobErrMsg = mApplication.getSendJobErrMsg();
						if (sendJobErrMsg != null) {
							String sendMsgId = sendJobErrMsg.getMessageId();
							if (message_id.equals(sendMsgId)) {
							    mApplication.setSendJobErrMsg(null);
							    if (ScanApplication.isNotifyErrJobStateMsg(sendMsgId)
							    		|| ScanApplication.isSendJobStateErrorMsg(sendMsgId)) {
									mStateMachine.setAppStateJobErrClear();
							    }
							}
						}
						ret = false;
						// Once the count entry is gone (job complete), the job is no longer
						// tracked as waiting to send.
						if (mApplication.getJobErrDestCnt(jobId) == null) {
							mApplication.removeSendWaitJobInfo(jobId);
						}
					}
				}
			}
		}

		return ret;
	}

	public boolean isDispOfflineMsg() {
		return mDispOfflineMsg;
	}

	/**
	 * Reads PROGRAM_NO and INFO_JOB_DATA from the intents. When several are passed, the last one's
	 * values are used.
	 */
	private Bundle getCallData(Intent...intents) {
		Bundle bundle = null;
		Bundle retParams = null;

		int programNo = 0;
		String infoJobData = null;

		for (Intent intent : intents) {
			programNo = intent.getIntExtra("PROGRAM_NO", 0);
			infoJobData = intent.getStringExtra("INFO_JOB_DATA");
		}

		// A program number needs the program-call role; without it the access dialog opens with
		// request 4100, whose result finishes the app, and null is returned.
		if (programNo != 0) {
			boolean isCan = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(),
					mConfigurationDataHolder);
			if (!isCan) {
				startDialogActivity(new Message(
						"msg_program_no_access_auth_call", null),
						4100);
				return bundle;
			}

			ProgramInfoManager programInfoManager = mApplication
					.getProgramInfoManager();
			// The manager is closed in finally whether reading the program parameters works or
			// throws; on failure a generic error dialog opens and retParams stays null.
			try {
				programInfoManager.open();
				retParams = programInfoManager.getParams(programNo);

			} catch (ProgramInfoException e) {
				e.printStackTrace();
				startDialogActivity(new Message("msg_other_error",
						null), 0);
			} finally {
				programInfoManager.close();
			}
		}

		// Job-history data takes precedence: if both extras are present, the returned bundle holds
		// only INFO_JOB_DATA.
		if (infoJobData != null) {
			retParams = new Bundle();
			retParams.putString("INFO_JOB_DATA",
					infoJobData);
		}

		bundle = retParams;

		return bundle;
	}

	private void setCallData(Bundle params) {
		// The bundle is handled on a background task because loading it decodes JSON and may query
		// the address data.
		CompatUtils.executeTask(new LoadCallDataTask(), new Bundle[]{params});
	}

	private class LoadCallDataTask extends AsyncTask<Bundle, Void, Void> {
		@Override
		protected Void doInBackground(Bundle... params) {
			// A null bundle or one without INFO_JOB_DATA goes to setProgramData, which ignores
			// null. History data is loaded and then reported to the state machine as boot
			// completed.
			Bundle bundle = params[0];
			if (null == bundle || null == bundle.getString("INFO_JOB_DATA")) {
				setProgramData(bundle);
			} else {
				setHistoryData(bundle);
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_BOOT_COMPLETED);
			}
			return null;
		}

	}

	private void enableStartKey() {
		// Shares lockScannerState with attributeUpdate, so the scanner-state checks here do not
		// interleave with the start-key decision made there.
		synchronized (lockScannerState) {
			// Once auth has been checked, a machine administrator gets the start key disabled
			// instead.
			if (mAuthSettingDataHolder.isAuthChecked
					&& mAuthSettingDataHolder.isMachineAdministrator()) {
				disableStartKey();
			} else {
				// The wish is recorded before the scanner checks, so attributeUpdate can enable
				// the key later even when the checks below return early.
				mStartKeyEnableFlag = true;
				if (isExistScanServiceAttributeSet()) {
					ScannerState state = (ScannerState) mScanServiceAttributeSet
							.get(ScannerState.class);
					ScanStateMachine.State aplState = mStateMachine
							.getAplState();
					OriginalPlacingStatus placing = (OriginalPlacingStatus) mScanServiceAttributeSet
							.get(OriginalPlacingStatus.class);
					Log.d("KS:AC:Main", "enableStartKey:ScannerState="
							+ state.toString() + " aplState=" + aplState);
					Log.d("KS:AC:Main", "enableStartKey:OriginalPlacingStatus="
							+ (placing != null ? placing.toString() : null));
					// Returns without enabling when the scanner is neither IDLE nor STOPPED, or
					// the originals are reported NOT_SET.
					if (!((ScannerState.IDLE == state) || (ScannerState.STOPPED == state))
							|| (OriginalPlacingStatus.NOT_SET == placing)) {
						return;
					}
					
					// STOPPED while the app is INITIAL or IDLE means the scanner is held by a job
					// this screen did not start, so the key stays off.
					if (ScannerState.STOPPED == state) {
						if ((ScanStateMachine.State.INITIAL == aplState)
								|| (ScanStateMachine.State.IDLE == aplState)){
							return;
						}
					}
				}

				mButtonStart.setEnabled(true);
				KeyAvailability.setKeyAvailability(mButtonStart, true);
				// The glow animation is started only when the image is hidden, so repeated calls
				// do not restart it.
				if (mImageStartKeyEffect.getVisibility() == View.INVISIBLE) {
					Log.i("KS:AC:Main", "startkey lightup START");
					mImageStartKeyEffect.setVisibility(View.VISIBLE);
					mImageStartKeyEffect.startAnimation(mStartKeyAnim);
				}
			}
		}
	}

	private void disableStartKey() {
		synchronized (lockScannerState) {
			// Clears the wish as well, unlike disableStartKeyScanState, so attributeUpdate will
			// not re-enable the key.
			mStartKeyEnableFlag = false;
			mButtonStart.setEnabled(false);
			KeyAvailability.setKeyAvailability(mButtonStart, false);
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KS:AC:Main", "startkey lightup STOP");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffect.clearAnimation();
			}
		}
	}

	private void disableStartKeyScanState() {
		// Turns the button and glow off for scanner-state reasons only. mStartKeyEnableFlag stays
		// set, so a later IDLE or STOPPED event can turn the key back on.
		synchronized (lockScannerState) {
			mButtonStart.setEnabled(false);
			KeyAvailability.setKeyAvailability(mButtonStart, false);
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KS:AC:Main", "startkey lightup STOP : ScanState");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffect.clearAnimation();
			}
		}

	}

	// Set Setting key enable/disable
	public void enableSettingKey() {
		// The wish is stored first. While a start request is queued the buttons stay off, and
		// setScanRequestWaitFlagOff calls this again when the wait ends.
		mSettingKeyEnableFlag = true;
		if (isScanRequestWaitFlag == false) {
			mButtonColor.btn.setEnabled(true);
			mButtonFileSetting.btn.setEnabled(true);
			mButtonSide.btn.setEnabled(true);
			mButtonDestination1.setEnabled(true);
			// Notify if destination key is available
			KeyAvailability.setKeyAvailability(mButtonDestination1, true);
			mButtonOther.setEnabled(true);
			// With no destinations this resets the destination area and disables the start key,
			// even though the setting keys were just enabled.
			InitDestination();
		}
	}

	public void disableSettingKey() {
		// The second destination button is not disabled here; it is hidden whenever no destination
		// exists, and InitDestination below makes sure of that when the holder is empty.
		mSettingKeyEnableFlag = false;
		mButtonColor.btn.setEnabled(false);
		mButtonFileSetting.btn.setEnabled(false);
		mButtonSide.btn.setEnabled(false);
		mButtonDestination1.setEnabled(false);
		mButtonOther.setEnabled(false);
		InitDestination();
	}

	public void setScanRequestWaitFlagOff() {
		// Called on the UI thread when the wait task is cancelled; the keys come back only if they
		// were meant to be enabled.
		isScanRequestWaitFlag = false;
		if (mSettingKeyEnableFlag == true) {
			enableSettingKey();
		}
	}

	public boolean isScanRequestWaitFlag() {
		return isScanRequestWaitFlag;
	}

	private void InitDestination() {
		// Acts only when the holder has no destination; with one or more, the destination area is
		// left as it is.
		if (mDestSettingDataHolder.getDestinationSetting().size() == 0) {
			mDestSettingDataHolder.getDestinationSetting().clear();
			mContainerFeedbackarea.setVisibility(View.INVISIBLE);
			mButtonDestination1.setVisibility(View.VISIBLE);
			mButtonDestination2.setVisibility(View.INVISIBLE);
			disableStartKey();
		}
	}

	/**
	 * Key layout for a job stopped waiting. With false, destination selection is locked and shown
	 * with the scanning background while the three setting buttons stay usable. With true, the
	 * normal background and confirm button return and the destination area follows the registered
	 * count.
	 */
	public void setKeyJobStoppedCountDown(boolean isAvailable) {
		mButtonDestination1.setVisibility(View.VISIBLE);
		if (isAvailable) {
			mButtonCheckAddress.setVisibility(View.VISIBLE);
			mButtonDestination1
					.setBackgroundResource(R.drawable.selector_sim_bt_add0);
			mButtonDestination1.setEnabled(true);
		} else {
			mButtonCheckAddress.setVisibility(View.GONE);
			mButtonDestination1
					.setBackgroundResource(R.drawable.sim_bt_add0_scanh);
			mButtonDestination1.setEnabled(false);
			mButtonColor.btn.setEnabled(true);
			mButtonFileSetting.btn.setEnabled(true);
			mButtonSide.btn.setEnabled(true);
		}
		mButtonDestination2.setVisibility(View.GONE);
		KeyAvailability.setKeyAvailability(mButtonOther, isAvailable);
		if (isAvailable) {
			setDestButtonJobEnd();
		}
	}

	private void setDestButtonJobEnd() {
		// Counts all registered destinations ("all") and shows or hides the destination area and
		// start key.
		int size = mDestSettingDataHolder.getDestRegistCount("all");
		if (size > 0) {
			setDestinationVisivility(true);
		} else {
			setDestinationVisivility(false);
		}
	}

	private void setupButton() {
		// Called from ScanServiceInitTask's worker thread, so the visibility change is posted.
		// More than one preview label reveals the "other" button.
		if (1 < mScanSettingDataHolder.getPreviewLabelList().size()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mButtonOther.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void disableAllKey() {
		// Start key first, then setting keys; disableStartKey also clears mStartKeyEnableFlag.
		disableStartKey();
		disableSettingKey();
	}

	/**
	 * Authentication
	 */
	public void authLimitScannerFuncUpdated() {
		// Marks auth as checked before the check so that enableStartKey's administrator rule
		// applies from now on.
		mAuthSettingDataHolder.isAuthChecked = true;
		authLimitScannerFunc();
	}

	private void authLimitScannerFunc() {
		Log.i("KS:AC:Main", "isAuthViewShow:" + mIsAuthViewShow);
		// Only one check at a time; a second call while the warning dialog is pending returns at
		// once.
		if (!mIsAuthViewShow) {
			mIsAuthViewShow = true;
		} else {
			return;
		}

		Log.i("KS:AC:Main", "authLimitScannerFunc()");
		if (!mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
			// authNG
			Log.i("KS:AC:Main", "not have permission to use this function!!");

			mAuthSettingDataHolder.getRestrictRoleName();

			// Without the function permission, an administrator keeps the setting keys while
			// everyone else loses all keys. The warning opens with request 4000, whose result
			// finishes the app for users who are neither.
			if (mAuthSettingDataHolder.isMachineAdministrator() == true) {
				enableSettingKey();
			} else {
				disableAllKey();
			}

			startDialogActivity(new Message(
					"msg_scn_certification_warn_oneshot_confirm", null),
					4000);
		} else {
			// authOK
			if (mAuthSettingDataHolder.isAuthRestrictChecked) {
				// With permission, the setting keys are enabled only if the restriction check has
				// already passed; the guard is released at once because no dialog is pending.
				enableSettingKey();
			}
			mIsAuthViewShow = false;
		}
	}

	// Touch Event
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// super runs first so the views get the event as usual. Only while IDLE does any down, up,
		// move or cancel restart the auto-reset timer; ACTION_MASK removes the pointer index bits.
		// The method then returns onTouchEvent's result instead of super's.
		super.dispatchTouchEvent(event);

		boolean isRestEvent = false;
		if (ScanStateMachine.State.IDLE == mStateMachine.getAplState()) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				isRestEvent = true;
				break;
			default:
				break;
			}

			if (isRestEvent) {
				mApplication.getAutoResetTimer().restartTimer();
			}
		}
		return onTouchEvent(event);
	}

	public void createRunningView() {
		// Inflates the running view and the stop view without attaching them; RunningViewManager
		// shows them in popup windows.
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout tmp_run_view = (RelativeLayout) inflater.inflate(
				R.layout.view_running, null, false);
		RelativeLayout tmp_stop_view = (RelativeLayout) inflater.inflate(
				R.layout.scan_send_stop, null, false);

		mRunningViewManager = (this).new RunningViewManager(
				(ViewGroup) findViewById(R.id.container_runningview),
				tmp_run_view,
				(TextView) tmp_run_view.findViewById(R.id.text_cur_original_num),
				(TextView) tmp_run_view.findViewById(R.id.text_total_dest_num),
				(TextView) tmp_run_view.findViewById(R.id.text_rest_memory_num),
				tmp_stop_view);
	}

	public void createWarningView() {
		// Inflates the warning bar and hands its three flippers to the manager. The warning table
		// gets the bar's button, so message contents and this button come from the same layout.
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout tmp_warn_view = (LinearLayout) inflater.inflate(
				R.layout.view_warning, null, false);
		mWarningViewManager = (this).new WarningViewManager(
				(ViewGroup) findViewById(R.id.container_warningview),
				tmp_warn_view, (ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_line1),
				(ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_line2),
				(ViewFlipper) tmp_warn_view
						.findViewById(R.id.flipper_warning_wait));

		mWarningInfoTable = new WarningInfoTable(
				this,
				(Button) tmp_warn_view
						.findViewById(R.id.btn_warning_button));
	}

	public void createPleaseWaitView() {
		// Inflates a view that PleaseWaitViewManager keeps only for its animation callback; the
		// wait screen it shows is a full-screen Dialog built in createPleaseWaitDialog.
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout tmp_please_wait_view = (RelativeLayout) inflater
				.inflate(R.layout.view_please_wait, null, false);

		mPleaseWaitViewManager = (this).new PleaseWaitViewManager(
				(ViewGroup) findViewById(R.id.container_please_wait),
				tmp_please_wait_view);
	}

	public void createProgressView() {
		// The progress view is added to window_progress by the ProgressViewManager constructor
		// when it has no parent.
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout tmp_progress_view = (FrameLayout) inflater.inflate(
				R.layout.view_progressbar, null, false);

		mProgressViewManager = (this).new ProgressViewManager(
				(ViewGroup) findViewById(R.id.window_progress),
				tmp_progress_view);
	}

	private boolean closePleaseWaitOnline() {
		// Looser condition used after the restriction check: online and foreground result 0.
		// closePleaseWaitConditions adds the restriction and program checks.
		return ((mOfflineMode == false) && (mApplication
				.getNotifyForegroundAppResult() == 0));
	}

	public boolean closePleaseWaitConditions() {
		// All five must hold before the wait screen closes: no restriction fetch pending,
		// restriction checked, no program or history request pending, online, and foreground
		// result 0.
		return (!mAuthSettingDataHolder.getIsRestrictDevaiceGet() // GOT.
				&& mAuthSettingDataHolder.isAuthRestrictChecked // No restric
																// OR failed
																// authenticate
				&& (!mRequestCallProgram) // no request program from other app
				&& (mOfflineMode == false) // Online mode
				&& (mApplication.getNotifyForegroundAppResult() == 0)); // ERR_NOT_SET
	}

	public static String getRestrictMsgId(String panelInfo) {
		// Both spellings of a device (with and without "_func") give the same message. Devices
		// with no case return null, and showRestrictDialog then shows nothing.
		String ret = null;
		if (panelInfo.equals("user_code_func")
				|| panelInfo.equals("user_code")) {
			ret = "msg_scn_input_user_code_func";
		} else if (panelInfo
				.equals("key_counter_func")
				|| panelInfo.equals("key_counter")) {
			ret = "msg_scn_set_key_counter_func";
		} else if (panelInfo
				.equals("key_card_func")
				|| panelInfo.equals("key_card")) {
			ret = "msg_scn_set_key_card_func";
		} else if (panelInfo
				.equals("coin_box_func")
				|| panelInfo.equals("coin_box")) {
			ret = "msg_scn_put_fee_coin_box_func";
		}

		return ret;
	}

	private void updateCacheInfo() {
		Log.i("KS:AC:Main", "Offline->Online");
		// During INITIAL the refresh is only recorded; actUpdateOnline runs it after boot.
		if (ScanStateMachine.State.INITIAL == mStateMachine.getAplState()) {
			Log.i("KS:AC:Main", "not NotifyForegroundApp");
			mNotUpdateOnline = true;
		} else {
			if (ScanStateMachine.State.JOB_ABORTED_DIALOG == mStateMachine
					.getAplState()) {
				mStateMachine
						.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
			}

			// The wait screen is shown and the restriction fetch marked pending. Open child
			// screens are closed; if none was closed, or closing did not finish this activity, the
			// destinations are cleared because the cached address data is about to change.
			mPleaseWaitViewManager.disp();
			mAuthSettingDataHolder.setIsRestrictDeviceGet(true);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!finishStartedActivity(false)) {
						clearDesstination();
					}
				}
			});
			// Without a network the refresh waits: onReceiveNetworkConnected calls this method
			// again when the link returns.
			if (!mApplication.getSystemDataHolder().getNetworkConnected()) {
				mApplication.getSystemDataHolder().setWaitOnLineTask(true);
			} else {
				if (mScanServiceOnLineInitTask != null) {
					mScanServiceOnLineInitTask.cancel(false);
				}
				// Restarts the online setup, silently resets the restriction, restarts its fetch,
				// and reloads the address tag and entry caches. Entries are fetched only for users
				// allowed the function.
				mScanServiceOnLineInitTask = new ScanServiceOnLineInitTask();
				mScanServiceOnLineInitTask.execute();

				resetAuthRestrict(ResetAuthRestrictReason.OTHER, false);

				if (mScanGetRestrictTask != null) {
					mScanGetRestrictTask.cancel(false);
				}
				mScanGetRestrictTask = new ScanGetRestrictTask();
				mScanGetRestrictTask.execute();

				mDestSettingDataHolder.clearCacheEntry();
				if (mGetCacheTagListTask != null) {
					mGetCacheTagListTask.cancel(false);
				}
				mGetCacheTagListTask = mDestSettingDataHolder.new GetCacheTagListTask();
				CompatUtils.executeTask(mGetCacheTagListTask);
				if (mGetCacheEntryListTask != null) {
					mGetCacheEntryListTask.cancel(false);
				}
				if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
					CompatUtils.executeTask(mGetCacheEntryListTask);
				}
			}
		}
	}

	private boolean isDispDialog() {
		// True while the application records one of the dialog request codes below as the open
		// child screen. The send-job listener uses it to avoid stacking a new dialog on an open
		// one.
		boolean result = false;
		// activity
		switch (mApplication.getActivityReqCode()) {
		case 4000:
		case 4100:
		case 4200:
		case 4300:
		case 4400:
		case 4500:
		case 4700:
		case 4800:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	private boolean isShowDialogDevice(String panelInfo) {
		// True when the device is listed in
		// AuthSettingDataHolder.SCANNER_USE_RESTRICT_DEVICE_ARRAY; only such devices are collected
		// for the restriction dialogs.
		boolean ret = false;
		for (String dev : AuthSettingDataHolder.SCANNER_USE_RESTRICT_DEVICE_ARRAY) {
			if (panelInfo.equals(dev)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public void showRestrictDialog(String panelInfo) {
		// Request 4200; unknown devices show nothing.
		String msgId = getRestrictMsgId(panelInfo);
		if (msgId != null) {
			startDialogActivity(new Message(msgId, null), 4200);
		}
		return;
	}

	private void showRestrictDeviceSelectDialog(String[] deviceArray) {

		// Reads the four-slot array up to its first null and adds "_func" where missing. Example:
		// {"key_card", "coin_box_func", null, null} → ["key_card_func", "coin_box_func"].
		List<String> deviceList = new ArrayList<String>();
		for (int i = 0; i < deviceArray.length; i++) {
			if (deviceArray[i] == null) {
				break;
			}

			if (deviceArray[i].indexOf("_func") == -1) {
				deviceList.add(deviceArray[i].concat("_func"));
			} else {
				deviceList.add(deviceArray[i]);
			}
		}

		Message msg = new Message("msg_scn_restrict_device_select", null);
		msg.putAdditionalInfo("device_array", deviceList);

		startDialogActivity(msg, 4300);
	}

	public void authRestrictScannerFunc() {
		Log.i("KS:AC:Main", "authRestrictScannerFunc()");
		// Nothing to do once the restriction has been checked; the keys stay as they are.
		if (mAuthSettingDataHolder.isAuthRestrictChecked) {
			Log.i("KS:AC:Main", "isAuthRestrictChecked");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					disableAllKey();
				}
			});

			// A panel check is needed when no device is chosen yet, or one of the four card,
			// counter, coin or user-code devices is, for a non-administrator who has the function
			// permission.
			if (((mAuthSettingDataHolder.getCurRestrictDevice() == null)
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"user_code_func")
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"key_counter_func")
					|| mAuthSettingDataHolder.getCurRestrictDevice().equals(
							"key_card_func") || mAuthSettingDataHolder
					.getCurRestrictDevice().equals(
							"coin_box_func"))
					&& (!mAuthSettingDataHolder.isMachineAdministrator())
					&& mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {

				// The wait screen is shown only when a listed restriction device exists; with
				// none, the check runs without it.
				if (!isFastbootAuth()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPleaseWaitViewManager.disp();
						}
					});
				}

				// Replaces any running panel check so only one decides the restriction dialogs.
				if (mCheckRestrictionPanelInfoTask != null) {
					mCheckRestrictionPanelInfoTask.cancel(false);
					mCheckRestrictionPanelInfoTask = null;
				}

				mCheckRestrictionPanelInfoTask = new CheckRestrictionPanelInfoTask();
				CompatUtils.executeTask(mCheckRestrictionPanelInfoTask);
			} else {
				// No panel check needed: the restriction counts as checked. Administrators get the
				// setting keys, and after boot the wait screen closes when online with foreground
				// result 0.
				mAuthSettingDataHolder.isAuthRestrictChecked = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAuthSettingDataHolder.isMachineAdministrator()) {
							enableSettingKey(); // enable Settings
						}
						if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							if (closePleaseWaitOnline()) {
								mPleaseWaitViewManager.close();
							}
						}
					}
				});
			}
		}
	}

	public void actUpdateOnline() {
		// Replays an updateCacheInfo that was skipped during INITIAL, once, and only when online.
		if (mNotUpdateOnline == true) {
			mNotUpdateOnline = false;
			if (mOfflineMode == false) {
				Log.i("KS:AC:Main", "initial online update");
				updateCacheInfo();
			}
		}
	}

	private void resetAuthRestrict(final Enum<?> reason, boolean isShowDialog) {
		// A long press does nothing until the restriction has been checked once, so it cannot cut
		// into the first check.
		if ((reason == ResetAuthRestrictReason.RESET_BTN_LONG_TOUCH)
				&& (mAuthSettingDataHolder.isAuthRestrictChecked == false)) {
			return;
		}

		Log.i("KS:AC:Main", "resetAuthRestrict()");
		/*
		 * scan service cant't call during job. therefore obtain the restriction
		 * information when aplstate is IDLE.
		 */
		if ((mStateMachine.getAplState() == ScanStateMachine.State.IDLE)
				|| (reason == ResetAuthRestrictReason.AUTH_STATUS_NOTIFY)) {

			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			mAuthSettingDataHolder.isOnlyOneAuthDevice = false;

			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mAuthSettingDataHolder.setUserCodeAuth(false);

			// except at the time of authinfo notification
			if (reason != ResetAuthRestrictReason.AUTH_STATUS_NOTIFY) {
				// The user code survives an auth-status notification, so the code just entered is
				// kept; other reasons clear it.
				mAuthSettingDataHolder.setUserCode(null); // clear user code
			}

			// The restriction check runs again only when a dialog is wanted and the device is
			// online with a network.
			if ((isShowDialog)
					&& mApplication.getSystemDataHolder().getNetworkConnected()
					&& (mOfflineMode == false)) {
				authRestrictScannerFunc();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("KS:AC:Main", "onNewIntent:" + intent);

		// While the scanner reports an error, a new intent is refused with a buzzer and the
		// current intent is kept.
		if (isEnableLoadData() == false) {
			ScanBuzzer.play(1);
		} else {
			Bundle extras = null;
			// The new intent replaces the old one, so getIntent later returns the program or
			// history data.
			setIntent(intent);
			extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("PROGRAM_NO")
						|| extras.containsKey("INFO_JOB_DATA")) {
					// A program already in the cache loads quickly, so the wait screen opens only
					// for uncached programs and for history data. onResume calls
					// requestCallProgram.
					mRequestCallProgram = true;
					if (extras.containsKey("PROGRAM_NO")) {
						int programNo = extras.getInt("PROGRAM_NO");
						if (mApplication.getProgramCacheManager()
								.get(programNo) == null) {
							mPleaseWaitViewManager.disp();
						}
					} else {
						mPleaseWaitViewManager.disp();
					}
				} else if (extras
						.containsKey("START_REASON")
						|| extras
								.containsKey("DO_NOT_COUNT_UP")) {
					Log.i("KS:AC:Main", "onNewIntent Extras:" + extras);
					String startReason = extras
							.getString("START_REASON");
					boolean doNotCountUp = extras
							.getBoolean("DO_NOT_COUNT_UP");

					// These start reasons or DO_NOT_COUNT_UP turn off the launch flag, so onStop
					// does not send the display-info request.
					if ("STATE_INFO".equals(startReason)
							|| "HIDE_ALERT_DIALOG".equals(startReason)
							|| true == doNotCountUp) {
						mApplication.setNotifyLaunchFlag(false);
					}
				}
			}
		}
	}

	private void loadProgram() {
		// 受け取ったデータを取り出す
		int programNo = getIntent().getIntExtra("PROGRAM_NO", 0);

		// load call data
		ProgramCache program = mApplication.getProgramCacheManager().get(programNo);
		if (program != null) {
			// call data の入力データを取得

			String inputName = program.getProgramName();

			Map<String, Object> scanSetting = program.getScanSetting();

			DestinationSetting destSetting = program.getDestSetting();

			// for Control Panel
			// タイトルをセット
			mProgramName.setText("<" + programNo + ">" + inputName);

			boolean settingResult = mScanSettingDataHolder.loadScanSettingData(scanSetting, mApplication
					.getConfigurationDataHolder().getScanConfig());

			Message msg = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder()
					.getDisplayLengthUnit());
			if (msg != null) {
				startDialogActivity(msg, 0);
			}

			// メッセージがnullでないとき、読み込みに失敗した設定が存在している。
			String message = program.getMessage();
			// settingResult false means some settings could not be applied; the cached message
			// names a destination failure. Both → combined dialog, only the message → that
			// message, only settings → settings dialog.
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
				// Destinations are copied before being added, so editing them does not change the
				// cached program.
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

			mPleaseWaitViewManager.close();
		} else {
			execCallData();
		}
	}

	private void execCallData() {
		// 受け取った呼び出しデータを取り出す 1
		Bundle retParams = getCallData(getIntent());

		// 取り出したデータを設定データにセットしに行く 1
		setCallData(retParams);
	}

	/**
	 * Runs on LoadCallDataTask's worker thread; all view changes are posted at the end. A null
	 * bundle does nothing.
	 */
	private void setProgramData(Bundle params) {
		if (params != null) {
			// 受け取ったデータを取り出す
			String name = params.getString("INFO_NAME");
			// A bundle without INFO_NAME is treated as invalid program data.
			if (name == null) {
				startDialogActivity(new Message("msg_other_error", null), 0);
			} else {
				int programNo = params.getInt("INFO_ID");
				String setting = params.getString("INFO_DATA");
				String address = null;
				Map<String, Object> scanSetting = null;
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
				String message = null;
				// When the address-book change count no longer matches, the application refreshes
				// all address info instead of loading the stored destinations.
				if (!mApplication.checkAllChangeNum()) {
					// コンフィグレーションが更新されている場合
					mApplication.actAllInfoAddress();
				} else {
					address = params.getString("INFO_ADDRESS");

					Configuration configuration = mConfigurationDataHolder.getScanConfig();
					if (address != null) {
						List<Map<String, Object>> addressList = GenericJsonDecoder.decodeToList(address);
						// Destinations are loaded only when the configuration stores programs with
						// destinations. Otherwise, a non-empty stored list is reported as
						// destinations that could not be added.
						if (configuration.getProgramSettingForDestinations().equals(
								"include_destinations")) {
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

				// The program is cached only with fewer than 150 destinations. Example: 149 →
				// cached, 150 → not cached and read again next time.
				if (mDestSettingDataHolder.getDestinationSetting().size() < 150) {
					DestinationSetting destSetting = new DestinationSetting();
					// 宛先のコピー本が保存可能な状況なら
					for (DestinationSettingItem destItem : mDestSettingDataHolder.getDestinationSetting().getItems()) {
						destSetting.add(DestinationSettingDataHolder.copyDestinationSettingItem(destItem));
					}

					ProgramCache cache = new ProgramCache(name, mApplication.getGenerationNum(), scanSetting,
							destSetting, message);
					mApplication.getProgramCacheManager().set(programNo, cache);
				}

				// 使用したら消す
				getIntent().removeExtra("PROGRAM_NO");

				// 画面の書き換え
				final int fProgramNo;
				fProgramNo = programNo;
				final String fProgramName = name;
				// The final values are copied into locals declared final so the anonymous Runnable
				// can use them on the UI thread.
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

						mPleaseWaitViewManager.close();
					}
				});

			}
		}
	}

	public void setBackground(String mode) {
		// "program" paints the screen green with a white title and program icon; any other value
		// restores the normal colors and clears the program title.
		if (mode.equals("program")) {
			mRootLayout.setBackgroundColor(Color.parseColor("#2b8d5e"));
			mTitle.setTextColor(Color.parseColor("#ffffff"));
			mPgmIcon.setVisibility(View.VISIBLE);
			mAplIcon.setImageResource(R.drawable.sim_icon_title_scan_program);
		} else {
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

		// Shows the count and the second destination button, and tries to enable the start key, or
		// the opposite with no destinations. The open popup and the application's count are
		// updated in both cases.
		if (visibility) {
			mButtonDestination1.setVisibility(View.INVISIBLE);
			mButtonDestination2.setVisibility(View.VISIBLE);

			mTotalAddressNum.setText(String.valueOf(size));
			mContainerFeedbackarea.setVisibility(View.VISIBLE);
			enableStartKey();
		} else {
			mButtonDestination1.setVisibility(View.VISIBLE);
			mButtonDestination2.setVisibility(View.INVISIBLE);

			mContainerFeedbackarea.setVisibility(View.INVISIBLE);
			disableStartKey();
		}

		if (mTotalDestViewManager.isDisp()) {
			mTotalDestViewManager.dispTotalDestView(size);
		}

		// システムデータの宛先数も更新
		mApplication.setDestinationCount(size);
	}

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

		// The wait dialog exists only while shown, so its text is updated only then.
		if (mPleaseWaitViewManager.mPleaseWaitDialog != null) {
			// Please wait
			((TextView) mPleaseWaitViewManager.mPleaseWaitDialog.findViewById(R.id.txt_cmn_d_wait))
					.setText(R.string.txid_cmn_d_wait);
		}

		// A shown warning is removed and set again so it is rebuilt in the new language. Countdown
		// messages are rebuilt with the remaining seconds from the warning table.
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

		// The blue dialog is recreated with the same message id so its text uses the new language.
		if (mBlueDialog != null && mBlueDialog.isShowing()) {
			String messageId = mBlueDialog.getMessageId();
			mBlueDialog.dismiss();
			mBlueDialog = new EventBlueDialog(this);
			mBlueDialog.setBlueDialogContents(messageId);
			mBlueDialog.show();
		}

		// Lets onPrepareOptionsMenu retitle the menu items on its next run.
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
		// The job-error state follows the message: job-state error messages set it, all others
		// clear it, even if the message ends up stored rather than shown.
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
			// Not in the foreground: the message is stored with its request code instead of shown.
			// The listed ids are exempt because they must open even without the foreground.
			message.setReqCode(reqCode);
			mApplication.setNotForegroundMessage(message);

			// アプリのフォアグラウンド状態がバックで、OneShot証明書警告が発生した場合もメッセージを保持する
		} else if (mApplication.isBackDisp() && message.getMessageId().equals("msg_scn_certification_warn_oneshot_confirm")) {
			// In the background the one-shot certificate warning is stored too, although it is
			// exempt above.
			message.setReqCode(reqCode);
			mApplication.setNotForegroundMessage(message);
			// 表示中のメッセージと異なる場合はDialogActivityを生成する
		} else if (!message.getMessageId().equals(mApplication.getMessageId()) && !isFinishAppMsg(mApplication.getMessageId())
				&& !(("msg_scn_scan_used".equals(message.getMessageId()) || "msg_scn_scan_used_org".equals(message.getMessageId()))
				&& ("msg_scn_scan_used".equals(mApplication.getMessageId()) || "msg_scn_scan_used_org".equals(mApplication.getMessageId()))) ) {

				// Opens only when the message differs from the one shown, the shown one is not a
				// finish-app message, and both are not scan-in-use variants. The id and request
				// code are recorded first, so the duplicate checks and isDispDialog see them.
				mApplication.setActivityReqCode(reqCode);
				mApplication.setMeesageId(message.getMessageId());

				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing DialogActivity in
				// the task and delivers the intent to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("message_id", message.getMessageId());
				intent.putExtra("additionalInfo", message.getAdditionalInfo());

				// Request 0 means no result is wanted, so the dialog opens with startActivity and
				// onActivityResult is not involved.
				if (reqCode != 0) {
					startActivityForResult(intent, reqCode);
				} else {
					startActivity(intent);
				}
		}
	}

	private boolean isFinishAppMsg(String msgId) {
		// Messages after which the app finishes; closeDialog finishes the activity for these. "Not
		// use application" counts only while the foreground result is not 2.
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
		// Posted, since the power-mode and auto-reset listeners call this from other threads.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("KS:AC:Main", "resetScanSetting");

				if(ScanStateMachine.State.JOB_ABORTED_DIALOG == mStateMachine.getAplState()){
					mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_ABORTED);
				}

				// For the page-limit reason, a remaining user code means nothing is reset. If an
				// auth dialog is shown, only the child screens are closed; otherwise finishing
				// child screens may finish this activity, and then the reset stops.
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
					if (mApplication.getNotifyForegroundAppResult() == 0) {
						resetAuthRestrict(ResetAuthRestrictReason.OTHER, true);
					} else {
						resetAuthRestrict(ResetAuthRestrictReason.OTHER, false);
					}
				}
			}
		});
	}

	public void dispOnResumeAlertDialog() {
		// Replays the scanner error as an alert dialog when the foreground is regained, using the
		// stored attribute set. It does nothing when no error level has been seen yet.
		if (mErrorLevel != null) {
			Log.i("KS:AC:Main", "null != mErrorLevel");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (lockAlertDialog) {
						// Shares lockAlertDialog with attributeUpdate so the show/update decision
						// on mIsDispAlertDialog is not interleaved.
						if (isExistScanServiceAttributeSet()) {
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
                                        mApplication.displayAlertDialog("SCANNER",
                                                scannerState.toString(), reason.getReasons().toArray()[0]
                                                        .toString());
                                        // アラートダイアログ表示要求が来たとき
                                        actAppStateError(R.string.txid_cmn_g_status_error);
                                    } else {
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

	public boolean finishStartedActivity(boolean isCloseTimerDialog) {
		// Closes the tracked child and preview screens, then the dialog. The return value comes
		// from closeDialog: true means this activity is finishing.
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

	public void setIsClickButton(boolean isClickButton) {
		mIsClickButton = isClickButton;
	}

	/**
	 * synchronized, since listener threads and the UI thread both call it. It does nothing without
	 * a latch or once it is released, so only the first call takes effect.
	 */
	public synchronized void endScanRequestWaitTask(boolean isShutDownManually) {

		final CountDownLatch latch = mApplication.getSystemDataHolder().getLatch();
		if (latch == null || latch.getCount() < 1) {
			return;
		}

		SystemDataHolder sysData = mApplication.getSystemDataHolder();
		// Automatic release: only for a user with the function permission and with foreground
		// result 0, power mode below 4, connected and not in fast-boot. The setting keys are
		// disabled first because the job start follows.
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
			// Manual release, also taken when the user lacks the permission. The task is cancelled
			// before countDown so it clears its flag instead of starting the job.
			mScanRequestWaitTask.cancel(false);
			// ダイアログをCloseする
			closeDialog(false);
			latch.countDown();
		}
	}

	private boolean closeDialog(boolean isCloseTimerDialog) {
		// Acts only when a dialog is recorded. The dialog is finished on the UI thread when it may
		// close: a timer close, or a message that closes automatically. The "not use" and
		// foreground-error messages with foreground result 2 close only after shutdown-ready.
		String messageId = mApplication.getMessageId();
		if (messageId != null && mApplication.getDialog() != null) {
			mApplication.setForegroundActivityName(getClass().getName());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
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

			// Returns true and finishes this activity for finish-app messages or for users with
			// neither the administrator role nor the function permission; callers stop their own
			// work on true.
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
        // Loading program or history data is refused during ERROR and FATAL_ERROR, using the level
        // stored by the last attribute update.
        if ((OccuredErrorLevel.ERROR == mErrorLevel || OccuredErrorLevel.FATAL_ERROR == mErrorLevel)) {
            Log.i("KS:AC:Main", "Disable load data, disp Alert Dialog");
            return false;
        }

		return true;
	}

    /**
     * Restores settings, destinations and job state after recreation from mSaveState. It first
     * waits for ScanServiceInitTask to finish and for the state machine to be IDLE with the
     * restriction checked.
     */
    private class RestoreStateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("KS:AC:Main", "RestoreStateTask doInBackground");
            // Ends as cancelled if the init task field is null. Otherwise it keeps rechecking the
            // init task's status until FINISHED.
            while (!isCancelled() && null != mScanServiceInitTask) {
                if (mScanServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
                    while (!isCancelled()) {
                        // Polled every 100 ms; the restore starts only once the app is IDLE and
                        // the restriction has been checked.
                        if (mStateMachine.getAplState() == ScanStateMachine.State.IDLE
                                && mAuthSettingDataHolder.isAuthRestrictChecked) {
                            mStateMachine
                                    .procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_RESTORE);
                            GetJobListResponseBody getJobListResponseBody = null;
                            // Up to 100 job-list attempts. 404 restarts the count without waiting,
                            // other non-retry statuses give up with no list, and retriable ones
                            // wait 100 ms.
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
                            String scanningJobId = null;
                            if (null != getJobListResponseBody) {
                                for (JobInfo job : getJobListResponseBody) {
                                    String jobStatus = job.getJobStatus();
                                    // The first pending, processing or stopped job is treated as
                                    // the job that was running before recreation.
                                    if (ScanJobState.PENDING.toString().equals(jobStatus)
                                            || ScanJobState.PROCESSING.toString().equals(jobStatus)
                                            || ScanJobState.PROCESSING_STOPPED.toString().equals(jobStatus)) {
                                        scanningJobId = job.getJobId();
                                        break;
                                    }
                                }
                            }

                            // Saved settings come back when the saved timer value is still ahead
                            // of SystemClock.uptimeMillis() or a job is still running; otherwise
                            // they are dropped.
                            if (SystemClock.uptimeMillis() < mSaveState.getLong("Timer")
                                    || (null != scanningJobId)) {
                                String savedScanSetting = mSaveState.getString("ScanSetting");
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

                            // With a job found, the application's job objects are rebuilt around
                            // its id and its attributes read. Its state is then replayed into the
                            // state machine.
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
                                // The event thread is stopped while the replayed state is sent, so
                                // live job events do not interleave, and started again afterwards.
                                FunctionMessageDispatcher.getInstance().stopScanEventThread();
                                // Every state except CANCELED is tracked as waiting to send, so
                                // later send-job events for this id reach the send listener.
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
                                        // Each reason is replayed. Waiting for the next original
                                        // gives the countdown state, with the countdown messages
                                        // shown with remaining seconds. Waiting for preview gives
                                        // the preview state. Any other reason gives the warning
                                        // state: the listed ids go to the warning bar, all others
                                        // open a dialog.
                                        for (ScanJobStateReason stateReason : reasons) {
                                            if (stateReason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL
                                                    || stateReason == ScanJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE) {
                                                mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN);
                                                if (null != scanJobStatusDetails) {
                                                    for (final GetJobStatusResponseBody.JobStatusDetail jobStatusDetail : scanJobStatusDetails.getJobStatusDetails()) {
                                                        final String msgId = jobStatusDetail.getMessage();
                                                        if ("msg_scn_scan_non_sadf_ctdn_wait".equals(msgId)
                                                                || "msg_scn_scan_sadf_ctdn_wait".equals(msgId)) {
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
                                    // Capture and mail size aborts open their dialog and enter the
                                    // aborted-dialog state; other details, or none, go straight to
                                    // aborted.
                                    case ABORTED:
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
                                    default:
                                        mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REBOOT_COMPLETED);
                                        break;
                                }
                                FunctionMessageDispatcher.getInstance()
                                        .startScanEventThread();
                                return null;
                            }
                            // No running job: boot completes normally after any saved settings
                            // were loaded.
                            mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REBOOT_COMPLETED);
                            return null;
                        }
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
            mSaveState = null;
        }
    }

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
        mSaveState = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
        mRestoreStateTask = new RestoreStateTask();
        CompatUtils.executeTask(mRestoreStateTask, new Void[0]);
    }

    public void setVisibleOptionMenu(boolean visible) {
        // Skipped when the activity has no window yet.
        if (null == getWindow()) {
            return;
        }

        try {
            // The flag constant is looked up by reflection. If the field is missing or cannot be
            // read, the exceptions are swallowed and the window flags stay unchanged.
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

    public void requestCallProgram() {
        // Needs a pending request and foreground result 0; the flag is cleared before loading so
        // it runs once.
        if (mRequestCallProgram == false || mApplication.getNotifyForegroundAppResult() != 0) {
            return;
        }
        mRequestCallProgram = false;
        int programNo = getIntent().getIntExtra("PROGRAM_NO", 0);
        // With destinations present the user is asked first (4500 for programs, 4800 for history)
        // and onActivityResult loads on OK; with none it loads at once. Both extras are checked
        // independently.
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

    public void retryErrorDialog() {
        // Shown when a setup retry loop gives up: the wait screen closes, the app state becomes
        // error, and the dialog's request 4100 finishes the app.
        mPleaseWaitViewManager.close();
        actAppStateError(R.string.txid_cmn_g_012);
        startDialogActivity(new Message("msg_scn_not_use_application", null),
                4100);
    }

    private void actAppStateError(int errMessage) {
        // Never during INITIAL. Otherwise it returns only when the foreground is lost, no alert is
        // shown, and the state is idle-like (IDLE, aborted, canceled or completed). Example:
        // foreground result 0 in IDLE → error state is set.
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

        // The error is recorded against LaunchActivity's class name with the message text, and its
        // resource id is kept so onReceiveLocalChanged can set the text again in a new language.
        mApplication.setAppStat(LaunchActivity.class.getName(),
                SmartSDKApplication.STAT_ERROR, getString(errMessage));
        mApplication.setAppStatMessage(errMessage);
        mApplication.setAppStatError(true);
    }

    public boolean isLoadProgramHistory() {
        // True while the intent still carries a program or history request; the boot tasks keep
        // the wait screen open until that load closes it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.containsKey("PROGRAM_NO") || extras
                    .containsKey("INFO_JOB_DATA");
        }
        return false;
    }

    private void closeMessage() {
        // Removes the warning bar unless it shows a countdown or original-size message, which the
        // job flow clears itself. The dialog and stored message are closed when the application
        // says so.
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
     * Runs on LoadCallDataTask's worker thread; the history manager loads the settings and
     * destinations and returns a failure message id or null.
     */
    private void setHistoryData(Bundle extras) {
        // Get information of setting from History
        String infoJobData = extras
                .getString("INFO_JOB_DATA");
        String errMessage = mApplication.getScanHistoryInfoManager()
                .loadJobHistoryData(infoJobData);
        Message msg = mScanSettingDataHolder.checkAdfRange(mApplication.getSystemDataHolder().getDisplayLengthUnit());
        if (null != msg) {
            startDialogActivity(msg, 0);
        }

        boolean isHistoryDestinationError = false;
        boolean isHistoryOthersError;

        // Maps the message to two flags: destinations failed and other settings failed. The
        // combined id sets both.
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
        // With JBIG2 mono compression configured, a monochrome color with TIFF/JPEG counts as a
        // settings failure, and a second-line message about the automatic default appears.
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

        // One dialog for the final pair of flags: destinations only, settings only, or both.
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

        // Removed so the same history is not loaded again; the view refresh is posted to the UI
        // thread.
        getIntent().removeExtra("INFO_JOB_DATA");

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

    private void setDestinationData() {
        // Shows or hides the destination area from the registered count. Then the two address
        // fragments' onResume is called directly so their lists redraw from the holder.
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

	/**
	 * 認証遷移チェックのみのタスク
	 */
	public class ScanGetRestrictTask extends AsyncTask<Void, Void, Void> {

		/** リトライ失敗を判定するフラグ */
		private boolean isRetryFaild = false;

		/**
		 * Fetches the auth restriction and the restriction panel devices for the current user
		 * code. It stops as soon as login is permitted and keeps polling while personal
		 * authentication is the only blocker.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Skipped when setup already found the device link unusable; onPostExecute returns
			// early in that case too.
			if (isNotConnectCTL) return null;

			AuthRestriction auth = null;
			// 認証情報・パネル情報の取得結果（周回をまたいで保持される）
			boolean isApiSuccess = false;

			// Up to 100 rounds, 100 ms apart. isApiSuccess keeps its value across rounds, but each
			// round sets it again before use.
			for (int i = 0; i<100; ++i) {
				if (isCancelled()) {
					return null;
				}

				// The first round uses the AuthRestriction from start-up info when present, saving
				// one call.
				if (mFirstBootRetAuth == null) {
					for (int ii = 0; ii < 100; ++ii) {
						if (isCancelled()) {
							return null;
						}
						try {
							auth = mApplication.getScanService().getScanAuth(mAuthSettingDataHolder.getUserCode());
							isApiSuccess = true;
							break;
						} catch (InvalidResponseException e) {
							// 404 restarts the inner count. 403 sets mIsFaildUpdate, which
							// suppresses the error dialog. Any other non-retry status fails the
							// task, and retriable statuses wait 100 ms.
							if (e.isNotRetryStatus()) {
								if (404 != e.getStatusCode()) {
									// HTTP_NOT_FOUND以外の場合ループを抜ける
									if (403 == e.getStatusCode()) {
										// HTTP_FORBIDDEN の場合は、エラーだが処理を継続させない
										mIsFaildUpdate = true;
									}
									isRetryFaild = true;
									return null;
								} else {
									// HTTP_NOT_FOUNDの場合
									ii = 0;
								}
							} else {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				} else {
					auth  = mFirstBootRetAuth;
					mFirstBootRetAuth = null;
					isApiSuccess = true;
				}


				if (!isApiSuccess) {
					isRetryFaild = true;
					return null;
				} else {
					Log.i("KS:AC:Main", "getLoginPermission():" + ((auth == null) ? "null" : auth.getLoginPermission()));
					// Login permitted: nothing more to fetch, and onPostExecute runs the
					// restriction check.
					if (!((auth == null) || !auth.getLoginPermission())) {
						return null;
					}
				}

				// The device list is rebuilt from scratch each round from the panel ids in the
				// restriction.
				mAuthSettingDataHolder.clearRestrictDeviceValues();
				List<String> listId = null;
				if (auth != null) {
					listId = auth.getRestrictionPanelId();
				}
				if (listId != null) {
					for (String panelId : listId) {
						isApiSuccess = false;
						for (int ii = 0; ii < 100; ++ii) {
							if(isCancelled()){
								return null;
							}
							try {
								String panelInfo = mApplication.getScanService().getScanRestrictPanel(panelId);
								mAuthSettingDataHolder.addRestrictDevice(panelInfo);
								isApiSuccess = true;
								break;
							} catch (InvalidResponseException e) {
								// デバイスの取得に失敗
								if (e.isNotRetryStatus()) {
									if (404 != e.getStatusCode()) {
										// HTTP_NOT_FOUND以外の場合ループを抜ける
										isRetryFaild = true;
										return null;
									} else {
										// HTTP_NOT_FOUNDの場合
										ii = 0;
									}
								} else {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
						if (!isApiSuccess) {
							isRetryFaild = true;
							return null;
						}
					}
				}

				// Polling goes on only while personal authentication is listed and the user has
				// the function permission; otherwise the current device list is final.
				if (!mAuthSettingDataHolder.getRestrictDevice().contains("personal_authentication")
						|| !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					return null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isNotConnectCTL) {
				return;
			}

			if (!isCancelled()) {
				if (isRetryFaild) {
					if (!mIsFaildUpdate) {
						retryErrorDialog();
					}
				} else {
					if (!mApplication.isBackDisp() || (0 == mApplication.getNotifyForegroundAppResult())) {
						mAuthSettingDataHolder.isAuthRestrictChecked = false;
						disableAllKey();
						authRestrictScannerFunc();
					}
				}

				// Clears the pending fetch flag; onRestart and closePleaseWaitConditions read it.
				mAuthSettingDataHolder.setIsRestrictDeviceGet(false);
			}
			
			// During INITIAL this completes the boot; afterwards it closes the wait screen when
			// online with foreground result 0 and no program or history load pending.
			if (mStateMachine.getAplState() == ScanStateMachine.State.INITIAL) {
				// state machineに起動完了通知する
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_BOOT_COMPLETED);
			} else {
				if (closePleaseWaitOnline()) {
					if (!isLoadProgramHistory()) {
						mPleaseWaitViewManager.close();
					}
				}
			}
		}

	}

	/**
	 * 認証遷移・スキャン可否チェックアップタスク
	 */
	private class CheckRestrictionPanelInfoTask extends AsyncTask<Void, Void, Void> {
		/** 認証操作パネルは存在しない(一致しない)場合 */
		private static final int CASE_NO_RESTRICTION = 0;
		/** ユーザコード機能パネル表示が必要な場合 */
		private static final int CASE_INPUT_USER_CODE = 1;
		/** ユーザコード不一致エラーが必要な場合 */
		private static final int CASE_USER_CODE_INCORRECT = 2;
		/** 操作点の単一認証が必要な場合 */
		private static final int CASE_RESTRICT_DEVICE = 3;
		/** 操作不可の操作点選択が必要な場合 */
		private static final int CASE_RESTRICT_DEVICE_SELECT = 4;
		
		/** リトライ失敗を判定するフラグ */
		private boolean isRetryFaild = false;

		/**
		 * Decides which restriction dialog to open. It waits for job history, then polls the auth
		 * result until login is permitted or the device list stops changing. Then it picks one of
		 * the five cases from the restricted devices and the user code result.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			boolean isOnlineRetry = false;	//デバイス情報取得時のスレッド進行用リトライ変数

			// Blocks this worker until job history is read, so the restriction decision uses the
			// final job state.
			mStateMachine.waitGetJobHistory();	//ジョブヒストリが取得されるまで待機する
			AuthRestriction auth = null;
			final String EXEC_USERRESTRICT = "msg_scn_certification_warn_usercode";
			final String EXEC_USER_CODE_INCORRECT = "msg_scn_input_user_code_incorrect";

			int whatCase = CASE_NO_RESTRICTION;
			String msgId = null;
			// Holds at most four dialog-worthy devices; collection stops at four.
			String[] restrictDeviceArray = new String[4];
			int deviceCount = 0;

			List<String> deviceList = mAuthSettingDataHolder.getRestrictDevice();

			for (int i = 0; i<100; ++i) {
				if (isCancelled()) {
					return null;
				}
				boolean isGetAuth = false;

				for (int ii = 0; ii < 100; ++ii) {
					if(isCancelled()){
						return null;
					}
					try {
						auth = mApplication.getScanService().getScanAuth(mAuthSettingDataHolder.getUserCode());
						isGetAuth = true;
						break;
					} catch (InvalidResponseException e) {
						// 404 retries at once. 401 is allowed once more after 100 ms; a second 401
						// marks the link as not connected, and offline mode stops silently. Any
						// other non-retry status fails the task.
						if (e.isNotRetryStatus()) {
							if (404 == e.getStatusCode()) {
								// HTTP_NOT_FOUNDの場合は待たずに再取得する
								ii = 0;
								continue;
							}
							if (401 != e.getStatusCode()) {
								// HTTP_NOT_FOUND、401以外の場合ループを抜ける
								isRetryFaild = true;
								return null;
							}
							if (mOfflineMode) {
								return null;
							}
							// １回リトライをして、401を２回返す場合はCTL未接続とする
							if (isOnlineRetry) {
								isNotConnectCTL = true;
								return null;
							}
							isOnlineRetry = true;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (!isGetAuth) {
					isRetryFaild = true;
					return null;
				}

				// Login permitted: the restriction is checked. An "other" device while a user code
				// was in use gives the authenticated-by-device dialog and clears the code.
				if ((auth != null) && auth.getLoginPermission()) {
					mAuthSettingDataHolder.isAuthRestrictChecked = true;
					Log.i("KS:AC:Main", "AuthDev:" + auth.getAuthenticationDevice());
					if ("other".equals(auth.getAuthenticationDevice())
							&& (mAuthSettingDataHolder.getUserCode() != null
							|| "user_code_func".equals(mAuthSettingDataHolder.getCurRestrictDevice()))) {
						startDialogActivity(new Message("msg_scn_authenticated_by_device", null), 0);
						mAuthSettingDataHolder.setUserCode(null);
					}
					if (mApplication.isShowAuthDialog(mApplication.getMessageId())) {
						closeDialog(false);
					}
					// A job stopped in countdown or preview resumes on the UI thread with the user
					// code just accepted.
					if (mAuthSettingDataHolder.getUserCode() != null
							&& (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
							|| mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_PREVIEW)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mStateMachine.execUserCodeScanJobTask(mAuthSettingDataHolder.getUserCode());
							}
						});
					}
					if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_PREVIEW) {
						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
					}
					// When the scanner is not held by another job, the configuration is checked as
					// in onResume. Either failure opens its dialog with request 4100.
					if (!dispScanUsed(true)) {
						if (mConfigurationDataHolder.getScanConfig() != null
								&& !mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
							startDialogActivity(new Message("msg_dsm_destination_limit_err", null), 4100);
							return null;
						}
						if (mConfigurationDataHolder.getScanConfig() == null
								&& mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							startDialogActivity(new Message("msg_scn_not_use_application", null), 4100);
							return null;
						}
					}
					return null;
				}

				// Without the foreground, or with the panel busy, it ends undecided; onPostExecute
				// then keeps the wait screen.
				if (mApplication.getNotifyForegroundAppResult() != 0
						|| mApplication.getSystemDataHolder().getPanelState() > 0) {
					return null;
				}

				// A list without personal authentication that is not empty is final, so the loop
				// ends and the devices are evaluated.
				if (!(deviceList.contains("personal_authentication") || deviceList.isEmpty())) {
					break;
				}

				mAuthSettingDataHolder.clearRestrictDeviceValues();
				List<String> listId = null;
				if (auth != null) {
					listId = auth.getRestrictionPanelId();
				}
				if (listId == null) {
					listId = new ArrayList<String>();
				}

				for (String panelId : listId) {
					boolean isPanelGet = false;
					for (int ii = 0; ii < 100; ++ii) {
						if(isCancelled()){
							return null;
						}
						try {
							String panelInfo = mApplication.getScanService().getScanRestrictPanel(panelId);
							mAuthSettingDataHolder.addRestrictDevice(panelInfo);
							isPanelGet = true;
							break;
						} catch (InvalidResponseException e) {
							//デバイスの取得に失敗
							if (e.isNotRetryStatus()) {
								if (404 != e.getStatusCode()) {
									// HTTP_NOT_FOUND以外の場合ループを抜ける
									isRetryFaild = true;
									return null;
								} else {
									// HTTP_NOT_FOUNDの場合
									ii = 0;
								}
							} else {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					if (!isPanelGet) {
						isRetryFaild = true;
						return null;
					}
				}

				deviceList = mAuthSettingDataHolder.getRestrictDevice();

				// Same exit test as the restriction task: keep polling only while personal
				// authentication blocks a user who has the function permission.
				if (!deviceList.contains("personal_authentication")
						|| !mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
					break;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Clears the recorded id of a shown auth dialog, so the next restriction dialog is not
			// rejected as a duplicate by startDialogActivity.
			if (mApplication.isShowAuthDialog(mApplication.getMessageId())) {
				mApplication.setMeesageId(null);
			}

			// A user-code device marks user-code auth. If a code had been entered it is cleared,
			// and the login error chooses the message: "login_failed" → incorrect code, anything
			// else → restriction warning.
			for (String device : deviceList) {
				if (device.equals("user_code_func") || device.equals("user_code")) {
					mAuthSettingDataHolder.setUserCodeAuth(true);
					if (mAuthSettingDataHolder.getUserCode() != null) {
						mAuthSettingDataHolder.setUserCode(null);
						if (auth == null) {
							Log.i("KS:AC:Main", "auth null");
							msgId = EXEC_USERRESTRICT;
							break;
						} else if ("login_failed".equals(auth.getLoginErrorReason())) {
							msgId = EXEC_USER_CODE_INCORRECT;
							break;
						} else if ("permission_denied".equals(auth.getLoginErrorReason())) {
							msgId = EXEC_USERRESTRICT;
							break;
						}
						Log.i("KS:AC:Main", "loginErrorReason=" + auth.getLoginErrorReason());
						msgId = EXEC_USERRESTRICT;
						break;

					}
				}
				if (isShowDialogDevice(device)) {
					restrictDeviceArray[deviceCount] = device;
					++deviceCount;
					if (deviceCount == 4) break;
				}
			}

			// Example: an incorrect user code → case 2. One device "key_card" → case 3 with
			// isOnlyOneAuthDevice set. Two devices with the chosen device "coin_box_func" → case
			// 3; two with none chosen → case 4, the select dialog.
			if (msgId != null) {
				whatCase = CASE_USER_CODE_INCORRECT;
			} else if (deviceCount == 1) {
				if (restrictDeviceArray[0].equals("user_code_func") || restrictDeviceArray[0].equals("user_code")) {
					whatCase = CASE_INPUT_USER_CODE;
				} else if (restrictDeviceArray[0].equals("key_counter_func") || restrictDeviceArray[0].equals("key_counter") ||
						   restrictDeviceArray[0].equals("key_card_func")    || restrictDeviceArray[0].equals("key_card") ||
						   restrictDeviceArray[0].equals("coin_box_func")    || restrictDeviceArray[0].equals("coin_box")) {
					whatCase = CASE_RESTRICT_DEVICE;
				} else {
					whatCase = CASE_RESTRICT_DEVICE;
				}

				mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
			} else if (deviceCount > 1) {
				if (mAuthSettingDataHolder.getCurRestrictDevice() != null && mAuthSettingDataHolder.getCurRestrictDevice().equals("user_code_func")) {
					whatCase = CASE_INPUT_USER_CODE;
				} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null && 
						 ( mAuthSettingDataHolder.getCurRestrictDevice().equals("key_counter_func") || mAuthSettingDataHolder.getCurRestrictDevice().equals("key_card_func") ||
						   mAuthSettingDataHolder.getCurRestrictDevice().equals("coin_box_func") )) {
					whatCase = CASE_RESTRICT_DEVICE;
				} else {
					whatCase = CASE_RESTRICT_DEVICE_SELECT;
				}
			}
			
			Log.i("KS:AC:Main", "action:" + whatCase);
			// Requests: 4200 for a single device's dialog, 4400 for the user code messages, 4300
			// for device selection.
			switch (whatCase) {
				case CASE_INPUT_USER_CODE:
					showRestrictDialog("user_code_func");
					break;
				case CASE_USER_CODE_INCORRECT:
					if (msgId == null) {
						msgId = EXEC_USERRESTRICT;
					}
					startDialogActivity(new Message(msgId, null), 4400);
					break;
				case CASE_RESTRICT_DEVICE:
					if (deviceCount == 1) {
						showRestrictDialog(restrictDeviceArray[0]);
					} else if(deviceCount > 1) {
						showRestrictDialog(mAuthSettingDataHolder.getCurRestrictDevice());
					}
					break;
				case CASE_RESTRICT_DEVICE_SELECT:
					showRestrictDeviceSelectDialog(restrictDeviceArray);
					break;
				// No restriction: the check is marked passed only after the auth check is done.
				case CASE_NO_RESTRICTION:
				default:
					if (mAuthSettingDataHolder.isAuthChecked) {
						mAuthSettingDataHolder.isAuthRestrictChecked = true;
					}
					break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!isCancelled()) {
				if (isRetryFaild) {
					retryErrorDialog();
				}

				if (mAuthSettingDataHolder.isAuthRestrictChecked) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mAuthSettingDataHolder.isFunctionAvailableUserLogin() || mAuthSettingDataHolder.isMachineAdministrator()) {
								enableSettingKey();
								int count = mDestSettingDataHolder.getDestRegistCount("all");
								if (count > 0) {
									enableStartKey();
								}
							}
						}
					});

					if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
						if (closePleaseWaitOnline()) {
							if (!isLoadProgramHistory()) {
								mPleaseWaitViewManager.close();
							}
						}
					}
				} else {

					// Not checked: without the foreground or with the panel busy the wait screen
					// stays; otherwise it closes under the usual online conditions.
					if ((mApplication.getNotifyForegroundAppResult() != 0)
							|| (mApplication.getSystemDataHolder().getPanelState() > 0)) {
						mPleaseWaitViewManager.disp();
					} else {
						if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
							if (closePleaseWaitOnline()) {
								if (!isLoadProgramHistory()) {
									mPleaseWaitViewManager.close();
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Handles send-job status for jobs tracked as waiting to send, showing send errors as dialogs
     * when idle or storing them for later.
     */
    class ScanSendJobEventListenerImpl implements ScanJobAttributeListener {

        @Override
        public void updateAttributes(ScanJobAttributeEvent attributesEvent) {
            // do nothing
        }

        /** {@inheritDoc} */
        @Override
        public void onChangeSendJobAttributes(GetJobStatusResponseBody bodyObj) {

            // Events for jobs not tracked as waiting to send are ignored.
            String jobId = bodyObj.getJobId();

            ScanApplication application = mApplication;

            if (application.isSendWaitJobInfo(jobId)) {
                String scanningJobStatus = null;
                String sendingJobStatus = null;
                GetJobStatusResponseBody.JobStatusDetail jobstatusdetail = null;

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

                        // This logout message stops the waiting job task and its countdown, then
                        // opens its dialog with request 4000, which runs the permission check on
                        // return.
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
                        return;
                    } // else go through

                    Iterator<GetJobStatusResponseBody.JobStatusDetail> it = jobstatusdetails.iterator();
                    while (it.hasNext()) {
                        jobstatusdetail = it.next();

                        String message_id = jobstatusdetail.getMessage();
                        // The detail's "action" value; isCreateSendJobEventDialog treats a missing
                        // one as a close.
                        String action = (String) jobstatusdetail.getValue("action");

                        // Create Message for DialogActivity
                        if (isCreateSendJobEventDialog(message_id, action, jobId, bodyObj.getSendingInfo())) {

                            if (ScanStateMachine.State.IDLE == mStateMachine.getAplState()) {
                                // Suppressed only while a dialog request code is open and the
                                // shown message is neither a send-job error nor the white-paper
                                // message. Otherwise the dialog opens with the job id attached
                                // under "job_id".
                                if (!(isDispDialog() && !application.isDispSendJobErrMsg(application.getMessageId())
                                        && (!isDispDialog() || !"msg_scn_white_paper".equals(application.getMessageId())))) {
                                    Message msg = new Message(message_id, jobstatusdetail.getAdditionalInfo());
                                    List<String> actionList = new ArrayList<String>();
                                    actionList.add(jobId);
                                    msg.putAdditionalInfo("job_id", actionList);
                                    startDialogActivity(msg, 0);
                                }
                            }
                            else {
                                // Keep the send job error message for later display.
                                if (application.isDispSendJobErrMsg(message_id)) {
                                    // Outside IDLE, send-job error messages are stored for later
                                    // display instead of interrupting the job.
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

    class ScanResetTimerEventListenerImpl implements ScanResetTimerEventListener {

        private static final String COUNTING = "counting";
        private static final String NOT_COUNTING = "not_counting";

        /**
         * "counting" starts the timer for the SDK-event reason when in the foreground; without the
         * foreground it restarts only if that reason is what stopped it. "not_counting" stops it
         * for that reason, and other values or null are ignored.
         */
        public void onChangeScanResetTimer(String status) {
            if (status != null) {
                AutoResetTimer ResetTimer = mApplication.getAutoResetTimer();
                if (status.equals(COUNTING)) {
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
                    ResetTimer.stopTimer(ScanApplication.ResetStopReason.RESET_STOP_SDK_EVENT);
                }
            }
        }
    }

    class ScanAuthEventListenerImpl implements ScanAuthEventListener {
        /** {@inheritDoc} */
        @Override
        public void onAuthStateResultChange(LinkedHashMap<String, String> authStateResultMap) {

            // Every entry is stored. The first known key whose value differs from the stored one
            // marks an update; later entries are still stored but not compared.
            if (authStateResultMap != null) {
                Log.i("KS:AC:Main", "onAuthStateResultChange start");
                boolean isUpdate = false;
                Set<Map.Entry<String, String>> authStateSet = authStateResultMap.entrySet();
                Iterator<Map.Entry<String, String>> it = authStateSet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> stateEntry = it.next();
                    if (isUpdate == false) {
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
                    // A change makes the auth, permission and restriction checks run again and
                    // clears the chosen restriction device.
                    mAuthSettingDataHolder.isAuthUpdated = true;
                    mAuthSettingDataHolder.isAuthChecked = false;
                    mIsAuthViewShow = false;
                    mAuthSettingDataHolder.isAuthRestrictChecked = false;
                    mAuthSettingDataHolder.setCurRestrictDevice(null);
                    if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()) {
                        // After boot, a login-status change reloads the address entry cache and
                        // clears the program cache.
                        if (authStateResultMap.containsKey("LOGIN_STATUS")) {
                            // when LOGIN_STATUS changed, need to rewrite (destination) name cache.
                            // except initial state
                            if (mStateMachine.getAplState() != ScanStateMachine.State.INITIAL) {
                                Log.i("KS:AC:Main", "AuthStateChange GetEntryCache");
                                if (mGetCacheEntryListTask != null) {
                                    mGetCacheEntryListTask.cancel(false);
                                }
                                mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
                                CompatUtils.executeTask(mGetCacheEntryListTask);
                                mApplication.getProgramCacheManager().clear();
                            }
                        }
                        Message msg = mApplication.getNotForegroundMessage();
                        if (msg != null) {
                            // Stored certificate warnings are dropped because the user now has
                            // permission.
                            if (msg.getMessageId().equals("msg_scn_certification_warn_oneshot_confirm")
                                    || msg.getMessageId().equals("msg_scn_certification_warn")
                                    || msg.getMessageId().equals("msg_scn_certification_warn_confirm")) {
                                mApplication.setNotForegroundMessage(null);
                            }
                        }
                        // A fetch that failed with 403 earlier is repeated now through
                        // updateCacheInfo.
                        if (mIsFaildUpdate) {
                            mIsFaildUpdate = false;
                            updateCacheInfo();
                        }
                    }
                    else {
                        // Without permission the cached entries are dropped and any entry fetch is
                        // cancelled.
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

            // Same compare-then-store pattern for auth settings; a change only resets the check
            // flags for the next check.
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
                            if (settingEntry.getValue().booleanValue() != mAuthSettingDataHolder.getDataAuthSetting(settingEntry.getKey())) {
                                isUpdate = true;
                            }
                        }
                    }
                    mAuthSettingDataHolder.setDataAuthSetting(settingEntry.getKey(), settingEntry.getValue().booleanValue());
                }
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

            // Same pattern for detailed auth settings.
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
                            if (detailEntry.getValue().booleanValue() != mAuthSettingDataHolder.getDataAuthSettingDetail(detailEntry.getKey())) {
                                isUpdate = true;
                            }
                        }
                    }
                    mAuthSettingDataHolder.setDataAuthSettingDetail(detailEntry.getKey(), detailEntry.getValue().booleanValue());
                }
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

    class ScanSystemEventListenerImpl implements ScanSystemEventListener{

        @Override
        public void onSystemPowerModeResultChange(int powerMode, int reason) {

            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            int oldPowerMode = sysDataHolder.getPowerMode();
            sysDataHolder.setPowerMode(powerMode);


            if((oldPowerMode == 0 && powerMode == 1 && reason != 0)
                    || (oldPowerMode < 3 && 3 <= powerMode)){
                resetScanSetting(true, null, false);
            }

            // Entering mode 4 or higher sets fast-boot and clears the alert flag. Leaving it asks
            // for the foreground again or releases a queued start, then polls the attributes.
            if(oldPowerMode < 4 && 4 <= powerMode){
                mIsFastboot = true;
                mIsDispAlertDialog = false;

            }else if(4 <= oldPowerMode && powerMode < 4){

                if(mApplication.getNotifyForegroundAppResult() != 0){

                    // 他画面で保持してるかもしれない残り時間を再取得
                    if(mNotifyForegroundAppWaitTask != null)
                        mNotifyForegroundAppWaitTask.cancel(false);

                    mNotifyForegroundAppWaitTask = mApplication.new NotifyForegroundAppWaitTask();
                    CompatUtils.executeTask(mNotifyForegroundAppWaitTask);


                }else{
                    endScanRequestWaitTask(false);
                }

                mScanRequestAttributeTask = new ScanRequestAttributeTask();
                CompatUtils.executeTask(mScanRequestAttributeTask);

            }

        }

        @Override
        public void onSystemHddAvailabilityEvent(boolean isAvailable) {
            // Stored for other screens; this class only reads the HDD state from
            // onReceiveSysconfig.
            mApplication.getSystemDataHolder().setHddAvailable(isAvailable);
        }

        @Override
        public void onSystemOffLineModeResultChange(int mode) {

            SystemDataHolder sysData = mApplication.getSystemDataHolder();

            // The stored mode is compared before it is updated. Leaving offline clears the program
            // cache and refreshes the caches; entering offline cancels the online queries.
            if(1 <= sysData.getOffLineMode()
                    && mode == 0){

                // オフライン終了
                mOfflineMode = false;
                mApplication.getProgramCacheManager().clear();
                // キャッシュ情報を更新
                updateCacheInfo();

            }else if(1 <= mode){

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

                // During INITIAL the restriction task keeps running, since it completes the boot.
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

        @Override
        public void onNotifyForegroundAppResultEvent(final int result) {

            // カウンタが残っている場合のみ有効
            if(mApplication.getLatch() == null || mApplication.getLatch().getCount() < 1){
                return;
            }

            Log.i("KS:AC:Main", "onNotifyForegroundAppResultEvent result:" + result);

            // 残存時間をセット
            mApplication.setNotifyForegroundAppResult(result);


            // Result 0 means this app has the foreground again, so a pending scanner error alert
            // is shown. countDown then wakes the waiter.
            if(result == 0){
                dispOnResumeAlertDialog();
            }

            mApplication.getLatch().countDown();

        }

        @Override
        public void onReceiveScanAsyncConnectionConnectState(final boolean isPortUse) {

            // Stored first so the start button and endScanRequestWaitTask see the current connect
            // state.
            mApplication.getSystemDataHolder().setConnectState(isPortUse);

            if(!isPortUse){
                if(mBlueDialog != null && mBlueDialog.isShowing()){
                    mBlueDialog.dismiss();
                    mBlueDialog = null;
                }

            } else {

                // On reconnect in the front without the foreground, the foreground is requested
                // again. Any queued start is released automatically where allowed, and the
                // attributes are polled.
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


            // With result 0 the first clause already holds, so this runs when the panel closes
            // from state 0 or 1 while the app is in front without the foreground and a latch
            // exists.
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

            // After a counter panel closes in the front, the launch notification is sent again.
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

            // On network return, a deferred cache refresh runs if one is waiting; otherwise the
            // scanner restriction is checked again.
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

            // The stored error state text is set again so it appears in the new language.
            if(mApplication.getAppStatMessage() !=  0){
                mApplication.setAppStat(LaunchActivity.class.getName(), SmartSDKApplication.STAT_ERROR,
                        getString(mApplication.getAppStatMessage()));
            }

            // ScanSetActivity/AddressActivity は閉じる
            Activity act = mApplication.getActivity();
            // Setting and address screens that are still open are finished; other screens are left
            // alone.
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
            // Set before closing, so closeDialog also closes the "not use" and foreground-error
            // dialogs. If no child close finished this activity, it finishes itself.
            mIsShutDownReady = true;

            if(!finishStartedActivity(true))
                finish();

        }

        @Override
        public void onReceiveSysconfig(final int state) {

            Log.i("KS:AC:Main", "onReceiveSysconfig State:" + state);

            SystemDataHolder systemDataHolder = mApplication.getSystemDataHolder();
            // Stored for onPrepareOptionsMenu, where state 1 shows the program items.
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
     * Two separate full-screen dialogs, the normal wait screen and the destination-processing
     * screen, each guarded by its own flag so repeated disp calls do not stack dialogs.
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
         * Each display builds a new dialog, showing the wait text and hiding the scanning text;
         * close dismisses it and drops the reference.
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

        /**
         * Same as disp with the other text shown, so both screens share one layout.
         */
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

        private Dialog createPleaseWaitDialog() {
            // Full-screen, non-cancellable, transparent background: the back key cannot close it
            // and the screen shows through.
            Dialog dialog = new Dialog(MainActivity.this,  R.style.MyTheme_Dialog_Fullscreen);
            dialog.setContentView(R.layout.layout_screen_pleasewait);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        public void close() {

            // The flag is cleared even if the dialog was not showing, so the next disp creates a
            // new one.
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

	// Manage the warning view
	public class WarningViewManager implements Animation.AnimationListener {

		private ViewGroup parent;
		private LinearLayout viewWarning;
		private ViewFlipper flipperWarningLine1;
		private ViewFlipper flipperWarningLine2;
		private ViewFlipper flipperWarningWait;
		private String existedMessageId = null;
		/**
		 * Current warning content with its countdown timer; the timer is stopped before new
		 * content replaces it.
		 */
		private WarningInfoTable.WarningViewData mWarningViewData;
		private Message msg;
		private boolean isWarningDisplayed;

		public WarningViewManager(ViewGroup parent, LinearLayout viewWarning,
				ViewFlipper flipperWarningLine1,
				ViewFlipper flipperWarningLine2,
				ViewFlipper flipperWarningWait) {
			this.parent = parent;
			this.viewWarning = viewWarning;
			this.flipperWarningLine1 = flipperWarningLine1;
			this.flipperWarningLine2 = flipperWarningLine2;
			this.flipperWarningWait = flipperWarningWait;
		}

		public void setMessage(final Message msg) {
			// A null message is rejected with an exception, so callers must pass a message.
			if (msg == null) {
				Log.e("KS:AC:Main", "msg=null");
				throw new IllegalArgumentException("setMessage() msg=null!!!");
			}
			flipperWarningLine1.setVisibility(View.VISIBLE);
			flipperWarningLine2.setVisibility(View.VISIBLE);
			flipperWarningWait.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

			// Stop active contents timer before getting next contents.
			if (mWarningViewData != null) {
				mWarningViewData.stopCountDownTimer();
			}
			mWarningViewData = mWarningInfoTable.getViewData(inflater, msg);
			// Content the table reports as disabled removes the bar instead of showing it.
			if (mWarningViewData != null && !mWarningViewData.isEnabled) {
				removeMessage();
			} else {
				this.msg = msg;

				// In case of warning message, add a button to shift next mode
				// after finishing scan. 
				if (mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING
						&& mApplication.getScannedPages() > 0) {
					flipperWarningLine1.setVisibility(View.GONE);
					flipperWarningLine2.setVisibility(View.GONE);
					flipperWarningWait.setVisibility(View.VISIBLE);

					View wait_layout = inflater.inflate(
							R.layout.view_warning_2ndline2_button, null, false);
					TextView txt_1stline = (TextView) wait_layout
							.findViewById(R.id.txt_1stline);
					TextView txt_2ndline = (TextView) wait_layout
							.findViewById(R.id.txt_2ndline);
					Button btn_end = (Button) wait_layout
							.findViewById(R.id.btn_warning_button);
					txt_1stline.setText(R.string.txid_scan_m_scan_non_sadf_ever_wait_1);
					txt_2ndline.setText(R.string.txid_scan_m_scan_non_sadf_ever_wait_2);
					btn_end.setVisibility(View.VISIBLE);
					btn_end.setText(R.string.txid_scan_b_2msg_original_end);
					btn_end.setOnClickListener(new View.OnClickListener() {
						private boolean mIsClick = true;

						@Override
						public void onClick(View v) {
							if(mIsClick){
								ScanBuzzer.play();
								removeMessage();
								mStateMachine
										.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_END);
								mIsClick = false;
							}
						}
					});
					// Added to the content's line-1 list, which actUpdateWarnInfo puts into the
					// wait flipper because that flipper is visible.
					mWarningViewData.mLine1ViewList.add(wait_layout);
				}

				// The first display attaches the bar if needed and slides it down from 134 px
				// above over 500 ms. It becomes visible in onAnimationEnd, while later calls only
				// update the content.
				if (!isWarningDisplayed) {
					isWarningDisplayed = true;
					Log.i("KS:AC:Main", String.format("Warning OPEN msg %s",
							msg.getMessageId()));
					// Setting up data animation
					if (mWarningViewData != null) {
						actUpdateWarnInfo(mWarningViewData);
					}
					viewWarning.setVisibility(View.INVISIBLE);
					if (viewWarning.getParent() == null) {
						parent.addView(viewWarning);
					}
					TranslateAnimation trans = new TranslateAnimation(0, 0,
							-134, 0);
					trans.setDuration(500);
					trans.setFillAfter(false);
					trans.setFillBefore(true);
					trans.setAnimationListener(this);
					trans.setInterpolator(new DecelerateInterpolator());
					viewWarning.startAnimation(trans);
				} else {
					if (mWarningViewData != null) {
						actUpdateWarnInfo(mWarningViewData);
					}
				}
			}
		}

		public void removeMessage() {
			// Slides the bar up 134 px over 1000 ms; it becomes invisible in onAnimationEnd.
			// Nothing happens when no warning is shown.
			if (isWarningDisplayed) {
				isWarningDisplayed = false;
				Log.i("KS:AC:Main", String.format("Warning CLOSE msg %s",
						msg.getMessageId()));
				TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -134);
				trans.setDuration(1000);
				trans.setFillAfter(false);
				trans.setFillBefore(true);
				trans.setAnimationListener(this);
				viewWarning.startAnimation(trans);
				existedMessageId = null;
			}
		}

		private void actUpdateWarnInfo(WarningInfoTable.WarningViewData viewData) {
			if (!viewData.mMessageId.equals(existedMessageId)) {
				// Remove current entry
				flipperWarningLine1.stopFlipping();
				flipperWarningLine1.removeAllViews();
				flipperWarningWait.stopFlipping();
				flipperWarningWait.removeAllViews();

				if (flipperWarningWait.getVisibility() == 0) {
					for (View view : viewData.mLine1ViewList) {
						flipperWarningWait.addView(view);
					}
					if (flipperWarningWait.getChildCount() > 1) {
						Animation openFromCenter = AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.alpha_open_enter_250);
						Animation closeFromCenter = AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.alpha_close_exit_250);
						flipperWarningWait.setInAnimation(openFromCenter);
						flipperWarningWait.setOutAnimation(closeFromCenter);
						flipperWarningWait.setFlipInterval(5000);
						flipperWarningWait.startFlipping();
					}
				} else {
					for (View view : viewData.mLine1ViewList) {
						flipperWarningLine1.addView(view);
					}
					if (flipperWarningLine1.getChildCount() > 1) {
						Animation openFromCenter = AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.alpha_open_enter_250);
						Animation closeFromCenter = AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.alpha_close_exit_250);
						flipperWarningLine1.setInAnimation(openFromCenter);
						flipperWarningLine1.setOutAnimation(closeFromCenter);
						flipperWarningLine1.setFlipInterval(3000);
						flipperWarningLine1.startFlipping();
					}
				}
			}
			// Update displayed contents always.
			existedMessageId = viewData.mMessageId;
			flipperWarningLine2.removeAllViews();
			for (View view : viewData.mLine2ViewList) {
				flipperWarningLine2.addView(view);
			}
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Visibility follows the display flag after either slide, so a slide-out ends
			// invisible.
			if (isWarningDisplayed) {
				viewWarning.setVisibility(View.VISIBLE);
			} else {
				viewWarning.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		public void stopCountDownTimer() {
			if (mWarningViewData != null) {
				mWarningViewData.stopCountDownTimer();
			}
		}

		/**
		 * Returns the current content's timer; it is only valid after setMessage has built
		 * content.
		 */
		public CountDownTimer getCountDownTimer() {
			return mWarningViewData.mCountDownTimer;
		}

		public Message getMessage() {
			return msg;
		}
	}

	// Manage the running view and the stop button
	public class RunningViewManager {

		private ViewGroup parent;
		private RelativeLayout viewRunning;
		TextView textCurOriginalNum;
		TextView textTotalDestNum;
		TextView textRestMemoryNum;
		FrameLayout containerAnime;
		private RelativeLayout viewStop;
		ViewFlipper flipperRunningAnim;
		private PopupWindow window;
		private PopupWindow stopWindow;
		private RelativeLayout stopButton;
		/**
		 * Placeholders until setRunningInfo reads the real memory, page and destination values.
		 */
		private String restMemory = "xx%";
		private int curOriginalNum = -1;
		private int totalDestNum = -1;
		private boolean isPreviewAvailable = false;

		public RunningViewManager(ViewGroup parent, RelativeLayout viewRunning,
				TextView textCurOriginalNum, TextView textTotalDestNum,
				TextView textRestMemoryNum, RelativeLayout viewStop) {
			// Both popups are 1024×600 pixels: one for the running view, one for the stop button
			// that broadcasts the stop request.
			this.parent = parent;
			this.viewRunning = viewRunning;
			this.textCurOriginalNum = textCurOriginalNum;
			this.textTotalDestNum = textTotalDestNum;
			this.textRestMemoryNum = textRestMemoryNum;
			containerAnime = (FrameLayout) viewRunning
					.findViewById(R.id.container_anime);
			this.viewStop = viewStop;

			// Popup window for the running view
			if (window == null) {
				window = new PopupWindow(this.viewRunning, 1024, 600);
				window.setAnimationStyle(R.style.AnimationPopupWindow);
			}

			// Stop button
			stopButton = (RelativeLayout) this.viewStop
					.findViewById(R.id.stop_button);

			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					stopJob();
				}
			});

			ImageView pictStop = ((ImageView) this.viewStop
					.findViewById(R.id.pict_stop));
			pictStop.setImageDrawable(ImageResource.getImageDrawable(
					getResources(), R.raw.icon_pict_stop_red));

			if (stopWindow == null) {
				stopWindow = new PopupWindow(this.viewStop, 1024, 600);
				stopWindow.setAnimationStyle(R.style.AnimationStopButton);
			}
		}

		public synchronized void dispRunningView() {
			// synchronized against removeRunningView. The first display adds a new animation
			// flipper and shows both popups: scan-only with preview, scan-and-send without it.
			// Later calls only refresh the numbers.
			if (!window.isShowing()) {
				Log.i("KS:AC:Main", String.format("dispRunningView"));

				setRunningInfo();
				actUpdateRunningInfo(restMemory, curOriginalNum, totalDestNum);

				// Add Animation Flipper
				if (isPreviewAvailable) {
					flipperRunningAnim = (ViewFlipper) LayoutInflater.from(
							MainActivity.this).inflate(
							R.layout.flipper_anim_scan, null, false);
				} else {
					flipperRunningAnim = (ViewFlipper) LayoutInflater.from(
							MainActivity.this).inflate(
							R.layout.flipper_anim_scan_and_send, null, false);
				}
				containerAnime.addView(flipperRunningAnim);
				// 80 ms per frame.
				flipperRunningAnim.setFlipInterval(80);
				flipperRunningAnim.startFlipping();
				// Display view
				window.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
				stopWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
				stopButton.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.act_stop_button_enter_anim));

			} else {
				setRunningInfo();
				actUpdateRunningInfo(restMemory, curOriginalNum, totalDestNum);
			}
		}

		/**
		 * Asks the device to stop the running job, for the stop button and the job-stop key.
		 */
		public void stopJob() {
			// Sends the stop as a broadcast with state 2; whatever receives it stops the job.
			Intent intent = new Intent("jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON");
			intent.putExtra("state", 2);
			sendBroadcast(intent);
		}

		public synchronized void removeRunningView() {
			// Removes and stops the flipper added by dispRunningView, so the next display adds a
			// new one.
			if (window.isShowing()) {
				// Stopping motion of Animation Flipper
				containerAnime.removeView(flipperRunningAnim);
				flipperRunningAnim.stopFlipping();

				Log.i("KS:AC:Main", String.format("removeRunningView"));
				window.dismiss();
				stopWindow.dismiss();
			}
		}

		public void actUpdateRunningInfo(String rest_memory,
				int cur_original_num, int total_dest_num) {
			textCurOriginalNum.setText(String.valueOf(cur_original_num));
			textTotalDestNum.setText(String.valueOf(total_dest_num));
			// Example: memory "45" is shown as "45%".
			textRestMemoryNum.setText(String.format("%s%%", rest_memory));
		}

		public void setRunningInfo() {
			// The preview flag decides which animation dispRunningView uses; it is false when no
			// scan setting holder exists.
			restMemory = String.valueOf(mApplication.getMemory());
			curOriginalNum = mApplication.getScannedPages();
			totalDestNum = mApplication.getDestinationCount();
			ScanSettingDataHolder tmp = mApplication
					.getScanSettingDataHolder();
			if (tmp != null) {
				isPreviewAvailable = (Boolean) tmp.getSelectedPreview()
						.getValue();
			} else {
				isPreviewAvailable = false;
			}
		}
	}

	// Manage the total destination view
	private class TotalDestViewManager implements Animation.AnimationListener {

		private ViewGroup parent;
		TextView text_totaldest_num;
		Button btn_totaldest_ok;
		private boolean isTotalDestDisplayed;

		public TotalDestViewManager(ViewGroup parent,
				TextView text_totaldest_num, Button btn_totaldest_ok) {
			this.parent = parent;
			this.text_totaldest_num = text_totaldest_num;
			this.btn_totaldest_ok = btn_totaldest_ok;
			// OK closes the popup with animation and re-allows clicks.
			this.btn_totaldest_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ScanBuzzer.play();
					setIsClickButton(true);
					Log.i("KS:AC:Main", String.format("btn_totaldest_ok"));
					removeDestView(true);
				}
			});
			parent.setVisibility(View.INVISIBLE);
		}

		/**
		 * synchronized against removeDestView. The first display animates the popup in and sets
		 * VISIBLE at the end; while open, only the count is updated.
		 */
		public synchronized void dispTotalDestView(int total_dest_num) {
			if (!isTotalDestDisplayed) {
				isTotalDestDisplayed = true;
				Log.i("KS:AC:Main", String.format("dispTotalDestView()"));

				actUpdateDestInfo(total_dest_num);
				parent.setVisibility(View.INVISIBLE);
				Animation anime = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.simpleui_open_enter);
				anime.setFillAfter(false);
				anime.setFillBefore(true);
				anime.setAnimationListener(this);
				parent.startAnimation(anime);
			} else {
				actUpdateDestInfo(total_dest_num);
			}
		}

		/**
		 * Animated close for the start and OK buttons; clearDesstination hides it at once without
		 * animation.
		 */
		public synchronized void removeDestView(boolean isAnimeAvailable) {
			if (isTotalDestDisplayed) {
				isTotalDestDisplayed = false;
				Log.i("KS:AC:Main", String.format("removeDestView()"));

				if (isAnimeAvailable) {
					Animation anime = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.simpleui_close_exit);
					anime.setFillAfter(false);
					anime.setFillBefore(true);
					anime.setAnimationListener(this);
					parent.startAnimation(anime);
				} else {
					parent.setVisibility(View.INVISIBLE);
				}
			}
		}

		public boolean isDisp() {
			return isTotalDestDisplayed;
		}

		private void actUpdateDestInfo(int total_dest_num) {
			text_totaldest_num.setText(String.valueOf(total_dest_num));
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isTotalDestDisplayed) {
				parent.setVisibility(View.VISIBLE);
			} else {
				parent.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

    // /////////////////////////////////////////////////////////////////////////////////////////
    // AsyncTask
    // /////////////////////////////////////////////////////////////////////////////////////////
    class ScanServiceOnLineInitTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set when a setup step gives up; onPostExecute then shows the retry error dialog.
         */
        private boolean isRetryFaild = false;

        @Override
        protected Integer doInBackground(Void... params) {
            // Reloads the device setup after coming back online: auth event, capabilities,
            // configuration, scan settings and timer, display length unit, extended security and
            // address book status. Each step retries and stops the chain on failure.
            ScanService scanService = mApplication.getScanService();
            AutoResetTimer resetTimer = mApplication.getAutoResetTimer();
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
            // Capability and setting steps run only for users with the function permission or
            // administrators.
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
                        // Here 404 restarts the count and any other error gives up, whatever its
                        // retry status.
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
                // Without capabilities only the configuration is loaded, and the task ends without
                // marking failure unless that load throws.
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
                // Configuration retries: 404 restarts the count, other non-retry statuses give up,
                // retriable ones wait 100 ms.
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

                mScanSettingDataHolder.init(scanService, null, mConfigurationDataHolder);
                // The configured auto-reset time is in seconds and stored in milliseconds.
                // Example: 60 → 60 000 ms, then the timer restarts with that interval.
                mApplication.getSystemDataHolder().setScanAutoResetTime(mConfigurationDataHolder.getScanConfig().getAutoResetTimer() * 1000);
                resetTimer.setIntervalTime(mApplication.getSystemDataHolder().getScanAutoResetTime());
                resetTimer.startTimer();
                mScanSettingDataHolder.setDefSetting();
                mDestSettingDataHolder.setMaxBroadcastNumber(mScanSettingDataHolder.getMaxBroadcastNumber());

                // Display length unit; checkAdfRange uses it when call data is loaded.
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
                // The address book status supplies the generation and change counts; the program
                // cache is updated to the new generation.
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
            // Runs even after a failure: the retry dialog, then a redraw if capabilities exist,
            // then the permission check if not done, and the DSM limit check.
            if (isRetryFaild) {
                // sdk retry error
                retryErrorDialog();
            }
            ScanService scanService = mApplication.getScanService();
            if (scanService != null && scanService.isExistCapability())
            	setScanSettingData();
			if(!mAuthSettingDataHolder.isAuthChecked)  authLimitScannerFuncUpdated();

			// DSM宛先制限ありの場合はポップアップを表示
			if (mConfigurationDataHolder.getScanConfig() != null && !mConfigurationDataHolder.getScanConfig().getNonDsmDestination()) {
				startDialogActivity(
						new Message("msg_dsm_destination_limit_err",null), 4100);
			}
        }
    }

    /**
     * Loads the system start-up info on its own thread. mCanceled and mSuccess are used as flags,
     * and block(-1) returns their state without waiting.
     */
    private class SystemRestThread extends Thread {
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);

        @Override
        public void run() {
            boolean result = false;
            SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
            // Up to 100 attempts, 100 ms apart. 404 restarts the count; any other exception ends
            // without success, so isSuccess stays false.
            for (int i = 0; i < 100; i++) {
                if (mCanceled.block(-1)) {
                    return ;
                }
                try {
                    result = sysDataHolder.startUpInfo();
                    // Only a true result opens mSuccess; the paper size type read here is passed
                    // to the scan settings later.
                    if (result) {
                        Log.i("KS:AC:Main", "paperSizeType:" + sysDataHolder.getPaperSizeType());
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

        /**
         * Opened by ScanServiceInitTask.onCancelled; the loop checks it at the start of each
         * attempt.
         */
        public void cancel() {
            mCanceled.open();
        }

        public boolean isSuccess() {
            return mSuccess.block(-1);
        }
    }

    /**
     * Gets the scanner start-up info (SDK version, auth restriction, scanner status,
     * configuration) and registers the attribute listener. Success is signalled only after the
     * configuration is set.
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
                    // On success the listener is registered with the initial scanner status, so
                    // attributeUpdate sees the current state at once.
                    getStartUpInfo = scanService.getStartUpInfo();
                    if (getStartUpInfo != null) {
                        mApplication.setupSdkVersion(getStartUpInfo.getSmartSDKVersion());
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
            // Without start-up info the listener is registered without a status; a failed
            // registration ends without success.
            if (getStartUpInfo == null) {
                // StartUpInfoが取得できなかった場合は、スキャナ状態なしでリスナーを登録する
				Log.d("KS:AC:Main", "quick startup NOT SUPPORTED or RETRY FAILE. scanService.");
                if (!scanService.addScanServiceAttributeListener(mScanServiceAttrListener, null)) {
                    return ;
                }
            }

            /** 2.3. Configuration情報の取得 **/
            if (getStartUpInfo != null) {
                // Configuration from start-up info; a decode error is ignored and success still
                // follows. Without start-up info the configuration is fetched, and failure there
                // ends without success.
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

    /* package */ class ScanServiceInitTask extends AsyncTask<Intent, Void, Bundle> {

        /**
         * Boot setup: connects to the scan service, registers the listeners, obtains the
         * foreground, and loads settings and address status. It returns the program or history
         * call data, and onPostExecute applies it.
         */
        @Override
        protected Bundle doInBackground(Intent... params) {
            Bundle result = null;
            boolean isConnectInvalid = false;
            ScanService scanService = mApplication.getScanService();
            AutoResetTimer resetTimer = mApplication.getAutoResetTimer();
            if (null == scanService || null == resetTimer) {
                isNotConnectCTL = true;
                return result;
            }
            // The system listener is registered first, so power-mode, foreground and shutdown
            // events arrive during the rest of the boot.
            scanService.registScanSystemEventListener(mScanSystemEventListener);
            Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-3 ###");
            isNotConnectCTL = false;
            mIsShutDownReady = false;

            // A device already ready to shut down skips setup; onPostExecute then finishes through
            // onReceiveShutDownReady.
            if (!scanService.getShutDownReady()) {
                mApplication.getSystemDataHolder().setEnableBackKey(
                        scanService.getEnableBackKey());
                // Repeats until the attribute listener connects. TIMEOUT and BUSY retry after 100
                // ms. INVALID gives up the second time while the network is up. Other errors give
                // up at once, and a null state retries.
                while (!isCancelled()) {
                    AsyncConnectState retAttrState = scanService
                            .addScanServiceAttributeListener(mScanServiceAttrListener);
                    if (null == retAttrState
                            || retAttrState.getState() != AsyncConnectState.STATE.CONNECTED) {
                        if (null != retAttrState) {
                            AsyncConnectState.ERROR_CODE errCode = retAttrState.getErrorCode();
                            Log.i("KS:AC:Main","errCode:" + errCode);
                            if (errCode != AsyncConnectState.ERROR_CODE.NO_ERROR) {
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
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.w("KS:AC:Main", "", e);
                        } catch (ClassCastException e) {
                            Log.w("KS:AC:Main", "", e);
                        }
                        continue;
                    }
                    mApplication.getSystemDataHolder().setNetworkConnected(true);

                    boolean authOk = false;
                    boolean resetTimerOK = false;
                    boolean resetSettingOK = false;

                    // If auth listener registration fails, the auth wait is skipped; otherwise up
                    // to 100 polls 100 ms apart must see the auth event.
                    if (scanService.registScanAuthEventListener(mScanAuthEventListener)) {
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

                    resetTimer.addAutoResetTimerEventListener(mAutoResetEventListener);
                    for (int counter = 0; counter < 100; counter++) {
                        if (isCancelled()) {
                            return result;
                        }
                        int resultScanResetTimerResult = scanService
                                .addScanResetTimerEventListener(mScanResetTimerEventListener);
                        // Result 0 succeeds, -2 gives up, -1 retries after 100 ms. Other values
                        // retry at once without sleeping; any exit without 0 fails the task.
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
                        // 0 succeeds; 1 stops retrying and counts as failure; other codes retry
                        // after 100 ms.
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
                        // A new latch each round; onNotifyForegroundAppResultEvent or onStop
                        // counts it down and this worker waits on it below.
                        mApplication.createLatch(1);

                        SystemDataHolder sysData = mApplication.getSystemDataHolder();
                        // Disconnected or power mode 4 or more: 999 is recorded and no request is
                        // sent. onPostExecute shows no foreground error for 999.
                        if (!sysData.getConnectState() || sysData.getPowerMode() >= 4) {
                            mApplication.setNotifyForegroundAppResult(999);
                            break;
                        }

                        int ret = mApplication.getScanService().notifyForegroundApp();
                        // -99 records -2 and -1 for other non-zero codes, and both end the task as
                        // not connected. -5 records -1 and tries again after 100 ms.
                        if (ret == -99) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() timeout");
                            mApplication.setNotifyForegroundAppResult(-2);
                            isNotConnectCTL = true;
                            return null;
                        } else if (ret == -5) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() background");
                            mApplication.setNotifyForegroundAppResult(-1);
                            SystemClock.sleep(100);
                        } else if (ret != 0) {
                            Log.i("KS:AC:Main", "notifyForegroundApp() failed");
                            mApplication.setNotifyForegroundAppResult(-1);
                            isNotConnectCTL = true;
                            return null;
                        } else {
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
                                    mApplication.initLatch();
                                }
                            }
                            Log.i("KS:AC:Main", "RetryCount:" + i);
                            // Results -1, 1 and 2 retry after 100 ms with a new latch; 0 and other
                            // values end the loop. Example: 2, 2, 0 → three requests.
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
                    // Display info starts only once the foreground has been granted.
                    if (mApplication.getNotifyForegroundAppResult() == 0) {
                        mApplication.getDispInfo().start();
                        mApplication.getDispInfo().request(true);
                    }

                    Log.i("KS:AC:Main", "start setting info.");
                    if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
                            || mAuthSettingDataHolder.isMachineAdministrator()) {
                        // Both start-up threads run in parallel and this worker joins both. Either
                        // failing marks the link as not connected.
                        mScanRestThread = new ScanRestThread();
                        mScanRestThread.start();
                        mSystemRestThread = new SystemRestThread();
                        mSystemRestThread.start();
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
                        // The paper size type read by SystemRestThread selects the scan setting
                        // defaults.
                        if (null != getSupportAttr) {
                            String pageSize = mApplication
                                    .getSystemDataHolder().getPaperSizeType();
                            mScanSettingDataHolder.init(scanService, pageSize,
                                    mConfigurationDataHolder);

                            setupButton();

                            Configuration configuration = mConfigurationDataHolder.getScanConfig();
                            // Seconds to milliseconds, as in the online task; the timer restarts
                            // with the new interval.
                            mApplication.getSystemDataHolder().setScanAutoResetTime(
                                    configuration.getAutoResetTimer() * 1000);
                            resetTimer.setIntervalTime(mApplication.getSystemDataHolder()
                                    .getScanAutoResetTime());
                            resetTimer.startTimer();

                            mScanSettingDataHolder.setDefSetting();

                            mDestSettingDataHolder
                                    .setMaxBroadcastNumber(mScanSettingDataHolder
                                            .getMaxBroadcastNumber());

                            GetStatusResponseBody status = null;
                            Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
                            Request request = mDestSettingDataHolder.getAddressRequest();
                            request.setQuery(mDestSettingDataHolder.getMailQuery());
                            // Start-up address info gives the status, tag list and first entries
                            // in one call. IOException and retriable errors retry at once, 404
                            // restarts the count, and other non-retry statuses give up.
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
                            // Fallback: one plain status request; failure marks the link as not
                            // connected.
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
                            if (null != status) {
                                mApplication.setGenerationNum(status.getGenerationNum());
                                mApplication.setAllChangeNum(status.getAllChangeNum());
                            }

                            // Reads program or history data from the launch intent; onPostExecute
                            // applies it.
                            result = getCallData(params);
                        } else {
                            try {
                                mConfigurationDataHolder.init(scanService, null);
                            } catch (InvalidResponseException e) {
                            }
                        }
                    }

                    // Reached after one pass through the setup; the breaks above lead to the
                    // not-connected mark below.
                    return result;
                }
                isNotConnectCTL = true;
            } else {
                isNotConnectCTL = true;
                mIsShutDownReady = true;
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Bundle result) {
            // Order matters: shutdown first, then the DSM limit, then the connection failure, then
            // normal start-up. Each of the first three ends the app.
            Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-25 ###");

            if (mIsShutDownReady) {
                mScanSystemEventListener.onReceiveShutDownReady();
            } else if (mConfigurationDataHolder.getScanConfig() != null
                && mConfigurationDataHolder.getScanConfig().getNonDsmDestination() == false) {
                isNotConnectCTL = true;
                startDialogActivity(new Message("msg_dsm_destination_limit_err", null), 4100);
            } else if (isNotConnectCTL) {
                startDialogActivity(new Message("msg_scn_not_use_application", null), 4100);
            } else {
                // Foreground failures are shown only when there was a real result (not 999), the
                // device is connected, and no alert is up. -2 gets the generic error dialog, and
                // other non-zero results get the foreground error dialog.
                if (mApplication.getNotifyForegroundAppResult() != 999) {
                    if (mApplication.getNotifyForegroundAppResult() == -2
                        && mApplication.getSystemDataHolder().getConnectState()
                        && mIsDispAlertDialog == false) {
                        startDialogActivity(new Message("msg_other_error", null), 0);
                    } else if (mApplication.getNotifyForegroundAppResult() != 0
                        && mApplication.getSystemDataHolder().getConnectState()
                        && mIsDispAlertDialog == false) {
                        startDialogActivity(new Message("msg_scn_notify_foreground_app_error", null), 0);
                    }
                }

                // Call data is applied only when the scanner is not held by a job and no restore
                // is running.
                if (isExistScanServiceAttributeSet()) {
                    ScannerState state = (ScannerState)mScanServiceAttributeSet.get(ScannerState.class);
                    if (ScannerState.PROCESSING != state && ScannerState.STOPPED != state
                        && mSaveState == null) {
                        setCallData(result);
                    }
                }

                if (mAuthSettingDataHolder.isAuthChecked == false) {
                    mAuthSettingDataHolder.isAuthChecked = true;
                    authLimitScannerFunc();
                }

                if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
                    || mAuthSettingDataHolder.isMachineAdministrator()) {
                    if (mApplication.getScanService().isExistCapability()) {
                        setScanSettingData();
                        // Without call data, restored destinations are shown: count, feedback
                        // area, popup, both fragments and the start key.
                        if (result == null) {
                            int size = mDestSettingDataHolder.getDestRegistCount("all");
                            if (size > 0) {
                                mButtonDestination1.setVisibility(View.INVISIBLE);
                                mButtonDestination2.setVisibility(View.VISIBLE);
                                mTotalAddressNum.setText(String.valueOf(size));
                                mContainerFeedbackarea.setVisibility(View.VISIBLE);
                                if (mTotalDestViewManager.isDisp()) {
                                    mTotalDestViewManager.dispTotalDestView(size);
                                }
                                TotalAddressListFragment fragment = (TotalAddressListFragment)getSupportFragmentManager()
                                    .findFragmentById(R.id.container_frg_totaladd_top);
                                fragment.onResume();
                                TotalAddressListFragment fragment1 = (TotalAddressListFragment)getSupportFragmentManager()
                                    .findFragmentById(R.id.container_frg_totaladd_popup);
                                fragment1.onResume();
                                mApplication.setDestinationCount(size);
                                enableStartKey();
                            }
                        }
                    }

                    // A scanner held by another job shows the scan-in-use dialog with request 4100
                    // and returns before the entry cache fetch.
                    if (isExistScanServiceAttributeSet()) {
                        ScannerState state = (ScannerState)mScanServiceAttributeSet.get(ScannerState.class);
                        if ((ScannerState.PROCESSING == state || ScannerState.STOPPED == state)
                            && mSaveState == null) {
                            // Scan In Progress dialog Display
                            isNotConnectCTL = true;
                            startDialogActivity(new Message("msg_scn_scan_used", null), 4100);
                            return;
                        }
                    }

                    // The last boot step loads the address entry cache for permitted users.
                    mGetCacheEntryListTask = mDestSettingDataHolder.new GetCacheEntryListTask();
                    CompatUtils.executeTask(mGetCacheEntryListTask, new Void[0]);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onCancelled() {
            // Opens both threads' cancel flags; they stop at their next check, and the joined
            // worker then continues and returns.
            super.onCancelled();

            if (mScanRestThread != null) {
                mScanRestThread.cancel();
            }

            if (mSystemRestThread != null) {
                mSystemRestThread.cancel();
            }
        }
    }

	class ScanServiceAttributeListenerImpl implements ScanServiceAttributeListener {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void attributeUpdate(ScanServiceAttributeEvent event) {

			ScannerState scannerState
				= (ScannerState)event.getAttributes().get(ScannerState.class);
			ScannerStateReasons scannerStateReasons
				= (ScannerStateReasons)event.getAttributes().get(ScannerStateReasons.class);
			OccuredErrorLevel occuredErrorLevel
				= (OccuredErrorLevel)event.getAttributes().get(OccuredErrorLevel.class);
			ScannerRemainingMemory scannerRemainingMemory
				= (ScannerRemainingMemory)event.getAttributes()
				.get(ScannerRemainingMemory.class);
			OriginalPlacingStatus originalPlacingStatus
				= (OriginalPlacingStatus)event.getAttributes().get(OriginalPlacingStatus.class);
			AuthenticationStatusNotification authStatusNtcn
				= (AuthenticationStatusNotification)event.getAttributes()
				.get(AuthenticationStatusNotification.class);

			// Free memory
			mApplication.setMemory(scannerRemainingMemory.getRemainingMemory());

			// ScanServiceAttributeSet
			mApplication.setScanServiceAttributeSet(event.getAttributes());
			// Any attribute update ends fast-boot, so endScanRequestWaitTask may release a queued
			// start again.
			mIsFastboot = false;

			ScanStateMachine.State scanState = mStateMachine.getAplState();

			switch (scannerState) {
				case IDLE:
					Log.i("KS:AC:Main", "ScannerState : IDLE");

					// IDLE after an auth change re-enables the setting keys for permitted users. A
					// scan-in-use dialog, shown or stored, is closed because the scanner is free
					// again.
					if (mAuthSettingDataHolder.isAuthUpdated) {
						if (mAuthSettingDataHolder.isFunctionAvailableUserLogin()
							|| mAuthSettingDataHolder.isMachineAdministrator()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									enableSettingKey();
								}
							});
						}
					}

					if("msg_scn_scan_used_org".equals(mApplication.getMessageId())) {
						// Scan In Progress dialog Close
						closeDialog(false);
					}

					Message msg = mApplication.getNotForegroundMessage();
					if (msg != null) {
						if ("msg_scn_scan_used_org".equals(msg.getMessageId())) {
							mApplication.setNotForegroundMessage(null);
						}
					}
					break;

				case MAINTENANCE:
					Log.i("KS:AC:Main", "ScannerState : MAINTENANCE");

					// Maintenance, unknown and any other state lock the setting keys; PROCESSING
					// and STOPPED leave them unchanged.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;

				case PROCESSING:
					Log.i("KS:AC:Main", "ScannerState : PROCESSING");
					break;

				case STOPPED:
					Log.i("KS:AC:Main", "ScannerState : STOPPED");
					break;

				case UNKNOWN:
					Log.i("KS:AC:Main", "ScannerState : UNKNOWN");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;

				default:
					Log.i("KS:AC:Main", "ScannerState : never reach here ...");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							disableSettingKey();
						}
					});
					break;
			}
				// Same lock as enableStartKey. Busy states turn the key off but keep the wish.
				// Processing while the app is IDLE shows the scan-in-use dialog unless a restore
				// runs.
				synchronized (lockScannerState) {
					// Switching between Start button ON and Off
					if (ScannerState.IDLE != scannerState
						&& ScannerState.STOPPED != scannerState) {
						// Possible the Job to execute is being executed, there is a possibility that the processing can not be normally started, so the start key invalidates it
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								disableStartKeyScanState();
							}
						});

						if (ScannerState.PROCESSING == scannerState
							&& null == mSaveState
							&& scanState == ScanStateMachine.State.IDLE) {
							// Scan In Progress dialog Display
							startDialogActivity(new Message("msg_scn_scan_used_org", null), 0);
						}
					// IDLE or STOPPED
					} else {
						// Conditions that originals are not set
						if(OriginalPlacingStatus.NOT_SET == originalPlacingStatus) {
							// Originals not set: key off, wish kept.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									disableStartKeyScanState();
								}
							});
						// Conditions that originals are set
						} else {
							// STOPPED while the app is INITIAL or IDLE means another job holds the
							// scanner: key off, and while IDLE the scan-in-use dialog appears.
							if (ScannerState.STOPPED == scannerState
								&& (scanState == ScanStateMachine.State.INITIAL ||
								 scanState == ScanStateMachine.State.IDLE)) {
								// Possible the Job to execute is being executed, there is a possibility that the processing can not be normally started, so the start key invalidates it
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										disableStartKeyScanState();
									}
								});

								if (null == mSaveState && scanState == ScanStateMachine.State.IDLE) {
									// Scan In Progress dialog Display
									startDialogActivity(new Message("msg_scn_scan_used_org", null), 0);
								}
							} else {
								// Otherwise the key comes back only if it was wanted.
								if (mStartKeyEnableFlag) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											enableStartKey();
										}
									});
								}
							}
						}
					}
				}


			// The scanner counts as offline when any state reason is OFFLINE.
			boolean isOffline = false;
			if (scannerStateReasons != null) {
				for (ScannerStateReason err : scannerStateReasons.getReasons()) {
					switch (err) {
					case OFFLINE:
						isOffline = true;
						break;
					default:
						break;
					}
				}
			}

			synchronized (lockOfflineState) {

				// Interlocking with display of OFFLINE error message
				if (isOffline) {
				    mOfflineState = true;

					// Going offline closes child screens; if that finished this activity, the
					// update stops here.
					if( finishStartedActivity(false) == true ) {
					    return;
					}

					// The offline dialog is shown only with the foreground, and its time is
					// recorded.
					if (mApplication.getNotifyForegroundAppResult() == 0) {
						mDispDiagTime = SystemClock.uptimeMillis();

						// Display Offline Message
						mDispOfflineMsg = true;

						// Offline dialog
						startDialogActivity(new Message("msg_changeing_machine_settings_then_app_reset", null), 0);
					}

				} else {
					mOfflineState = false;

					String currentMessage = mApplication.getMessageId();

					// Back online while the offline dialog is shown: within 2000 ms of showing it,
					// it closes 2 s later, otherwise at once. Example: shown at 10 000, online at
					// 11 200 → closes about 13 200.
					if ((0 != mDispDiagTime)
							&& (null != currentMessage)
							&& (currentMessage.equals("msg_changeing_machine_settings_then_app_reset"))){

						if ((SystemClock.uptimeMillis() - mDispDiagTime) < 2000) {

							mDispDiagTime = 0;

							mDispOfflineMsg = false;
							// Off display after "2" seconds
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									String curMsg = null;
									curMsg = mApplication.getMessageId();
									if(curMsg != null) {
										if ( curMsg.equals("msg_changeing_machine_settings_then_app_reset") ){
											closeDialog(true);
								       }
									}
								}
								}, 2000);
						}else {

							mDispDiagTime = 0;

							// Off display right now
							mDispOfflineMsg = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									String curMsg = mApplication.getMessageId();
									if (curMsg != null) {
										if (curMsg.equals("msg_changeing_machine_settings_then_app_reset")) {
											closeDialog(true);
										}
									}
								}
							});
						}
					}
				}
			}

			ScannerStatusDetails scannerStatusDetails
				= (ScannerStatusDetails)event.getAttributes().get(ScannerStatusDetails.class);

			// hide alert dialog
			synchronized (lockAlertDialog) {
				// Any error cancels a queued start manually. Without a dialog-kind detail, the
				// alert is shown or updated with the first error reason when in the foreground; in
				// the background only the app error state follows the error reasons.
				if(OccuredErrorLevel.ERROR == occuredErrorLevel
					|| OccuredErrorLevel.FATAL_ERROR == occuredErrorLevel) {

					// Destroy DSA in case of Error / Fatal Error
					endScanRequestWaitTask(true);

					if(isDisplayDialog(scannerStatusDetails) == false) {
						// Log output
						if (mApplication.getNotifyForegroundAppResult() == 0) {
							Log.i("KS:AC:Main", occuredErrorLevel.toString()); //logging

							String errorMessage = "";
							if (scannerStateReasons != null) {
								Set<ScannerStateReason> scannerStateReason = scannerStateReasons.scannerStateReasonSet(Severity.ERROR);
								if (scannerStateReason.size() > 0) {
									errorMessage = scannerStateReason.toArray()[0].toString();
								}
							}

							// From NULL to ERROR
							if (mIsDispAlertDialog == false) {

								// Display error dialog only when Foreground
								mIsDispAlertDialog = true;

								// error dialog Display
								mApplication.displayAlertDialog("SCANNER", scannerState.toString(), errorMessage);

								// During the Main transition state (ACT tstate.error)
								actAppStateError(R.string.txid_cmn_g_status_error);
							} else {
								// For ERROR -> ERROR

								// error dialog update
								mApplication.updateAlertDialog("SCANNER", scannerState.toString(), errorMessage);
							}
						} else {
							 if (scannerStateReasons != null) {
								Set<ScannerStateReason> scannerStateSet = scannerStateReasons.scannerStateReasonSet(Severity.ERROR);

								int size = scannerStateSet.size();
								// Error
								if (size > 0) {
									// Main transition state (ACT tstate.error) in invalid role
									if (mApplication.isAppStatError() == false) {
										actAppStateError(R.string.txid_cmn_g_status_error);
									}
								} else {
									// Main transition state (ACT tstate.normal) in invalid role
									if (mApplication.isAppStatError() == true) {
										mApplication.actAppStateNormal();
									}
									// If a job error state job error to reset
									if (mStateMachine.isAppStateJobErr() == true) {
										mStateMachine.resetAppStatJobErr();
									}
								}
							}
						}
					}

				// From ERROR to NULL
				} else {
					// hide alert dialog
					if (mIsDispAlertDialog == true) {
						// Error cleared: alert hidden, app and job error states reset, and a
						// queued start released automatically where allowed.
						mIsDispAlertDialog = false;

						// error dialog close
						mApplication.hideAlertDialog("SCANNER", LaunchActivity.class.getName());
					}

					// Main transition state (ACT tstate.normal)
					// Just in case that Main transition state is left in abnormal role
					if (mApplication.isAppStatError() == true) {
						mApplication.actAppStateNormal();
					}
					// If a job error state job error to reset
					if (mStateMachine.isAppStateJobErr()) {
						mStateMachine.resetAppStatJobErr();
					}

					// Destroy DSA
					endScanRequestWaitTask(false);
				}

				// Stored for isEnableLoadData and dispOnResumeAlertDialog.
				mErrorLevel = occuredErrorLevel;
			}

			boolean isShowBlueDialog = false;

			if(scannerStatusDetails != null) {
				for (GetScannerStatusResponseBody.ScannerStatusDetail stDetl : scannerStatusDetails
																					.getScannerStatusDetails()) {
					//  Dialog Display Control
					final String message_id = stDetl.getMessage();
					// Each detail goes to its display kind. Dialogs use request 4000, warnings go
					// to the bar, and the blue dialog is created only when none exists. Unknown
					// kinds and missing details clear closable messages.
					final Message msg = new Message(message_id, stDetl.getAdditionalInfo());
					if (getDialogKind(message_id).equals("DialogActivity") == true) {
						startDialogActivity(msg, 4000);
					} else if (getDialogKind(message_id).equals("WarningInfoTable") == true) {
						// WarningInfoTable Display
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWarningViewManager.setMessage(msg);
							}
						});
					} else if (getDialogKind(message_id).equals("BlueDialog") == true) {
						// Display Blue Dialog
						isShowBlueDialog = true;

						// Destroy DSA during Blue Modal Display
						endScanRequestWaitTask(true);

						mHandler.post(new Runnable() {
							@Override
							public void run() {

								// Execute if there is no display of BlueModal
								if (mBlueDialog == null) {
									mBlueDialog = new EventBlueDialog(MainActivity.this);
									mBlueDialog.setBlueDialogContents(message_id);
									mBlueDialog.show();
								}
							}
						});

					} else {
						// No Action
						closeMessage();
					}
				}
			} else {
				closeMessage();
			}

			// With no blue-dialog detail in this update, a shown blue dialog is dismissed.
			if (isShowBlueDialog == false) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mBlueDialog != null && mBlueDialog.isShowing() == true) {
							mBlueDialog.dismiss();
							mBlueDialog = null;
						}
					}
				});
			}

			// if auth Operation, Close Menu Dialog.
			if (AuthenticationStatusNotification.ON == authStatusNtcn) {
				// An auth notification with no restriction checked, or without a user code, turns
				// off the dialog's keys and resets the restriction. The check dialog appears only
				// with the foreground.
				if (mAuthSettingDataHolder.isAuthRestrictChecked == false ||
					mAuthSettingDataHolder.getUserCode() == null) {
					if (mApplication.getDialog() != null) {
						if (mApplication.getDialog() instanceof DialogActivity) {
							((DialogActivity)(mApplication.getDialog())).keyAvailabilityOff();
						}
					}

					if (mApplication.getNotifyForegroundAppResult() == 0) {
						resetAuthRestrict(ResetAuthRestrictReason.AUTH_STATUS_NOTIFY, true);
					} else {
						resetAuthRestrict(ResetAuthRestrictReason.AUTH_STATUS_NOTIFY, false);
					}
				}
			}
		}
	}

}
