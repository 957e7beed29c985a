/*
 * Shows the manually typed mail destinations of the currently chosen To, Cc or Bcc kind, and lets
 * the user add more through an edit field in the list footer. The application's
 * DestinationSettingDataHolder holds the destinations, and actUpdateDestinations rebuilds the
 * adapter's list from it after every change. Touching the footer opens the soft keyboard through
 * the hosting activity after a destination limit check. Done, Enter or the field's back key
 * submits the text, which is checked, wrapped with the current kind, added unless already present,
 * and then the list is refreshed. Tapping a row marks it as the selected item and asks the
 * activity to open editing, and from then on further taps are blocked.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressActivity;
import jp.co.velralio.advop.scanner.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;

public class AddressFromMailDirectFragment extends ListFragment {

	private final static String TAG = "KS:FG:AFMD";

	// emailで使用可能な文字
	private final static String MATCH_CHARACTER_MAIL = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\/=\\?\\^_`\\{\\|\\}~\\.]+)";
	/**
	 * Needs one or more allowed characters, an '@', then one or more again; '@' is not in the
	 * character class, so "a@b@c" fails. The rules about dots are left to
	 * ILLEGAL_CHARACTERS_MAIL_LIST.
	 */
	private final static String MATCH_CHARACTER_MAIL_AT_MARK = MATCH_CHARACTER_MAIL
			+ "@" + MATCH_CHARACTER_MAIL;

	/**
	 * String.matches must match the whole string, so these reject, in order: ".." anywhere, a
	 * leading dot, a trailing dot, a dot just before '@' and a dot just after '@'.
	 */
	private final static String[] ILLEGAL_CHARACTERS_MAIL_LIST = {
				".*\\.\\..*", "\\..*", ".*\\.", ".*\\.@.*", ".*@\\..*" };

	private static final int DEFAULT_GUIDE_ID = R.string.txid_scan_t_kind_title;

	/**
	 * Anything still queued on this handler is dropped in onDestroyView.
	 */
	protected Handler handler = new Handler();
	private BackKeyDetectableEditText mEditText;
	private View mFooter;
	private AddressMailDirectAdapter mAdapter;
	/**
	 * This list backs mAdapter, so mAdapter.clear and mAdapter.add change it in place.
	 */
	private final List<UiData> mUiDataList = new ArrayList<UiData>();
	private AddressOperationManagerInterface mOpeManager = null;
	/**
	 * Set when a row is tapped and reset only in onCreateView; while true, row taps are ignored
	 * and touching the footer closes the keyboard instead of opening it.
	 */
	private boolean isViewChanging = false;
	private DestinationSettingDataHolder mDestinationSettingDataHolder;
	private ScanApplication mScanApplication;
	private RelativeLayout mLayout;
	private ScrollView mScroll;
	private View mRoot;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOpeManager = (AddressOperationManagerInterface) activity;
			mScanApplication = (ScanApplication) activity.getApplication();
			mDestinationSettingDataHolder = mScanApplication.getDestinationSettingDataHolder();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AddressOperationManagerInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// mEditText is assigned in onActivityCreated, which runs later, so this reset applies only
		// when the field is already set.
		if ( mEditText != null ) {
			mEditText.setText(DEFAULT_GUIDE_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.frg_address_maildirect, container, false);

		mScroll = (ScrollView) mRoot.findViewById(R.id.scroll_view);
		// Returning true while the keyboard is open consumes the touch, so the scroll view does
		// not scroll then.
		mScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mOpeManager.isOpenSkb();
			}
		});

		// Cleared here so a newly built view accepts row taps and keyboard opening again.
		isViewChanging = false;
		// ListFragmentが内部で参照するコンテナIDを設定する
		ProgressBar pBar = (ProgressBar) mRoot.findViewById(android.R.id.progress);
		((LinearLayout) pBar.getParent()).setId(0x00ff0002);
		// ListFragment finds its list and progress views by these android.R ids.
		ListView listView =  (ListView) mRoot.findViewById(android.R.id.list);
		listView.setItemsCanFocus(true); // フォーカス可能に設定
		listView.setVerticalFadingEdgeEnabled(true); // フェードを有効にする
		((FrameLayout) listView.getParent()).setId(0x00ff0003);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// The fragment instance is not kept across configuration changes, so each new list view
		// gets its own header, footer and adapter.
		setRetainInstance(false);

		// The header, the footer and the listeners are set up only while no adapter is set yet.
		if (getListAdapter() == null) {
			// ヘッダーの設定
			View Header = LayoutInflater.from(getActivity().getApplicationContext())
					.inflate(R.layout.listview_header, null, false);
			// The header cannot be selected but takes list position 0, which is why
			// onListItemClick subtracts one.
			getListView().addHeaderView(Header, null, false);
			// ListViewのFooter設定
			mFooter = LayoutInflater.from(getActivity().getApplicationContext())
							.inflate(R.layout.listview_row_address_maildirect_footer, null, false);
			mLayout = (RelativeLayout) mFooter.findViewById(R.id.listkey_address_maildirect);
			mEditText = (BackKeyDetectableEditText) mFooter.findViewById(R.id.direct_mailaddress_footer);
			mEditText.setTextColor(getResources().getColor(android.R.color.darker_gray)); // テキスト色を設定
			// The grey guide text stays until actOpenSkb clears the field; actCloseSkb puts it
			// back.
			mEditText.setText(DEFAULT_GUIDE_ID);
			KeyAvailability.setKeyAvailability(mFooter, true);
			mEditText.setEnabled(true);
			mLayout.setOnTouchListener(new OpenSkbOnTouchListener());
			// The same listener is on both the row layout and the field, so touching either one
			// opens the keyboard.
			mEditText.setOnTouchListener(new OpenSkbOnTouchListener());
			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					Log.i(TAG, "actionId = " + actionId + " event = " + (event == null ? "null" : event));

					// The address is submitted on the IME Done action when no key event comes with
					// it, or on the press of a hardware Enter key.
					if ( ((event == null)&&(actionId == EditorInfo.IME_ACTION_DONE)) || ((event != null)&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN))) {
						mOpeManager.notifyCloseSkb();
						addDestinationAddress();
						ret = true;
					}
					return ret;
				}

			});
			// Pressing back while typing submits the address, just like Done or Enter.
			mEditText.setListener(new BackKeyDetectableEditText.BackKeyDetectableEditTextListener() {
				@Override
				public void notifyBackKeyPressed() {
					// BackKeyキーダウンリスナー
					addDestinationAddress();
				}
			});
			// Header and footer are added before setListAdapter, since older ListView versions
			// refuse them once an adapter is set.
			getListView().addFooterView(mFooter);
			mAdapter = new AddressMailDirectAdapter(getActivity().getApplicationContext(), mUiDataList);
            setListAdapter(mAdapter);
			actUpdateDestinations();
        }
	}

	private void addDestinationAddress() {

		// The list stays hidden until a branch below shows it again: the error branch directly,
		// the success branch through actUpdateDestinations.
		setListShown(false);
		// The text is read before actCloseSkb, because that call puts the guide text back into the
		// field.
		CharSequence char_seq = mEditText.getText();
		String str_address = char_seq.toString();
		actCloseSkb(mEditText);
		mOpeManager.notifyDestChange();

		if(!isMailFormat(str_address)) {
			// メール形式に合わない場合は、ダイアログを表示
			Log.i(TAG, "Email is wrong");
			actShowEmailAddressErrorDialog(R.string.txid_scan_d_dialog_invalid_address);
			setListShown(true);
		} else {
			Log.i(TAG, "onEditorAction");

			// The holder's kind has a different enum type, so it is matched by name; if no name
			// matches, item stays null and notExistMail(null) returns false, so nothing is added.
			AddressbookDestinationSetting.MailToCcBcc bookMail = mDestinationSettingDataHolder.getMailToCcBcc();
			String bookMailStr = bookMail.toString();
			DestinationSettingItem item = null;
			if ( bookMailStr.equals( MailAddressManualDestinationSetting.MailToCcBcc.TO.toString() )) {
				item = DestinationSettingDataHolder.createMailAddressManualDestinationSetting(str_address,
						MailAddressManualDestinationSetting.MailToCcBcc.TO );
			}
			else if ( bookMailStr.equals( MailAddressManualDestinationSetting.MailToCcBcc.CC.toString() )) {
				item = DestinationSettingDataHolder.createMailAddressManualDestinationSetting(str_address,
						MailAddressManualDestinationSetting.MailToCcBcc.CC );
			}
			else if ( bookMailStr.equals( MailAddressManualDestinationSetting.MailToCcBcc.BCC.toString() )) {
				item = DestinationSettingDataHolder.createMailAddressManualDestinationSetting(str_address,
						MailAddressManualDestinationSetting.MailToCcBcc.BCC );
			}

			// 追加するMailが、送り先リストに存在しない場合のみ追加
			if(notExistMail((MailAddressManualDestinationSetting)item)) {
				mDestinationSettingDataHolder.addDestinationSettingItem(item);
			}

			actUpdateDestinations();
		}
	}

	private boolean isMailFormat(String str) {
		// A zero byte count means the same as an empty string.
		if (str == null || str.getBytes().length == 0) {
			return false;
		}
	    // emailの形式か確認
	    // （文字種の確認と各種区切り記号を確認するための条件を追加する）
		if ( (str.matches( MATCH_CHARACTER_MAIL_AT_MARK )) || (str.matches( MATCH_CHARACTER_MAIL )) ) {

			for (String invalidCharPattern : ILLEGAL_CHARACTERS_MAIL_LIST) {
				if (str.matches(invalidCharPattern)) {
					return false;
				}
			}

			return true;
		}
		else {
			return false;
		}
	}

	private boolean notExistMail(MailAddressManualDestinationSetting item) {

		if (item != null) {
			String mailToCcBcc = item.getMailToCcBcc().toString();
			String mailAddress = item.getMailAddress();

			DestinationSetting ds = mDestinationSettingDataHolder.getDestinationSetting();
			// Only manual mail items are compared; other destination types are skipped.
			for (DestinationSettingItem dest : ds.getItems()) {
				// 宛先種別とアドレスで比較
				if (dest instanceof MailAddressManualDestinationSetting) {
					if (((MailAddressManualDestinationSetting) dest).getMailToCcBcc().toString().equals(mailToCcBcc) &&
						((MailAddressManualDestinationSetting) dest).getMailAddress().equals(mailAddress)) {

						return false;
					}
				}
			}
			// 一致するものなし
			return true;
		}
		// A null item counts as existing, so the caller adds nothing.
		return false;
	}

	/**
	 * [説明]
	 * ソフトウェアキーボードを表示する
	 * [引数]
	 * v 入力対象のEditText
	 * [戻り値]
	 * なし
	 */
	private synchronized void actOpenSkb(EditText v) {
		// Clears the guide text, pauses the auto-reset timer and moves the scroll view up, by -100
		// when the list's last visible position is 3 and by -185 beyond that, with no shift for
		// fewer rows.
		if (v != null) {
			mScanApplication.getAutoResetTimer().stopTimer(ScanApplication.ResetStopReason.RESET_STOP_SKB_EXEC);
            v.setText("");
            if ( getListView().getLastVisiblePosition() == 3 ) {
            	mScroll.setY(-100);
            }
            else if ( 3 < getListView().getLastVisiblePosition() ) {
            	mScroll.setY(-185);
            }
            mOpeManager.notifyOpenSkb(v, mLayout, 33);
		}
	}

	/**
	 * [説明] ソフトウェアキーボードを非表示にする
	 * [引数] v 入力対象のEditText
	 * [戻り値]なし
	 */
	private synchronized void actCloseSkb(EditText v) {
		if (v != null) {
			// Restarts the timer with the same reason actOpenSkb stopped it with; onStart and
			// onPause call this even when no keyboard was open.
			mScanApplication.getAutoResetTimer().startTimer(ScanApplication.ResetStopReason.RESET_STOP_SKB_EXEC);
			v.setText(DEFAULT_GUIDE_ID);
			// Reverses the upward shift made in actOpenSkb and in OpenSkbOnTouchListener.
			mScroll.setY(0);
			mOpeManager.notifyCloseSkb();
		}
	}

	/**
	 * Builds a message-only popup with all three buttons hidden; the host must be an
	 * AddressActivity for the cast below.
	 */
	private void actShowEmailAddressErrorDialog(int str_id) {
		View popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_common, null, false);
		popupView.findViewById(R.id.button_left).setVisibility(View.INVISIBLE);
		popupView.findViewById(R.id.button_center).setVisibility(
				View.INVISIBLE);
		popupView.findViewById(R.id.button_right)
				.setVisibility(View.INVISIBLE);
		TextView message = (TextView) popupView
				.findViewById(R.id.dialog_message);
		message.setText(str_id);
		// ポップアップダイアログを表示
		((AddressActivity)getActivity()).showMessageDialog(popupView, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Each time the fragment starts, the footer returns to its closed state; mEditText is
		// already set here because onActivityCreated runs first.
		actCloseSkb(mEditText);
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
		// Leaving the screen closes any open keyboard and restores the guide text.
		actCloseSkb(mEditText);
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

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (isSkbShowingorisViewChanging()) {
			// SKB展開中またはメール編集画面に遷移中は処理をしない。
			return;
		}
		// ポップアップ表示中は何もしない
		if (mOpeManager.isPopupShowing()) {
			return;
		}
		// タッチ可能な状態ではない場合は処理を行わない
		if (!mOpeManager.isTouchable()) {
			return;
		}
		// Touch is turned off before the position check, so a tap on the footer row also leaves it
		// off even though no action follows.
		mOpeManager.setTouchable(false);

		// With two rows, the first row arrives as 1 and becomes 0; the footer arrives as 3 and
		// becomes 2, which fails the check below.
		position = position - 1;	// ヘッダ分の1つを引く

		if (position < mAdapter.getCount()) {
			ScanBuzzer.play();
			Log.i(TAG, "listClick pos:" + position + " id:" + id);
			UiData data = mAdapter.getItem(position);
			// The tapped destination becomes the item the edit screen works on.
			mDestinationSettingDataHolder.setSelectedItem(data.mail); // 選択したメールを選択項目として登録する
			mDestinationSettingDataHolder.setBackKeyVisibility(View.VISIBLE);
			mOpeManager.notifyEditMailAddressKeyPress();
			// Blocks further row taps and keyboard opening until onCreateView runs again.
			isViewChanging = true;
		}
	}

	/**
	 * Rebuilds the rows from the holder, keeping only manual mail destinations of the current
	 * kind, then sizes the list: 353 for up to three rows plus 82 for each extra one, so five rows
	 * give 353 + 2 * 82 = 517.
	 */
	private void actUpdateDestinations() {
		Log.i(TAG, "actUpdateDestinations");
		DestinationSetting destinations = mDestinationSettingDataHolder.getDestinationSetting();
		mAdapter.clear();
		for (DestinationSettingItem item: destinations.getItems()) {
			if(item instanceof MailAddressManualDestinationSetting) {
				MailAddressManualDestinationSetting mail = (MailAddressManualDestinationSetting)item;
				if ( mail.getMailToCcBcc().toString().equals(mDestinationSettingDataHolder.getMailToCcBcc().toString()) ) {
					mAdapter.add(new UiData(mail));
				}
			}
		}

		int height = 353;
		if (3 < mAdapter.getCount()) {
			height += (mAdapter.getCount() - 3) * 82;
		}
		// FrameLayout params are used because the list's parent was cast to FrameLayout in
		// onCreateView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		getListView().setLayoutParams(params);
		mAdapter.notifyDataSetChanged();
		setListShown(true);
	}

    /**
     * Each row shows one address; row views are reused through the ViewHolder stored as their tag.
     */
    public class AddressMailDirectAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        public AddressMailDirectAdapter(Context context, List<UiData> objects) {
            // A resource id of 0 is enough because getView inflates its own row layout.
            super(context, 0, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.listview_row_address_maildirect, parent, false);
                holder.text_address = (NoWordWrapTextView) convertView.findViewById(R.id.direct_mailaddress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UiData addressData = mAdapter.getItem(position);
            holder.text_address.setTextWithWrap(addressData.mail.getMailAddress());
            // isEnabled is always true, so key availability is switched on for every row.
            KeyAvailability.setKeyAvailability( convertView, isEnabled(position) );

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

	/**
	 * Caches the row's address view so reused rows skip findViewById.
	 */
	private class ViewHolder {
		NoWordWrapTextView text_address;
    }

	/**
	 * Wraps one manual mail destination as a list row; the same object is handed to
	 * setSelectedItem when its row is tapped.
	 */
	private class UiData {
        MailAddressManualDestinationSetting mail;

        public UiData(MailAddressManualDestinationSetting mail) {
            this.mail = mail;
        }
    }

	/**
	 * The gesture detector decides on touch-down whether to open or close the keyboard; onTouch
	 * also collapses any text selection and re-applies the upward shift while the keyboard is
	 * open.
	 */
	private class OpenSkbOnTouchListener implements View.OnTouchListener {

		final GestureDetector detector = new GestureDetector(getActivity().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
            	// Acts only when the keyboard is closed and touch is allowed, and turns touch off
            	// first so a second touch cannot start this again.
            	if ( !mOpeManager.isOpenSkb() && mOpeManager.isTouchable() ) {
    				mOpeManager.setTouchable(false);
					if (isViewChanging) {
						actCloseSkb(mEditText);
					}
					else
					{
						// If the limit check fails, the buzzer plays with argument 1 and the
						// keyboard stays closed.
						if (!mDestinationSettingDataHolder.checkDestinationLimit("direct", 1)) {
                            ScanBuzzer.play(1);
                        } else {
                            ScanBuzzer.play();
                            actOpenSkb(mEditText);
                        }
					}
				}
            	// Returning true makes onTouchEvent report the down as handled, so onTouch
            	// consumes it and the edit text's own touch handling does not run.
            	return true;
            }
        });

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean gesRet = false;

			gesRet = detector.onTouchEvent(event);
			// Collapses any selected range to its start, so no text stays selected.
			if (mEditText.hasSelection()) {
				mEditText.setSelection(mEditText.getSelectionStart(), mEditText.getSelectionStart());
			}

        	// While the keyboard is open, each touch applies the same shift as actOpenSkb, in case
        	// the list's last visible position has changed.
        	if (mOpeManager.isOpenSkb()) {
            	if ( getListView().getLastVisiblePosition() == 3 ) {
                	mScroll.setY(-100);
                }
                else if ( 3 < getListView().getLastVisiblePosition() ) {
                	mScroll.setY(-185);
                }
        	}

			return gesRet;
		}
	}

	/**
	 * True while the keyboard is open or a tapped row's edit screen is being opened.
	 */
	public boolean isSkbShowingorisViewChanging() {
		return (mOpeManager.isOpenSkb() || isViewChanging);
	}

	/**
	 * 戻るキーによりソフトウェアキーボードを閉じる
	 */
	public void notifyBackKeyPressed() {
		// Closes the keyboard without submitting, unlike the field's own back-key listener, which
		// adds the typed address.
		if (mEditText != null) {
			actCloseSkb(mEditText);
		}
	}

}
