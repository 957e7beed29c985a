/*
 * Main scan screen. onCreate builds the layout, finishes itself if another MainActivity is already
 * registered with ScanStateMachine, and then registers itself, creates the scan service listeners
 * and wires each button. The feedback buttons open AddressActivity or ScanSetActivity under fixed
 * request codes. The start and reset keys send events to the shared state machine and use the
 * static warning view manager. Button handlers share the mIsClickButton gate, which stops a second
 * tap from acting while a screen change is pending. Setup ends by starting the init and
 * restriction background tasks and then sending ACTIVITY_CREATED.
 */
package jp.co.velralio.advop.scanner.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.fragment.TotalAddressListFragment;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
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

/**
 * Holds view references and listener objects for the life of the screen; the data holders and the
 * state machine are fetched from ScanApplication, not created here.
 */
public class MainActivity extends FragmentActivity {

	private RelativeLayout mRootLayout;
	private TextView mTitle;
	private ImageView mAplIcon;

	private ImageView mPgmIcon;
	TextView mProgramName;
	private FrameLayout mWindowDark;

	ImageView mImageStartKeyEffect;
	Animation mStartKeyAnim;

	private LinearLayout mButtonDestination1;
	private LinearLayout mButtonDestination2;
	/**
	 * The three feedback buttons are grouped into small holder classes so each button keeps its
	 * frame and the views that show its current settings together.
	 */
	private ButtonColor mButtonColor;
	private ButtonPaperSetting mButtonSide;
	private ButtonTypeAndResolution mButtonFileSetting;
	private FrameLayout mButtonOther;
	private ViewGroup mButtonStart;

	private TextView mResetText;
	private RelativeLayout mButtonReset;
	// Total Destination Area
	TextView mTotalAddressNum;
	Button mButtonCheckAddress;
	RelativeLayout mContainerFeedbackarea;
	/**
	 * Drives the total-destination popup; the start key hides it with removeDestView(true) and the
	 * check-address button fills it with the current destination count.
	 */
	TotalDestViewManager mTotalDestViewManager;

	private DestinationSettingDataHolder mDestSettingDataHolder;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private ScanSettingDataHolder mScanSettingDataHolder;
	private ConfigurationDataHolder mConfigurationDataHolder;
	private ScanServiceAttributeSet mScanServiceAttributeSet;

	/** status control */
	private ScanStateMachine mStateMachine;
	private ScanApplication mApplication;


	private ScanJobAttributeListener mScanSendJobEventListener;
	private ScanServiceAttributeListener mScanServiceAttrListener;
	private ScanResetTimerEventListener mScanResetTimerEventListener;
	private AutoResetTimerEventListener mAutoResetEventListener;
	private ScanResetSettingEventListener mScanResetSettingEventListener;
	private ScanSystemEventListener mScanSystemEventListener;
	private ConfigChangeEventListener mConfigChangeEventListener;
	private ScanAuthEventListener mScanAuthEventListener;

	private ScanServiceInitTask mScanServiceInitTask;
	private ScanGetRestrictTask mScanGetRestrictTask;
	private ScanRequestWaitTask mScanRequestWaitTask;

	/**
	 * Being static, this is shared by every MainActivity instance; the start and reset handlers
	 * call stopCountDownTimer and removeMessage on it when a job is stopped.
	 */
	public static WarningViewManager mWarningViewManager;

	/**
	 * Gate read by every button handler; the navigation buttons and the start key clear it through
	 * setIsClickButton(false), while the reset and check-address buttons only read it.
	 */
	private boolean mIsClickButton = true;

	/**
	 * Passed to resetAuthRestrict; the reset key's long-touch handler passes RESET_BTN_LONG_TOUCH.
	 */
	public enum ResetAuthRestrictReason {
		RESET_BTN_LONG_TOUCH, AUTH_STATUS_NOTIFY, OTHER
	}

	private class ButtonColor {
		public FrameLayout btn;
		public ImageView fbColorImg;
		public TextView fbColorTxt;
		public TextView fbColorTxt2;
	}

