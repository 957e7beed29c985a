/*
 * Turns a scanner warning Message into inflated text views for a two-line warning banner, chosen
 * by message id. getViewData resets the countdown state, hides the shared warning button, cancels
 * the self-removal timer, then fills the line lists of a WarningViewData for the matching id. The
 * wait branches also set the button to end the job through the state machine taken from the
 * application. The countdown branch publishes rounded-up remaining seconds through getRemain.
 * Countdown and removal timers clear the banner through MainActivity's shared warning view
 * manager.
 */
package jp.co.velralio.advop.scanner.application;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.MainActivity;
import jp.co.velralio.advop.scanner.resources.common.Message;

public class WarningInfoTable {

	/** ステートマシン */
	private ScanStateMachine mStateMachine;
	/**
	 * The countdown's onTick reads this field on every tick, so it writes to whichever seconds
	 * view the latest countdown branch stored here.
	 */
	private TextView tmp_msg_line;
	/** メッセージ消去タイマー */
	private RemoveMessageCountDownTimer mRemoveMessageCountDownTimer = new RemoveMessageCountDownTimer(5000, 1000);
	/** 待機時間 */
	private long mRemain = -1;

	private Activity mActivity;

	private ScanApplication mApplication;

	private Button mWarning_button;

	/**
	 * The activity's application must be a ScanApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	public WarningInfoTable(Activity act, Button warning_button) {
		mActivity = act;
		mApplication = (ScanApplication) mActivity.getApplication();
		mStateMachine = mApplication.getStateMachine();

		mWarning_button = warning_button;
	}

	/**
	 * 待機時間を取得
	 */
	public long getRemain() {
		return mRemain;
	}

	/**
	 * Returns null for a null inflater or message. Otherwise each call inflates five fresh views,
	 * and only the ones a branch uses are added to the returned lists.
	 */
	public WarningViewData getViewData(LayoutInflater inflater, Message msg) {
		if (inflater == null || msg == null) {
			return null;
		}

		// Cleared so a value from a previous countdown message does not reach getRemain or
		// suppress the first text update.
		mRemain = -1;

		WarningViewData ret_data = new WarningViewData();

		String id = msg.getMessageId();
		ret_data.mMessageId = id;

		// Inflated with no parent and not attached, so the caller decides where these views are
		// placed.
		TextView msg_1stline_1 = (TextView) inflater.inflate(R.layout.warning_line_simpletext,
				null, false);

		TextView msg_1stline_2 = (TextView) inflater.inflate(R.layout.warning_line_simpletext,
				null, false);

		LinearLayout msg_2ndline_layout = (LinearLayout) inflater.inflate(
				R.layout.view_warning_2ndline, null, false);

		TextView msg_2ndline_1 = (TextView) inflater.inflate(R.layout.warning_line_simpletext,
				null, false);

		TextView msg_2ndline_2 = (TextView) inflater.inflate(R.layout.warning_line_simpletext,
				null, false);

		// The button is hidden first, and only the two wait branches make it visible again.
		mWarning_button.setVisibility(View.GONE);
		// The self-removal countdown belongs only to the message that started it.
		mRemoveMessageCountDownTimer.cancel();

		// Timed wait: the first line gets the text, the second line gets a unit label followed by
		// the live seconds view.
		if (id.equals("msg_scn_scan_non_sadf_ctdn_wait")
				|| id.equals("msg_scn_scan_sadf_ctdn_wait")) {
			if (id.equals("msg_scn_scan_non_sadf_ctdn_wait")) {
				msg_1stline_1.setText(R.string.txid_scan_m_scan_non_sadf_ctdn_wait_1);
				msg_1stline_2.setText(R.string.txid_scan_m_scan_non_sadf_ctdn_wait_2);
				msg_2ndline_1.setText(R.string.txid_scan_m_scan_non_sadf_ctdn_wait_unit);
			} else {
				msg_1stline_1.setText(R.string.txid_scan_m_scan_sadf_ctdn_wait_1);
				msg_1stline_2.setText(R.string.txid_scan_m_scan_sadf_ctdn_wait_2);
				msg_2ndline_1.setText(R.string.txid_scan_m_scan_sadf_ctdn_wait_unit);
			}
			ret_data.mLine1ViewList.add(msg_1stline_1);
			// The second part is added only when its string resource is non-empty, so a locale can
			// leave it blank.
			if (msg_1stline_2.getText().toString().length() > 0) {
				ret_data.mLine1ViewList.add(msg_1stline_2);
			}

			tmp_msg_line = msg_2ndline_2;
			CountDownTimer tmpTimer;
			// With "oldTime" the manager's existing timer is reused and not restarted. If this
			// class built that timer, its ticks now land in the newly inflated view through
			// tmp_msg_line.
			if (msg.getAdditionalInfo().containsKey("oldTime")) {
				tmpTimer = MainActivity.mWarningViewManager.getCountDownTimer();
			} else {
				// 残り時間(sec→ミリsec)
				Long startTime = 1000
						* Long.valueOf(msg.getAdditionalInfo()
								.get("remaining_time_of_waiting_next_original").get(0));
				// A 200 ms tick keeps the displayed second close to the real boundary.
				tmpTimer = new CountDownTimer(startTime, 200) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Rounds up: 29801 ms gives (29801+999)/1000 = 30 and 29000 gives 29, so 0
						// is never shown before onFinish. The view is rewritten only when the
						// second changes.
						long aaa = (millisUntilFinished + 999) / 1000;
						if (mRemain != aaa) {
							// 残り時間セット(切り上げ)
							tmp_msg_line.setText(String.valueOf(aaa));
							mRemain = aaa;
						}
					}

					@Override
					public void onFinish() {
						MainActivity.mWarningViewManager.removeMessage();
					}
				};
			}
			ret_data.mCountDownTimer = tmpTimer;
			msg_2ndline_2 = tmp_msg_line;

