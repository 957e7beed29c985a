/*
 * Keeps the scan main screen in step with the shared scan state and routes incoming device
 * messages. setScanSettingData copies the selected color, file type, resolution, side and original
 * size from the settings holder onto the feedback buttons, using getOriginalSizeTopTextId to swap
 * long size labels for short ones. Status and job messages are sorted by their id strings:
 * getDialogKind and isDisplayDialog choose a dialog style, and isCreateSendJobEventDialog decides
 * whether a send-job event needs a dialog, keeping per-job error-destination counts in the
 * application. Call data from intents is read by getCallData and handed to a background task by
 * setCallData, while enableStartKey turns on the start key under a lock.
 */
package jp.co.velralio.advop.scanner.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.AccessRoles;
import jp.co.velralio.advop.scanner.application.AuthSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ConfigurationDataHolder;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

public class MainActivity extends FragmentActivity {
	private LinearLayout mButtonDestination1;
	private LinearLayout mButtonDestination2;
	private ButtonPaperSetting mButtonSide;
	private ButtonTypeAndResolution mButtonFileSetting;
	private ButtonColor mButtonColor;
	private ViewGroup mButtonStart;
	private RelativeLayout mButtonReset;
	RelativeLayout mContainerFeedbackarea;
	TotalDestViewManager mTotalDestViewManager;
	/**
	 * Glow effect on the start key. enableStartKey treats INVISIBLE as "animation not running" and
	 * only then shows it and starts mStartKeyAnim.
	 */
	ImageView mImageStartKeyEffect;
	Animation mStartKeyAnim;
	/**
	 * Latest window focus state, updated on every onWindowFocusChanged call.
	 */
	private boolean mhasFocus = false;
	private ScanApplication mApplication;