	private class ButtonTypeAndResolution {
		public FrameLayout btn;
		public TextView fbType;
		public TextView fbResolution;
	}

	private class ButtonPaperSetting {
		public FrameLayout btn;
		public LinearLayout fbSizeLayout;
		public TextView fbSize;
		public TextView fbDuplex;
		public ImageView fbOrient;
	}

	/**
	 * Tracks the offline count reported by configuration change events and refreshes cached
	 * information when it differs from the stored value.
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
			int offlineExCount = mApplication.getOfflineExCount();
			Log.d("KS:AC:Main", "onConfigChangeEvent() count:" + count);
			Log.d("KS:AC:Main", "onConfigChangeEvent() offlineExCount:" + offlineExCount);
			// -1 means no count has been stored yet, so the first event only records its count.
			// Example: stored 3 and event 5 calls updateCacheInfo and then stores 5; stored -1 and
			// event 5 just stores 5.
			if (-1 != offlineExCount && offlineExCount != count) {
				Log.d("KS:AC:Main", "updateCacheInfo() CALL");
				updateCacheInfo();
			}
			// Stored on every event, so the next event is compared with this one.
			mApplication.setOfflineExCount(count);
		}
	}

	class ScanResetSettingEventListenerImpl implements ScanResetSettingEventListener {

		@Override
		public void onChangeScanResetSetting(String reason) {
			// Passes the reason string to the state machine unchanged.
			mStateMachine.actResetScanSetting(reason);
		}
	}

	class AutoResetTimerEventListenerImpl implements AutoResetTimerEventListener {

		@Override
		public void onAutoResetTimer() {
			resetScanSetting(true, null, false);
		}

		/**
		 * The boolean overload is left empty; only the no-argument overload resets settings.
		 */
		@Override
		public void onAutoResetTimer(boolean isTimeout) {
		}
	}

	/**
	 * Runs when a start request cannot be served yet. It blocks a worker thread on a latch kept in
	 * SystemDataHolder and sends REQUEST_JOB_START once the latch is released.
	 */
	private class ScanRequestWaitTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This method do main process.</br>
		 *
		 * @param params void
		 * @return void
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Raised before blocking; on this path it is cleared only when the task was cancelled.
			isScanRequestWaitFlag = true;
			SystemDataHolder sysDataHolder = mApplication.getSystemDataHolder();
			// A fresh latch is created before it is fetched, so this task waits on its own latch
			// and not on one that was already released.
			sysDataHolder.createLatch();
			CountDownLatch latch = sysDataHolder.getLatch();

			try {
				// Blocks with no timeout; an interrupt is only printed, and the code then goes on
				// to the cancellation check below.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Checked after the latch opens, so a task cancelled while waiting clears the flag and
			// does not start a job.
			if(isCancelled()) {
				setScanRequestWaitFlagOff();
			} else {
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
			}

			return null;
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
		// The return value is ignored; the state machine is fetched again and stored below.
		mApplication.getStateMachine();
        // Any instance other than the registered one finishes before it registers listeners or
        // builds views, so only one MainActivity drives the state machine.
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
        // Runs only for the instance that survives the duplicate check above.
        mApplication.sendNotifyLaunch();
        mApplication.getScanService().reqStartHelpService();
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
		// Registered after the duplicate check, so later launches compare themselves with this
		// instance.
		ScanStateMachine.registActivity(this);

		mScanSystemEventListener = new ScanSystemEventListenerImpl();


		mScanAuthEventListener = new ScanAuthEventListenerImpl();

		mScanResetTimerEventListener = new ScanResetTimerEventListenerImpl();
		mScanResetSettingEventListener = new ScanResetSettingEventListenerImpl();
		mScanSendJobEventListener = new ScanSendJobEventListenerImpl();
		mConfigChangeEventListener = new ConfigChangeEventListenerImpl();

		// Overlay views are built here, before any button handler can use mWarningViewManager.
		createRunningView();
		createWarningView();
		createPleaseWaitView();
		createProgressView();

		mAutoResetEventListener = new AutoResetTimerEventListenerImpl();

        Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-1 ###");

        Log.i("KS:AC:Main", "[BOOTLOG] ### Seq-2 ###");

		mImageStartKeyEffect = (ImageView) findViewById(R.id.img_startkey_effect);
		// Loaded from a raw resource and hidden until the start key effect is shown.
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.sim_bt_start_e));
		mImageStartKeyEffect.setVisibility(View.INVISIBLE);
		mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);

		mButtonDestination1 = (LinearLayout) findViewById(R.id.btn_address0);
		// Both destination buttons do the same thing: they open AddressActivity in append mode
		// under request code 1000, and the same code is also stored on the application.
		mButtonDestination1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					// The auto-reset timer is stopped with the activity-change reason before the
					// screen changes; the reset key restarts it with startTimer.
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(1000);

					Intent intent = new Intent(MainActivity.this, AddressActivity.class);
					intent.putExtra("ADDRESS_CUR_MODE", "MODE_APPEND");
					startActivityForResult(intent, 1000);
				}
			}
		});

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
		mButtonColor.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3100);

					Intent intent = new Intent(MainActivity.this, ScanSetActivity.class);
					// Tab extra 0 with request code 3100; the type/resolution button uses tab 1
					// with 3200, paper uses 4 with 3300, and other uses 8 with 3400.
					intent.putExtra("SCANSET_CUR_FLAGMENT", 0);
					startActivityForResult(intent, 3100);
				}
			}
		});

		mButtonFileSetting = new ButtonTypeAndResolution();
		mButtonFileSetting.btn = (FrameLayout) findViewById(R.id.btn_set_typereso);
		mButtonFileSetting.fbType = (TextView) findViewById(R.id.txt_fb_set_type);
		mButtonFileSetting.fbResolution = (TextView) findViewById(R.id.txt_fb_set_resolution);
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

		mButtonSide.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					mApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
					mApplication.setActivityReqCode(3300);

					// Built from the application context, unlike the color and file buttons, which
					// use this activity.
					Intent intent = new Intent(getApplicationContext(), ScanSetActivity.class);
					intent.putExtra("SCANSET_CUR_FLAGMENT", 4);

					startActivityForResult(intent, 3300);
				}
			}
		});

		mButtonOther = (FrameLayout) findViewById(R.id.btn_func_other);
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

		// Hidden right after wiring, so its listener cannot be reached while it stays GONE.
		mButtonOther.setVisibility(View.GONE);


		ImageView start = (ImageView) findViewById(R.id.img_start);
        // The selector switches between the two raw drawables for the normal and pressed states.
        start.setImageDrawable(ImageResource.createSelector(getApplicationContext().getResources(), R.raw.sim_bt_start_n, R.raw.sim_bt_start_w));

        mButtonStart = (ViewGroup) findViewById(R.id.btn_start);
		mButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsClickButton) {
					ScanBuzzer.play();
					setIsClickButton(false);
					// Reset is disabled as soon as start is accepted, so a job start and a reset
					// cannot race from the same screen.
					mButtonReset.setEnabled(false);

					mTotalDestViewManager.removeDestView(true);

					// Three outcomes: a stopped job (countdown or warning) is continued; otherwise
					// a job starts if power mode is below 4, the foreground notify result is 0 and
					// the device is connected; in every other case a reserve dialog is shown and
					// the wait task is started. Example: power mode 4 with a connection still
					// takes the dialog path.
					if(mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
							|| mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_WARNING) {
						// The countdown is stopped and the message removed before
						// REQUEST_JOB_CONTINUE, so the warning cannot time out after the job has
						// resumed.
						mWarningViewManager.stopCountDownTimer();

						mWarningViewManager.removeMessage();

						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_CONTINUE);
					} else if (4 > mApplication.getSystemDataHolder().getPowerMode()
							&& 0 == mApplication.getNotifyForegroundAppResult()
							&& mApplication.getSystemDataHolder().getConnectState()) {
						mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
					} else {
						// warn to user
						startDialogActivity(
								new Message("msg_start_reserve_dlg", null),
								4700);
						// A new task is made for each request because an AsyncTask can run only
						// once.
						mScanRequestWaitTask = new ScanRequestWaitTask();
						CompatUtils.executeTask(mScanRequestWaitTask, new Void[0]);
					}
				}
			}
		});

		mButtonReset = (RelativeLayout) findViewById(R.id.btn_reset);
		mButtonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike start, reset leaves mIsClickButton set, so reset can be pressed again.
				if(mIsClickButton) {
					ScanBuzzer.play();

					// While job history is being fetched, clearing is handed to the state machine
					// to run later, not done immediately.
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
		                // The warning message is removed only when the scanner reports IDLE; any
		                // other state keeps it on screen.
		                if (state == ScannerState.IDLE) {
							mWarningViewManager.removeMessage();
		                }
					}
					// Restarted after every accepted reset tap, whichever branch ran.
					mApplication.getAutoResetTimer().startTimer();
				}
			}
		});

	    mButtonReset.setOnTouchListener(new View.OnTouchListener() {
	        long time = 0;

	        @Override
	        public boolean onTouch(View view, MotionEvent mEvent) {
	            // Measures how long the key is held; the time is reset to 0 on release.
	            switch (mEvent.getAction()) {
		            case MotionEvent.ACTION_DOWN:
	                {
		                time = mEvent.getEventTime();
		                break;
	                }
		            case MotionEvent.ACTION_UP:
	                {
			            // A hold longer than 2000 ms resets the auth restriction. Example: down at
			            // 10000 and up at 12500 gives 2500, which triggers it; 1800 does not.
			            if ((mEvent.getEventTime() - time) > 2000) {
				            resetAuthRestrict(ResetAuthRestrictReason.RESET_BTN_LONG_TOUCH, true);
			            }
		                time = 0;
		                break;
	                }
	            }
	            // Returning false leaves the event unconsumed, so the click listener also runs and
	            // a long press does a normal reset as well.
	            return false;
	        }
	    });


		mTotalAddressNum = (TextView) findViewById(R.id.txt_selected_address_num);
		mContainerFeedbackarea = (RelativeLayout) findViewById(R.id.container_feedbackarea);

		mTotalDestViewManager = new TotalDestViewManager((ViewGroup) findViewById(R.id.container_totaldestview),
				(TextView) findViewById(R.id.txt_totaldest_num),
				(Button) findViewById(R.id.btn_totaldest_ok));

		FragmentTransaction ft;
		Bundle args;

		// Fragments are added only on a fresh create; when state is restored, the fragment manager
		// brings them back itself.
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
		mButtonCheckAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mIsClickButton) {
					ScanBuzzer.play();

					// The count is read at tap time, so the popup shows the current number of
					// destinations.
					int num = mApplication.getDestinationCount();

					mTotalDestViewManager.dispTotalDestView(num);
				}
			}
		});

		mWindowDark = (FrameLayout) findViewById(R.id.window_dark);

	    // A zero-length fade from 1 to 0 with fillAfter makes the dark overlay transparent at once
	    // and keeps it that way.
	    AlphaAnimation animation = new AlphaAnimation(1.0F,0.0F);

		animation.setDuration(0);
		animation.setFillAfter(true);
		mWindowDark.startAnimation(animation);

		// Setting keys start disabled here.
		disableSettingKey();

		if (mScanServiceInitTask != null) {
			// cancel(false) marks any earlier task as cancelled without interrupting it.
			mScanServiceInitTask.cancel(false);
		}

		mScanServiceInitTask = new ScanServiceInitTask();
		// The launching intent is passed to the init task.
		mScanServiceInitTask.execute(getIntent());


		mScanGetRestrictTask = new ScanGetRestrictTask();
		mScanGetRestrictTask.execute(new Void[0]);

		// The start key is also disabled before the state machine is told the activity exists.
		disableStartKey();

		// Sent last, after views, listeners and tasks are in place.
		mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_CREATED);
	}

}
