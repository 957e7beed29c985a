/*
 * Drives the overlays of the main scan screen and the background work behind them.
 * WarningViewManager slides a warning banner down from the top and rotates its message views in
 * flippers. RunningViewManager shows a running popup with page, destination and memory counters,
 * plus a stop button that broadcasts an intent. TotalDestViewManager shows a destination-count
 * panel that an OK button closes. One background task polls the scan service for attributes and
 * hands the first non-empty set to mScanServiceAttrListener; another waits on a latch before
 * asking the state machine to start the job. The managers share mApplication, mStateMachine and
 * mWarningInfoTable, which must be assigned before their methods run.
 */
package jp.co.velralio.advop.scanner.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.application.WarningInfoTable;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class MainActivity extends FragmentActivity {

	private ScanApplication mApplication;
	private ScanStateMachine mStateMachine;
	/**
	 * Receives the attribute sets polled by ScanRequestAttributeTask, so it must be assigned
	 * before that task starts, or attributeUpdate is called on null.
	 */
	private ScanServiceAttributeListener mScanServiceAttrListener;

	/**
	 * Supplies the view data for each message in setMessage and must be non-null before the first
	 * warning is shown.
	 */
	private WarningInfoTable mWarningInfoTable;
	/**
	 * Set to true by ScanRequestWaitTask as soon as it begins running on its background thread.
	 */
	private boolean isScanRequestWaitFlag = false;

	// Manage the warning view
	public class WarningViewManager implements Animation.AnimationListener {

		private ViewGroup parent;
		private LinearLayout viewWarning;
		private ViewFlipper flipperWarningLine1;
		private ViewFlipper flipperWarningLine2;
		private ViewFlipper flipperWarningWait;
		private String existedMessageId = null;
		private WarningInfoTable.WarningViewData mWarningViewData;
		private Message msg;
		/**
		 * Logical open state, set at once when an animation starts; onAnimationEnd reads it to
		 * decide the final visibility.
		 */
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
				// The old timer must be stopped before mWarningViewData is replaced, because
				// nothing would hold a reference to stop it afterwards.
				mWarningViewData.stopCountDownTimer();
			}
			mWarningViewData = mWarningInfoTable.getViewData(inflater, msg);
			// A null result from the table still takes the display path; only the calls to
			// actUpdateWarnInfo are skipped.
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
						// Lets the end button act once per inflated layout, so repeated taps send
						// only one REQUEST_JOB_END.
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
					mWarningViewData.mLine1ViewList.add(wait_layout);
				}

				if (!isWarningDisplayed) {
					isWarningDisplayed = true;
					Log.i("KS:AC:Main", String.format("Warning OPEN msg %s",
							msg.getMessageId()));
					// Setting up data animation
					if (mWarningViewData != null) {
						actUpdateWarnInfo(mWarningViewData);
					}
					// The banner stays invisible until the slide-in ends, when onAnimationEnd
					// makes it visible because isWarningDisplayed is true; fill-before applies the
					// start offset before the first frame.
					viewWarning.setVisibility(View.INVISIBLE);
					// The view is added to the parent only once and reused on later openings.
					if (viewWarning.getParent() == null) {
						parent.addView(viewWarning);
					}
					// Slides in from 134 pixels above its place over 500 ms; closing reverses the
					// same distance over 1000 ms.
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

		/**
		 * Does nothing when the banner is already closed. Here msg is always set, because only
		 * setMessage makes isWarningDisplayed true, and it stores msg first.
		 */
		public void removeMessage() {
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

				// 0 is View.VISIBLE, so the wait flipper receives the views exactly when
				// setMessage chose the end-button layout.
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

		/**
		 * Does nothing before the first message has been set.
		 */
		public void stopCountDownTimer() {
			if (mWarningViewData != null) {
				mWarningViewData.stopCountDownTimer();
			}
		}

		/**
		 * Reads mWarningViewData directly, so call it only after setMessage has stored view data.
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
		 * Placeholder values that dispRunningView replaces through setRunningInfo before anything
		 * is displayed.
		 */
		private String restMemory = "xx%";
		private int curOriginalNum = -1;
		private int totalDestNum = -1;
		private boolean isPreviewAvailable = false;

		public RunningViewManager(ViewGroup parent, RelativeLayout viewRunning,
				TextView textCurOriginalNum, TextView textTotalDestNum,
				TextView textRestMemoryNum, RelativeLayout viewStop) {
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
				// Both popups are created once, at a fixed 1024 by 600 size, and reused on every
				// display.
				window = new PopupWindow(this.viewRunning, 1024, 600);
				window.setAnimationStyle(R.style.AnimationPopupWindow);
			}

			// Stop button
			stopButton = (RelativeLayout) this.viewStop
					.findViewById(R.id.stop_button);

			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The stop button does not stop anything here; it only broadcasts this action
					// with state 2 for a receiver to handle.
					Intent intent = new Intent("jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON");
					intent.putExtra("state", 2);
					sendBroadcast(intent);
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

		/**
		 * On first display it refreshes the counters, inflates a new animation flipper and shows
		 * both popups; while already showing it only refreshes the counters. It is synchronized
		 * with removeRunningView on the same manager.
		 */
		public synchronized void dispRunningView() {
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
				// The frames advance every 80 ms.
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

		public synchronized void removeRunningView() {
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
			// The format appends one percent sign; for example, a memory value of 42 becomes "42"
			// in setRunningInfo and is shown as "42%".
			textRestMemoryNum.setText(String.format("%s%%", rest_memory));
		}

		public void setRunningInfo() {
			restMemory = String.valueOf(mApplication.getMemory());
			curOriginalNum = mApplication.getScannedPages();
			totalDestNum = mApplication.getDestinationCount();
			ScanSettingDataHolder tmp = mApplication
					.getScanSettingDataHolder();
			if (tmp != null) {
				// The selected preview value is cast and unboxed, so it must be a non-null
				// Boolean; a missing settings holder means no preview.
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
			// A tap plays the buzzer, sets the click flag and closes the panel with its exit
			// animation.
			this.btn_totaldest_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ScanBuzzer.play();
					setIsClickButton(true);
					Log.i("KS:AC:Main", String.format("btn_totaldest_ok"));
					removeDestView(true);
				}
			});
			// The panel starts hidden and becomes visible only when an open animation ends.
			parent.setVisibility(View.INVISIBLE);
		}

		/**
		 * Animates the panel open only when it is closed; while it is open, it just updates the
		 * number.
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
		 * With isAnimeAvailable false, the panel is hidden at once and no onAnimationEnd callback
		 * runs.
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

	// Manage the paper setting button
	private class ButtonPaperSetting {
		public FrameLayout btn;
		public TextView fbSize;
		public LinearLayout fbSizeLayout;
		public TextView fbDuplex;
		public ImageView fbOrient;
	}

	// Manage the type and resolution setting button
	private class ButtonTypeAndResolution {
		public FrameLayout btn;
		public TextView fbType;
		public TextView fbResolution;
	}

	// Manage the color setting button
	private class ButtonColor {
		public FrameLayout btn;
		public TextView fbColorTxt;
		public TextView fbColorTxt2;
		public ImageView fbColorImg;
	}

	//--------------------------------------------------------------------------------------------------------
	private class ScanRequestAttributeTask extends AsyncTask<Intent, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Intent... params) {
			ScanServiceAttributeSet notifySet = null;
			// Polls up to 100 times, 100 ms apart, or until cancelled, and stops at the first
			// non-empty attribute set after forwarding it to the listener.
			for (int i = 0; !isCancelled() && i < 100; i++) {
				try {

					notifySet = mApplication.getScanService().getAttributes();
					if (notifySet.size() > 0) {

						mScanServiceAttrListener.attributeUpdate(new ScanServiceAttributeEvent(notifySet));
						break;
					}

				} catch (InvalidResponseException e) {
					e.printStackTrace();
					// Among non-retry statuses, 404 resets the counter and retries at once without
					// sleeping (the increment makes the next pass i=1), while any other status
					// ends polling; retryable errors fall through to the sleep.
					if (e.isNotRetryStatus()) {
						if (HttpURLConnection.HTTP_NOT_FOUND == e.getStatusCode()) {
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
			// Always null, because results are delivered through the attribute listener rather
			// than the task result.
			return null;
		}

	}

	// Waits for the scan request latch, then starts the job unless cancelled
	private class ScanRequestWaitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			isScanRequestWaitFlag = true;

			SystemDataHolder sysDataHolder = mApplication
					.getSystemDataHolder();

			// A fresh latch is created before it is read, and the thread blocks until the latch is
			// counted down; an interrupt falls through to the cancellation check.
			sysDataHolder.createLatch();
			CountDownLatch mLatch = sysDataHolder.getLatch();
			try {
				mLatch.await();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// If cancelled while waiting, the flag is cleared and no job starts; otherwise
			// REQUEST_JOB_START is sent from this background thread.
			if (isCancelled()) {
				setScanRequestWaitFlagOff();
			} else {
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_START);
			}

			return null;
		}

	}

	// Resets the scan settings when the auto reset timer fires
	class AutoResetTimerEventListenerImpl implements AutoResetTimerEventListener {

		@Override
		public void onAutoResetTimer() {
			resetScanSetting(true, null, false);
		}

		@Override
		public void onAutoResetTimer(boolean isTimeout) {
		}

	}

}