			msg_2ndline_layout.addView(msg_2ndline_1);
			msg_2ndline_layout.addView(msg_2ndline_2);

			ret_data.mLine2ViewList.add(msg_2ndline_layout);
			// The end button also stops this countdown before the banner is removed.
			actSetButton(mWarning_button, R.string.txid_scan_b_2msg_original_end,
					new JobEndStopCountDown());
			// Only a timer created here is started; a reused one keeps running as it was.
			if(!msg.getAdditionalInfo().containsKey("oldTime")) {
				ret_data.mCountDownTimer.start();
			}
		} else if (id.equals("msg_scn_scan_non_sadf_ever_wait")
				|| id.equals("msg_scn_scan_sadf_ever_wait")) {
			// Open-ended wait: no countdown, and the button ends the job without touching a timer.
			if (id.equals("msg_scn_scan_non_sadf_ever_wait")) {
				msg_1stline_1.setText(R.string.txid_scan_m_scan_non_sadf_ever_wait_1);
				msg_2ndline_1.setText(R.string.txid_scan_m_scan_non_sadf_ever_wait_2);
			} else {
				msg_1stline_1.setText(R.string.txid_scan_m_scan_sadf_ever_wait_1);
				msg_2ndline_1.setText(R.string.txid_scan_m_scan_sadf_ever_wait_2);
			}
			ret_data.mLine1ViewList.add(msg_1stline_1);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
			actSetButton(mWarning_button, R.string.txid_scan_b_2msg_original_end, new JobEnd());
		} else if (id.equals("msg_scn_org_remain")) {
			msg_1stline_1.setText(R.string.txid_scan_m_org_remain_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);
		} else if (id.equals("msg_scn_back_num")) {
			// Shows a count taken from the message's extra info next to a unit label.
			msg_1stline_1.setText(R.string.txid_scan_m_back_num_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);
			msg_1stline_2.setText(R.string.txid_scan_m_back_num_2);
			if (msg_1stline_2.getText().toString().length() > 0) {
				ret_data.mLine1ViewList.add(msg_1stline_2);
			}
			// reset_original_countを取得
			String strKey = "";
			// Leaves strKey as the last value listed under "reset_original_count"; with no map, no
			// key or an empty list it stays "" and the count view is blank.
			HashMap<String, List<String>> tmpMap = msg.getAdditionalInfo();
			if (tmpMap != null) {
				Set<String> key = tmpMap.keySet();
				for (String s : key) {
					if (s.equals("reset_original_count")) {
						for (String value : tmpMap.get(s)) {
							strKey = value;
						}
					}
				}
			}

			msg_2ndline_1.setText(R.string.txid_scan_m_back_num_unit);
			msg_2ndline_2.setText(strKey);
			msg_2ndline_layout.addView(msg_2ndline_1);
			msg_2ndline_layout.addView(msg_2ndline_2);
			ret_data.mLine2ViewList.add(msg_2ndline_layout);
		}
		else if (id.equals("msg_scn_org_size_too_large")) {
			msg_1stline_1.setText(R.string.txid_simscan_m_data_capa_max_change_scan_size_restart_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);
			msg_2ndline_1
			.setText(R.string.txid_simscan_m_data_capa_max_change_scan_size_restart_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_scan_frame_size_over_orgback")) {
			msg_1stline_1.setText(R.string.txid_scan_m_scan_frame_size_over_orgback_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);
			msg_1stline_2.setText(R.string.txid_scan_m_scan_frame_size_over_orgback_2);
			if (msg_1stline_2.getText().length() > 0) {
				ret_data.mLine1ViewList.add(msg_1stline_2);
			}

			// Uses the same unit label and "reset_original_count" lookup as the back-count
			// message.
			String strKey = "";
			HashMap<String, List<String>> tmpMap = msg.getAdditionalInfo();
			if (tmpMap != null) {
				Set<String> key = tmpMap.keySet();
				for (String s : key) {
					if (s.equals("reset_original_count")) {
						for (String value : tmpMap.get(s)) {
							strKey = value;
						}
					}
				}
			}

			msg_2ndline_1.setText(R.string.txid_scan_m_back_num_unit);
			msg_2ndline_2.setText(strKey);
			msg_2ndline_layout.addView(msg_2ndline_1);
			msg_2ndline_layout.addView(msg_2ndline_2);
			ret_data.mLine2ViewList.add(msg_2ndline_layout);
		}
		else if (id.equals("msg_scn_scan_used_wait")) {
			msg_1stline_1.setText(R.string.txid_scan_m_scan_used_wait_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_scan_used_wait_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_rbusy_m_apl")) {
			msg_1stline_1.setText(R.string.txid_scan_m_rbusy_m_apl_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_rbusy_m_apl_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_deli_history_full")) {
			msg_1stline_1.setText(R.string.txid_scan_m_deli_history_full_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_deli_history_full_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_deli_history_full_certify")) {
			msg_1stline_1.setText(R.string.txid_scan_m_deli_history_full_certify_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_deli_history_full_certify_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_bw_compression_auto_select_default")) {
			msg_1stline_1.setText(R.string.txid_scan_m_bw_compression_auto_select_default_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);
			msg_2ndline_1.setText(R.string.txid_scan_m_bw_compression_auto_select_default_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
			// Only this message clears itself after 5 seconds, unless the next getViewData call
			// cancels the timer first.
			mRemoveMessageCountDownTimer.startCountDown();
		}
		else if (id.equals("msg_scn_scan_size_unknown")) {
			msg_1stline_1.setText(R.string.txid_scan_m_scan_size_unknown_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_scan_size_unknown_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_scan_frame_size_over_restart")) {
			msg_1stline_1.setText(R.string.txid_scan_m_scan_frame_size_over_restart_full_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_scan_frame_size_over_restart_full_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_scan_frame_size_over_rotate")) {
			msg_1stline_1.setText(R.string.txid_scan_m_scan_frame_size_over_restart_r_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_scan_frame_size_over_restart_r_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else if (id.equals("msg_scn_size_dpx_org_no_sel")) {
			msg_1stline_1.setText(R.string.txid_scan_m_size_dpx_org_no_sel_1);
			ret_data.mLine1ViewList.add(msg_1stline_1);

			msg_2ndline_1.setText(R.string.txid_scan_m_size_dpx_org_no_sel_2);
			if (msg_2ndline_1.getText().toString().length() > 0) {
				ret_data.mLine2ViewList.add(msg_2ndline_1);
			}
		}
		else {
			// Unrecognized ids still return an object, but with empty lists and isEnabled false.
			ret_data.isEnabled = false;
		}

		return ret_data;
	}

	/**
	 * Shows the shared button with the given text and replaces its previous click listener.
	 */
	private void actSetButton(Button btn, int id, View.OnClickListener listener) {
		btn.setVisibility(View.VISIBLE);
		btn.setText(id);
		btn.setOnClickListener(listener);
	}

	/**
	 * One-shot: mIsClick ignores repeated taps. A new instance is made for each countdown message,
	 * so each message gets one job-end request.
	 */
	private class JobEndStopCountDown implements View.OnClickListener {
		private boolean mIsClick = true;

		@Override
		public void onClick(View v) {
			if (mIsClick) {
				ScanBuzzer.play();
				// Stops the countdown, removes the banner, then sends REQUEST_JOB_END to the state
				// machine.
				MainActivity.mWarningViewManager.stopCountDownTimer();
				MainActivity.mWarningViewManager.removeMessage();
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_END);
				mIsClick = false;
			}
		}
	}

	/**
	 * Same one-shot job-end as above, used when no countdown is running.
	 */
	private class JobEnd implements View.OnClickListener {
		private boolean mIsClick = true;

		@Override
		public void onClick(View v) {
			if (mIsClick) {
				ScanBuzzer.play();
				MainActivity.mWarningViewManager.removeMessage();
				mStateMachine.procScanEvent(ScanStateMachine.ScanEvent.REQUEST_JOB_END);
				mIsClick = false;
			}
		}
	}

	private class RemoveMessageCountDownTimer extends CountDownTimer {

		/**
		 * Starts true, so the first startCountDown also cancels the timer before starting it.
		 */
		private boolean runningCountDown = true; // Running countDown Timer (true) or stop (false)

		public RemoveMessageCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long arg0) {
		}

		@Override
		public void onFinish() {
			// Clears the banner after the full 5 seconds and marks the timer as stopped.
			MainActivity.mWarningViewManager.removeMessage();
			runningCountDown = false;
		}

		/**
		 * Restarts from the full 5 seconds. mRemoveMessageCountDownTimer is this same object, so
		 * the cancel stops any run already in progress.
		 */
		public void startCountDown() {
			if (runningCountDown) {
				mRemoveMessageCountDownTimer.cancel();
			}
			super.start();
			runningCountDown = true;
		}
	}

	/**
	 * Result of getViewData: views for each banner line, plus the countdown for timed waits only.
	 */
	public class WarningViewData {

		public String mMessageId;

		public CountDownTimer mCountDownTimer;

		/**
		 * False only for message ids getViewData does not recognize.
		 */
		public boolean isEnabled = true;

		public final List<View> mLine1ViewList = new ArrayList<View>();

		public final List<View> mLine2ViewList = new ArrayList<View>();

		public WarningViewData() {
		}

		/**
		 * Null-safe, because mCountDownTimer stays null for every branch except the timed wait.
		 */
		public void stopCountDownTimer() {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
		}
	}
}