	/**
	 * Filled lazily from the application by setScanSettingData and read there only for the
	 * selected PDF type.
	 */
	private ScanSettingDataHolder mScanSetting;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private DestinationSettingDataHolder mDestSettingDataHolder;
	private ConfigurationDataHolder mConfigurationDataHolder;
	/**
	 * Source of every selection read by setScanSettingData; that method does not assign it, so it
	 * must be set before the method runs.
	 */
	private ScanSettingDataHolder mScanSettingDataHolder;
	private ScanStateMachine mStateMachine;
	/**
	 * Returned as-is by isDispOfflineMsg.
	 */
	private boolean mDispOfflineMsg = false;
	private ScanServiceAttributeSet mScanServiceAttributeSet;
	/**
	 * Guards enableStartKey, so its reading of scanner attributes and its change to the start key
	 * happen as one step.
	 */
	private Object lockScannerState = new Object();
	/**
	 * Set to true whenever enableStartKey takes the non-administrator path, even if it then
	 * returns without enabling the button because the scanner is not ready.
	 */
	private boolean mStartKeyEnableFlag = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("KS:AC:Main", "onWinFocus:" + hasFocus);
		mhasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		// Only a gain of focus is acted on. A nonzero foreground-notify result from the
		// application hides the option menu.
		if (hasFocus) {
			if (mApplication.getNotifyForegroundAppResult() != 0) {
				setVisibleOptionMenu(false);
			}
		}
	}

	/**
	 * Each setting block is skipped when its selection is null, so that widget keeps its previous
	 * text or icon.
	 */
	public void setScanSettingData() {
		if(mScanSetting == null){
			mScanSetting = mApplication.getScanSettingDataHolder();
		}
		ScanSettingData colorData = mScanSettingDataHolder.getSelectedColor();
		if (colorData != null) {
			// Three color modes show a two-line label: a main mode text plus a second line naming
			// the original type. AUTO_COLOR and every other mode hide the second line.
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
			// PDF output shows the selected PDF type's label instead of the generic file-format
			// entry.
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
		// Fixed 176-pixel width with wrap-content height. The size block sits at top margin 50
		// when a side/duplex text is shown and at 36 when none is selected, and the left margin is
		// 14 either way.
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
			// Custom sizes in either orientation have no orientation icon and show the
			// user-entered custom size name in place of a resource label.
			if (sizeData.getResource().equals(MediaSizeName.CUSTOM_SIZE.toString()) || sizeData.getResource().equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())) {
				mButtonSide.fbOrient.setVisibility(ImageView.GONE);
				mButtonSide.fbSize.setText(customSizeName);
			} else {
				int textResId = sizeData.getFeedbackTextResId();
				// Auto and mixed are not fixed sheet sizes, so the orientation icon is hidden for
				// them and shown for every other standard size.
				if (textResId == R.string.txid_scan_b_originalsize_auto || 
						textResId == R.string.txid_scan_f_original_menu_mixed) {
					mButtonSide.fbOrient.setVisibility(ImageView.GONE);
				}else {
					mButtonSide.fbOrient.setVisibility(ImageView.VISIBLE);
				}
				mButtonSide.fbSize.setText(getOriginalSizeTopTextId(textResId));
			}
			int iconResId = sizeData.getFeedbackIconResId();
			// An icon id of -1 means no icon; the orientation image then keeps whatever drawable
			// it had.
			if (iconResId != -1) {
				mButtonSide.fbOrient
						.setImageDrawable(jp.co.velralio.advop.scanner.application.ImageResource
								.getImageDrawable(getResources(),
										iconResId));
			}
		}
	}
	
	/**
	 * Maps a long original-size label id to its short counterpart for the top screen. For example,
	 * the A4 original-size id returns the top-screen A4 id. Any id not listed, including ids that
	 * are already short, passes through unchanged through the default branch.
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

	/**
	 * Returns the destination area to its empty state: only the first destination button is
	 * visible, the holder's settings, tag list and entry map are cleared, and the tag id restarts
	 * at 1. The destination count becomes 0, the start key is disabled and the normal background
	 * is restored, so a new destination must be chosen before scanning.
	 */
	public void clearDesstination() {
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
	 * Returns true as soon as any status detail maps to the "DialogActivity" kind. Null details,
	 * or a list with no such message, give false.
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

	/**
	 * Sorts a message id into one of three dialog styles: "DialogActivity", "WarningInfoTable" or
	 * "BlueDialog". Unknown ids give the empty string. message_id must not be null, because equals
	 * is called on it.
	 */
	private String getDialogKind(String message_id) {
		String rtn = "";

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

	/**
	 * Decides whether a send-job event should raise a dialog. Five capacity or size-limit messages
	 * always do, and they drop the job's send-wait entry. Other send-job actions are judged by
	 * comparing the job's errored-destination count with the count stored at the previous event.
	 * Any other message, or a null jobId or sendInfo, returns false.
	 */
	private boolean isCreateSendJobEventDialog(String message_id, String action,
			String jobId, GetJobStatusResponseBody.SendingInfo sendInfo) {
		boolean ret = false;

		if (message_id.equals("msg_scn_capture_file_max") || 
				message_id.equals("msg_scn_deli_mem_full_cancel") || 
				message_id.equals("msg_scn_deli_file_size_full_cancel") || 
				message_id.equals("msg_scn_deli_mail_size_over") || 
				message_id.equals("msg_scn_deli_mail_size_over_cer")
				) {
			ret = true;
			mApplication.removeSendWaitJobInfo(jobId);
		} else {
			if (ScanApplication.isSendJobAction(message_id) && jobId != null && sendInfo != null) {
				Integer sentDestCnt = sendInfo.getSentDestinationCount();
				Integer errDestCnt = sendInfo.getErroredDestinationCount();
				Integer totalDestCnt = sendInfo.getTotalDestinationCount();
				// Without all three counts, progress cannot be compared, so the dialog is shown
				// anyway.
				if (sentDestCnt == null || errDestCnt == null || totalDestCnt == null) {
					ret = true;
				} else {
					// Compare previous error send destination count with current error destination count of the send job
					Integer errDestCntBefore = mApplication.getJobErrDestCnt(jobId);
					// First event for this job: the baseline is 0, so any errored destination
					// counts as new.
					if (errDestCntBefore == null) {
						errDestCntBefore = 0;
						mApplication.putJobDeliMap(jobId, errDestCntBefore);
					}
					// Example: stored 1, now errored 2, sent 3, total 6. Since 2 > 1, the result
					// is true. Since 3 + 2 = 5 < 6, the job is still running and 2 is stored. A
					// later event that is still at 2 errors gives false.
					if (errDestCntBefore < errDestCnt) {
						ret = true;
					}
					// Once sent plus errored reaches the total, the job is finished and its count
					// entry is removed. isCreateSendJobEventDialog relies on that removal further
					// down.
					if ((sentDestCnt + errDestCnt) >= totalDestCnt) {
						// Delete job & send error destination count map if the send job is completed
						mApplication.removeJobDeliMap(jobId);
					} else {
						mApplication.putJobDeliMap(jobId, errDestCnt);
					}
					// A null action clears things instead of showing them. A dialog still open for
					// this message is finished, and any pending not-foreground or send-job error
					// message with the same id is cleared. If that message was a job-error
					// message, the state machine's job-error state is reset too. The result is
					// always false on this path.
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
						// A missing count entry means the job was found complete above, so its
						// send-wait info is also discarded.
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
	 * Reads PROGRAM_NO and INFO_JOB_DATA from the intents. Each intent overwrites the values, so
	 * the last one wins, and no intents gives null. Program number 0 means no program call.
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

		if (programNo != 0) {
			boolean isCan = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(),
					mConfigurationDataHolder);
			// A user without the right to call programs gets the access dialog and a null bundle,
			// and no program parameters are loaded.
			if (!isCan) {
				startDialogActivity(new Message(
						"msg_program_no_access_auth_call", null),
						4100);
				return bundle;
			}

			ProgramInfoManager programInfoManager = mApplication
					.getProgramInfoManager();
			// close runs in finally, so the program store is released even when open or getParams
			// throws. On failure an error dialog is shown and the result stays null unless job
			// data follows.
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

		// Job history data takes priority: it replaces any program parameters with a bundle that
		// holds only INFO_JOB_DATA.
		if (infoJobData != null) {
			retParams = new Bundle();
			retParams.putString("INFO_JOB_DATA",
					infoJobData);
		}

		bundle = retParams;

		return bundle;
	}

	/**
	 * The bundle may be null; LoadCallDataTask handles that case.
	 */
	private void setCallData(Bundle params) {
		CompatUtils.executeTask(new LoadCallDataTask(), new Bundle[]{params});
	}

	/**
	 * Loads the call data off the UI thread. Job history data is applied and then reported to the
	 * state machine as ACTIVITY_BOOT_COMPLETED. Anything else, including a null bundle, goes to
	 * setProgramData.
	 */
	private class LoadCallDataTask extends AsyncTask<Bundle, Void, Void> {
		@Override
		protected Void doInBackground(Bundle... params) {
			Bundle param = params[0];

			if (param != null && param.getString("INFO_JOB_DATA") != null) {
				setHistoryData(param);
				mStateMachine
						.procScanEvent(ScanStateMachine.ScanEvent.ACTIVITY_BOOT_COMPLETED);
			} else {
				setProgramData(param);
			}

			return null;
		}
	}

	/**
	 * A machine administrator, once authentication has been checked, never gets the start key; it
	 * is disabled instead. For everyone else the button is enabled only when the scanner
	 * attributes allow it, or at once when no attribute set exists.
	 */
	private void enableStartKey() {
		synchronized (lockScannerState) {
			if (mAuthSettingDataHolder.isAuthChecked
					&& mAuthSettingDataHolder.isMachineAdministrator()) {
				disableStartKey();
			} else {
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
					// The scanner must be IDLE or STOPPED and an original must be placed. Any
					// other state, or NOT_SET placement, leaves the key as it is.
					if (!((ScannerState.IDLE == state) || (ScannerState.STOPPED == state))
							|| (OriginalPlacingStatus.NOT_SET == placing)) {
						return;
					}
					
					// A STOPPED scanner is still refused while the app state machine is INITIAL or
					// IDLE. It is accepted only when the app has moved past those states.
					if (ScannerState.STOPPED == state) {
						if ((ScanStateMachine.State.INITIAL == aplState)
								|| (ScanStateMachine.State.IDLE == aplState)){
							return;
						}
					}
				}

				mButtonStart.setEnabled(true);
				KeyAvailability.setKeyAvailability(mButtonStart, true);
				// The visibility check prevents a restart of the glow animation when the key is
				// enabled again while it is already lit.
				if (mImageStartKeyEffect.getVisibility() == View.INVISIBLE) {
					Log.i("KS:AC:Main", "startkey lightup START");
					mImageStartKeyEffect.setVisibility(View.VISIBLE);
					mImageStartKeyEffect.startAnimation(mStartKeyAnim);
				}
			}
		}
	}
}
