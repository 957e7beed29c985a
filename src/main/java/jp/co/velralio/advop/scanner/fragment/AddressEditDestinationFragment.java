/*
 * Shows the scan destination currently selected in a shared holder, and lets the user remove it,
 * edit a manually typed mail address, or go back. Views are built in onCreateView and filled by
 * actUpdateDestination from the holder's selected item. User actions go to the hosting activity
 * through the operation-manager interface taken in onAttach. The address field stays non-focusable
 * with no input type. The soft keyboard is opened and closed only through askOpenSkb and
 * askCloseSkb, which also stop and restart the application's auto-reset timer. Button handlers act
 * only while no keyboard or popup is showing.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class AddressEditDestinationFragment extends Fragment implements
		BackKeyDetectableEditText.BackKeyDetectableEditTextListener {
	private static final String TAG = "KS:FG:AEdit";

	/**
	 * Input type applied only when the keyboard is opened for editing: plain text with the
	 * email-address variation. Until then the field itself is set to TYPE_NULL.
	 */
	private static final int INPUT_TYPE_EDIT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

	/**
	 * Patterns that reject an address even after it passes the character check: consecutive dots,
	 * a leading dot, a trailing dot, a dot right before '@', or a dot right after '@'. Each one is
	 * matched against the whole string by String.matches.
	 */
	private static final String[] ILLEGAL_CHARACTERS_MAIL_LIST = new String[]{".*\\.\\..*", "\\..*", ".*\\.", ".*\\.@.*", ".*@\\..*"};
	/**
	 * One or more allowed characters with no '@', so an address without an at-mark can pass on
	 * this pattern alone.
	 */
	private static final String MATCH_CHARACTER_MAIL = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\/=\\?\\^_`\\{\\|\\}~\\.]+)";
	/**
	 * Two runs of allowed characters joined by exactly one '@'. Since '@' is not in the character
	 * class, "a@b@c" fails both this pattern and the one above.
	 */
	private static final String MATCH_CHARACTER_MAIL_AT_MARK = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\/=\\?\\^_`\\{\\|\\}~\\.]+)@([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\/=\\?\\^_`\\{\\|\\}~\\.]+)";

	/**
	 * onDestroyView removes every callback and message posted to this handler.
	 */
	protected Handler handler = new Handler();

	RelativeLayout mContainer;

	BackKeyDetectableEditText mTextFbAddressOrPath;
	TextView mTextFbNumber;
	TextView mTextFbName;
	ImageView mImageFbGroup;
	ImageView mImageFbLock;

	private DestinationSettingDataHolder mDestinationSettingDataHolder;
	private ScanApplication mScanApplication;
	/**
	 * Set in onAttach from the hosting activity; every button, dialog and keyboard request in this
	 * class goes through it.
	 */
	private AddressOperationManagerInterface mOpeManager = null;
	Button mBtnOk;
	FrameLayout mBtnBack;
	RelativeLayout mBtnEditCurDestination;
	/**
	 * Text captured when editing starts, so it can be restored if the typed address fails
	 * validation.
	 */
	String mTextFbAddressOrPathBefore;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is cast to the manager interface and its application to ScanApplication. A
		// failure of either cast is rethrown with a message naming the interface.
		try {
			mOpeManager = (AddressOperationManagerInterface) activity;
			mDestinationSettingDataHolder = ((ScanApplication) activity.getApplication()).getDestinationSettingDataHolder();
			mScanApplication = (ScanApplication) activity.getApplication();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddressOperationManagerInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_address_editdestination, container, false);

		// ボタン(ホームに戻るｘ)のセット
		mBtnBack = (FrameLayout) view.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});
		// Visibility comes from the holder, and backKeyAction does nothing unless this button is
		// visible.
		mBtnBack.setVisibility(mDestinationSettingDataHolder.getBackKeyVisibility());

		// ボタン(OK)のセット
		mBtnOk = (Button) view.findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK is ignored while the soft keyboard or a popup is open, so a tap cannot
				// confirm while an edit is still in progress.
				if (!(mOpeManager.isOpenSkb()) && !(mOpeManager.isPopupShowing())) {
					mOpeManager.notifyOkKeyPress();
				}
			}
		});
		TextView title_txt = (TextView) view.findViewById(R.id.txt_window_title);
		title_txt.setText(R.string.txid_scan_t_addresscheck_title);

		RelativeLayout btn_remove = (RelativeLayout) view.findViewById(R.id.btn_remove_from_destination);
		btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mOpeManager.isOpenSkb()) && !(mOpeManager.isPopupShowing())) {
					ScanBuzzer.play();
					final BlueDialog dialog = new BlueDialog(getActivity());
					dialog.setMessage(getString(R.string.txid_cmn_d_address_release));
					dialog.setPositiveButton(getString(R.string.txid_cmn_b_address_release_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									if (dialog != null) {
										ScanBuzzer.play();
										dialog.dismiss();
										// The item is deleted before the selection is cleared, so
										// getSelectedItem still returns the item being removed.
										mDestinationSettingDataHolder.deleteDestinationSettingItem(mDestinationSettingDataHolder.getSelectedItem());
										mDestinationSettingDataHolder.setSelectedItem(null);
										mOpeManager.notifyDestChange();
									}
									mOpeManager.notifyDelete();
								}
							});
					dialog.setNegativeButton(getString(R.string.txid_cmn_b_address_release_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									if (dialog != null) {
										ScanBuzzer.play();
										dialog.dismiss();
									}
								}
							});
					dialog.show();
				}
			}
		});


		// ボタン(現在の送信先を編集)のセット
		mBtnEditCurDestination = (RelativeLayout) view.findViewById(R.id.btn_edit_current_destination);
		mBtnEditCurDestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mOpeManager.isOpenSkb()) && !(mOpeManager.isPopupShowing())) {
					Log.i(TAG, "inputtype = " + mTextFbAddressOrPath.getInputType());
					// Saves the current text so the editor-action listener can revert a rejected
					// edit.
					mTextFbAddressOrPathBefore = mTextFbAddressOrPath.getText().toString();
					actOpenSkb(mTextFbAddressOrPath);
				}
			}
		});

		mTextFbAddressOrPath = (BackKeyDetectableEditText) view.findViewById(R.id.fb_mail_address_or_path);
		// TYPE_NULL together with disabled focus keeps a touch from bringing up the system
		// keyboard. Editing happens only through actOpenSkb, which uses INPUT_TYPE_EDIT.
		mTextFbAddressOrPath.setInputType(InputType.TYPE_NULL);

		mTextFbAddressOrPath.setCursorVisible(false);
		mTextFbAddressOrPath.setFocusable(false);
		mTextFbAddressOrPath.setFocusableInTouchMode(false);

		// BackKeyDetectableEditTextのリスナー設定
		mTextFbAddressOrPath.setListener(this);

		// onDown returns true, so the detector claims each gesture. Any selection is then
		// collapsed to a caret at its start, which stops text from being selected by touch.
		mTextFbAddressOrPath.setOnTouchListener(new View.OnTouchListener() {
			final GestureDetector detector = new GestureDetector(getActivity().getApplicationContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}
					});

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ges_ret = detector.onTouchEvent(event);
				if (mTextFbAddressOrPath.hasSelection()) {
					mTextFbAddressOrPath.setSelection(mTextFbAddressOrPath.getSelectionStart(),
							mTextFbAddressOrPath.getSelectionStart());
				}
				return ges_ret;
			}
		});

		// ロングタップで表示される挿入カーソルのポップアップを無効にする
		mTextFbAddressOrPath.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mTextFbAddressOrPath.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// キー入力受付後処理
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returned to the framework. It becomes true once input is confirmed and stays
				// false for other actions, such as the Enter release.
				boolean focus_change_flag = false;

				Log.i(TAG, "actionId = " + actionId + " event = "
						+ ((event == null) ? "null" : event));
				// The IME reports Done with a null event, while a hardware Enter key arrives as a
				// key event, once for its press and once for its release. Done and the press are
				// handled as confirming the input.
				if (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) ||
						((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								&& (event.getAction() == KeyEvent.ACTION_DOWN))) {
					CharSequence char_seq = v.getText();
					String str_address = char_seq.toString();
					DestinationSettingItem item = mDestinationSettingDataHolder.getSelectedItem();
					// The cast relies on the selected item being a manual mail address;
					// actUpdateDestination shows the edit button only for that kind.
					MailAddressManualDestinationSetting dest = (MailAddressManualDestinationSetting) item;
					// The keyboard is closed and the change announced before the branch, so all
					// three outcomes below run with the keyboard already closed.
					actCloseSkb(mTextFbAddressOrPath);
					focus_change_flag = true;
					mOpeManager.notifyDestChange();
					// An empty field removes the destination. If the back button is shown, the
					// screen returns to the direct-input tab; otherwise it acts as if OK were
					// pressed.
					if (str_address.length() == 0) {
						mDestinationSettingDataHolder.deleteDestinationSettingItem(dest);
						if (mDestinationSettingDataHolder.getBackKeyVisibility() == View.VISIBLE) {
							mDestinationSettingDataHolder.setTabName("TAB_DIRECT");
							mOpeManager.notifyBackKeyPress();
						} else {
							mOpeManager.notifyOkKeyPress();
						}
					} else if (!isMailFormat(str_address)) {
						Log.i(TAG, "Email is wrong");
						actShowEmailAddressErrorDialog(R.string.txid_scan_d_dialog_invalid_address);
						// Restores the text saved when editing began and clears the saved value;
						// the item keeps its old address.
						mTextFbAddressOrPath.setText(mTextFbAddressOrPathBefore);
						mTextFbAddressOrPathBefore = null;
						return true;
					} else {
						dest.setMailAddress(str_address);
					}
				}
				return focus_change_flag;
			}
		});
		mTextFbNumber = (TextView) view.findViewById(R.id.fb_number);
		mTextFbName = (TextView) view.findViewById(R.id.fb_name);
		mImageFbGroup = (ImageView) view.findViewById(R.id.fb_img_group);
		mImageFbGroup.setVisibility(View.INVISIBLE);
		mImageFbLock = (ImageView) view.findViewById(R.id.fb_img_lock);

		mContainer = (RelativeLayout) view.findViewById(R.id.container_feedbackaddress);
		actUpdateDestination();
		return view;
	}

	/**
	 * True only for a non-null address of at most 128 bytes in the platform default charset that
	 * fully matches one character pattern and none of the illegal-dot patterns. For example,
	 * "a.b@c" passes, while "a..b@c" matches the first illegal pattern and "a.@b" the fourth. An
	 * empty string fails, because both character patterns need at least one character.
	 */
	private boolean isMailFormat(String address) {
		boolean ret = false;
		if ((address != null) && (address.getBytes().length <= 128) && (
				(address.matches(MATCH_CHARACTER_MAIL_AT_MARK)) ||
						(address.matches(MATCH_CHARACTER_MAIL)))) {
			ret = true;
			for (String illegal_char : ILLEGAL_CHARACTERS_MAIL_LIST) {
				if (address.matches(illegal_char)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Inflates the shared dialog layout with all three buttons hidden, sets the message, and hands
	 * the view to the activity to show.
	 */
	private void actShowEmailAddressErrorDialog(int str_id) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View popupView = inflater.inflate(R.layout.dialog_common, null, false);
		popupView.findViewById(R.id.button_left).setVisibility(View.INVISIBLE);
		popupView.findViewById(R.id.button_center).setVisibility(View.INVISIBLE);
		popupView.findViewById(R.id.button_right).setVisibility(View.INVISIBLE);

		TextView message = (TextView) popupView.findViewById(R.id.dialog_message);
		message.setText(str_id);

		mOpeManager.showMessageDialog(popupView, true);
	}

	private synchronized void actOpenSkb(EditText editText) {
		if (editText != null) {
			int input_type = INPUT_TYPE_EDIT;
			askOpenSkb(editText, input_type);
		}
	}

	private synchronized void actCloseSkb(EditText editText) {
		if (editText != null) {
			askCloseSkb(editText);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true); // Fragmentのインスタンスを保持する
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Closing here, and again on pause, also restarts the auto-reset timer through
		// askCloseSkb.
		actCloseSkb(mTextFbAddressOrPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		actCloseSkb(mTextFbAddressOrPath);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// 選択状態に合わせて表示更新
	private void actUpdateDestination() {

		DestinationSettingItem item = mDestinationSettingDataHolder.getSelectedItem();
		// 設定されているアドレスに合わせて表示内容やボタン表示を変更する
		if (item instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting dest = (AddressbookDestinationSetting) item;
			// フォルダの場合
			if (dest.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
				if ((dest.getPath() != null) && (dest.getPath().length() > 0)) {
					if ((dest.getServerName() != null) && (dest.getServerName().length() > 0)) {
						mTextFbAddressOrPath.setText(dest.getServerName() + ":" + dest.getPath());
					} else {
						mTextFbAddressOrPath.setText(dest.getPath());
					}
				} else {
					if ((dest.getServerName() != null) && (dest.getServerName().length() > 0)) {
						mTextFbAddressOrPath.setText(dest.getServerName());
					} else if ((dest.getEntryKind() != null) && (dest.getEntryKind() == Entry.EntryKind.GROUP)) {
						mTextFbAddressOrPath.setText(dest.getKeyDisplay());
						mImageFbGroup.setVisibility(View.VISIBLE);
					}
				}
			} else if (dest.getMailAddress() != null) {
				mTextFbAddressOrPath.setText(dest.getMailAddress());
			} else if ((dest.getEntryKind() != null) && (dest.getEntryKind().equals(Entry.EntryKind.GROUP))) {
				mTextFbAddressOrPath.setText(dest.getKeyDisplay());
				mImageFbGroup.setVisibility(View.VISIBLE);
			}

			// 登録番号
			mTextFbNumber.setText(String.format("%05d", dest.getRegistrationNo()));
			// 名称
			mTextFbName.setText(dest.getName());

			// 編集ボタンを隠す
			mBtnEditCurDestination.setVisibility(View.GONE);
		} else if (item instanceof MailAddressManualDestinationSetting) {
			MailAddressManualDestinationSetting dest = (MailAddressManualDestinationSetting) item;
			mTextFbAddressOrPath.setText(dest.getMailAddress());

			// 編集ボタンを表示する
			mBtnEditCurDestination.setVisibility(View.VISIBLE);
		}

		// ロック画像を消す
		mImageFbLock.setVisibility(View.INVISIBLE);
	}

	@Override
	public void notifyBackKeyPressed() {
		if (mTextFbAddressOrPath != null) {
			actCloseSkb(mTextFbAddressOrPath);
		}
	}

	// 外部への通知インターフェース通知関数

	private synchronized void askOpenSkb(EditText editText, int input_type) {
		if (editText != null) {
			mScanApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_SKB_EXEC);
			mOpeManager.notifyOpenSkb(editText, mContainer, input_type);
		}
	}

	/**
	 * Works in the reverse order of askOpenSkb: closes the keyboard first, then restarts the timer
	 * with the same reason.
	 */
	private synchronized void askCloseSkb(EditText editText) {
		if (editText != null) {
			mOpeManager.notifyCloseSkb();
			mScanApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_SKB_EXEC);
		}
	}

	/**
	 * Returns true only when no keyboard or popup is open and the back button is visible. In that
	 * case it sets the holder's tab to the direct tab and notifies the activity; false means
	 * nothing was done.
	 */
	public boolean backKeyAction() {
		Log.i(TAG, "backKey Press");
		boolean ret_flag = false;
		if (!(mOpeManager.isOpenSkb()) && !(mOpeManager.isPopupShowing())) {
			if (mBtnBack != null) {
				if (mBtnBack.getVisibility() == View.VISIBLE) {
					mDestinationSettingDataHolder.setTabName("TAB_DIRECT");
					mOpeManager.notifyBackKeyPress();
					ret_flag = true;
				}
			}
		}
		return ret_flag;
	}

}
