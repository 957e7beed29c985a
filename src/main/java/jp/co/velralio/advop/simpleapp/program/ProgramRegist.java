/*
 * Shows a popup screen for registering a new program, or editing an existing one, under a program
 * number; the user enters a name through the soft keyboard and picks an icon. The hosting
 * activity, cast to ScreenManager, drives the screen: setProgram sets the number, entry inflates
 * the view and stacks it over the previous top child, update delivers icon picks, results and
 * pause notices as Bundle keys, and exit restores the view below. Name and icon are read through
 * getters that prefer values changed in this screen over the stored program info and, for the
 * icon, a default. A null getProgramParams selects edit mode, which switches both the title and
 * the ProgramManager call.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanApplication.ResetStopReason;
import jp.co.velralio.advop.scanner.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.simpleapp.program.ProgramManager.ProgramInfo;
import jp.co.velralio.advop.simpleapp.program.ScreenManager.ScreenId;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Also listens to its three buttons and both popup animations; each accepted click takes the
 * screen manager's touch lock, which is released when an animation ends or the keyboard closes.
 */
public class ProgramRegist implements Screen, View.OnClickListener, Animation.AnimationListener {
	private static final String TAG = "KA:PR:PrgReg";

	/**
	 * Y positions set on the program layout with the keyboard closed (66) and open (5); they are
	 * applied only on API levels above 10, where View.setY exists.
	 */
	private final static float PROGRAM_Y_ORG = 66f;
	private final static float PROGRAM_Y_SKB = 5f ;

	/** 登録プログラム名の制限文字数 */
	private final static int LIMIT_NAME_LENGTH = 40;

	/** 親ScreenManager */
	private ScreenManager mScreenManager = null;
	/** 自身のView */
	RelativeLayout mView = null;

	/** Programメニュー */
	private ViewGroup mParent = null;

	/** 登録プログラム番号 */
	private int mProgNo = 0;

	/** 登録プログラム名 */
	private String mProgramName = null;
	/** 登録プログラムアイコン */
	private Bitmap mProgramIcon = null;
	/** 登録プログラムアイコンリソースID */
	private int mProgramIconResId;

	/** SoftKeyBoardが表示されているか？ */
	private boolean mIsSkbShowing = false;
	/** OKボタン */
	ImageView mBtnOk = null;
	/** cancelボタン */
	ImageView mBtnCancel = null;
	/** 次のテキスト変更通知を無視するフラグ */
	private boolean mSkipOnTextChangedTrig = false;
	/**
	 * Text as it was before the latest change, saved in beforeTextChanged and written back in
	 * afterTextChanged when the new text exceeds the name limit.
	 */
	private String mBeforeText = null;

	/** 表示スクリーンのフリッパービュー */
	private ViewFlipper mViewFlipper = null;

	/** 画面遷移アニメーション */
	private Animation mEntryAnimation = null;
	private Animation mExitAnimation = null;

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 *            Activity
	 * @param parent
	 *            親ビュー
	 */
	public ProgramRegist(Activity activity, ViewGroup parent) {
		// The activity must implement ScreenManager, or this cast throws; it supplies touch
		// locking, dialogs, keyboard control and program data.
		mScreenManager = (ScreenManager) activity;
		mParent = parent;
		mProgNo = 0;

		mEntryAnimation = AnimationUtils.loadAnimation(
				parent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(
				parent.getContext(), R.anim.program_popup_fadeout);
		// Both animations report back here: the entry animation's start ends any open dialog, and
		// the end of either one re-enables touch.
		if (mEntryAnimation != null) {
			mEntryAnimation.setAnimationListener(this);
		}
		if (mExitAnimation != null) {
			mExitAnimation.setAnimationListener(this);
		}
	}

	/**
	 * 対象プログラム設定
	 *
	 * @param progNo
	 *            プログラム番号
	 */
	public void setProgram(int progNo) {
		// Must be called before entry, which displays this number and uses it for every program
		// lookup.
		mProgNo = progNo;
	}

	@Override
	public ScreenId getId() {
		return ScreenId.PROGRAM_REGIST;
	}

	@Override
	public void entry() {
		// 自画面をレイアウトから作成
		mView = (RelativeLayout) ((LayoutInflater) mParent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.program_regist, null);
		mViewFlipper = (ViewFlipper) mView
				.findViewById(R.id.program_regist_flipper);

		// 編集時はタイトルを変える.
		if (mScreenManager.getProgramParams() == null){
			View item = mView.findViewById(R.id.program_regist_title);
			if (item instanceof TextView) {
				TextView title = (TextView)item;
				title.setText(R.string.txid_cmn_t_edit_program);
			}
		}

		mBtnOk = (ImageView) mView
				.findViewById(R.id.program_regist_ok_button_base);
		mBtnCancel = (ImageView) mView
				.findViewById(R.id.program_regist_cancel_button_base);
		ImageView mBtnSelectIcon = (ImageView) mView
				.findViewById(R.id.program_regist_select_icon_button_base);

		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnSelectIcon.setOnClickListener(this);

		// ボタン活性化の判定フラグ
		setSkbShowing(false);

		// プログラム番号表示を変更
		TextView programNo = (TextView) mView
				.findViewById(R.id.program_regist_program_no);
		// Zero-padded to three digits, e.g. 7 shows as 007; numbers with four or more digits print
		// without padding.
		programNo.setText(String.format("%03d", mProgNo));

		// プログラム名の変更
		RelativeLayout progName = (RelativeLayout) mView
				.findViewById(R.id.program_regist_program_name);
		setupProgramName(progName);

		// プログラムアイコンの変更
		RelativeLayout progIcon = (RelativeLayout) mView
				.findViewById(R.id.program_regist_program_icon);
		setupProgramIcon(progIcon);

		// OK starts enabled only if a name is already available, either typed or from the stored
		// program.
		updateButton();

		// Hides the current top child so only this popup shows; exit makes it visible again after
		// removing this view.
		int childCount = mParent.getChildCount();
		if (childCount > 0) {
			mParent.getChildAt(childCount - 1).setVisibility(View.INVISIBLE);
		}

		// ビュー追加
		mParent.addView(mView);

		// When this animation starts, onAnimationStart ends any open dialog; when it finishes,
		// onAnimationEnd re-enables touch.
		mView.startAnimation(mEntryAnimation);
	}

	/**
	 * Back-key handler: while the keyboard is up, keeps whatever is in the edit field as the name
	 * before closing, so back commits the input.
	 */
	private void onCloseSoftKeyboad(){
		if (mIsSkbShowing) {
			// 現在の入力値を保持(即確定).
			RelativeLayout nameLayout = (RelativeLayout) mView
					.findViewById(R.id.program_regist_program_name);
			if (nameLayout != null) {
				EditText name = (EditText)nameLayout.findViewById(R.id.text);
				if (name !=  null) {
					mProgramName = name.getText().toString();
					actCloseSkb(name);
				}
			}
		}
	}

	@Override
	public void exit() {
		// Closes the keyboard without copying the edit field into mProgramName.
		if (mIsSkbShowing) {
			RelativeLayout nameLayout = (RelativeLayout) mView
					.findViewById(R.id.program_regist_program_name);
			EditText name = (EditText)nameLayout.findViewById(R.id.text);
			actCloseSkb(name);
		}

		setProgress(false);

		mView.startAnimation(mExitAnimation);
		mParent.removeView(mView);

		// Drops any child views in the flipper, which setupProgramIcon passes to
		// ProgramIconSelect.
		mViewFlipper.removeAllViews();

		// 上位階層のビューを表示
		int childCount = mParent.getChildCount();
		if (childCount > 0) {
			View prev = mParent.getChildAt(childCount - 1);
			prev.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void update(Bundle params) {
		// Icon picks arrive as a resource id or a bitmap; a nonzero id wins and clears any bitmap,
		// otherwise the bitmap, possibly null, replaces it. For example, id 0 with no bitmap falls
		// back to the stored or default icon.
		if (params.containsKey("selectedIconId") || params.containsKey("selectedIcon")) {
			// アイコン選択同期
			mProgramIconResId = params.getInt("selectedIconId", 0);
			if (mProgramIconResId != 0) {
				mProgramIcon = null;
			}
			else {
				mProgramIcon = params.getParcelable("selectedIcon");
			}
			ImageView view = (ImageView) ((RelativeLayout) mView
					.findViewById(R.id.program_regist_program_icon)).findViewById(R.id.icon);
			setProgramIcon(view);
		}

		if (params.containsKey("registResult")) {
			// プログラム登録の成否結果同期
			int result = params.getInt("registResult", -99);
			if (result == 0) {
				showRegistSuccess();
			} else {
				showErrorMessage();
			}
		}

		if (params.containsKey("updateResult")) {
			// プログラム編集の成否結果同期
			int result = params.getInt("updateResult", -99);
			if (result == 0) {
				showUpdateSuccess();
			} else {
				showErrorMessage();
			}
		}

		if (params.containsKey("onPause")) {
			// Homeキー、電源ボタン押下でオンスクリーンキーボードがフォーカスを失うため、
			// 画面表示処理中にオンスクリーンキーボードが表示されていたなら閉じる
			if (mIsSkbShowing) {
				RelativeLayout nameLayout = (RelativeLayout) mView
						.findViewById(R.id.program_regist_program_name);
				EditText name = (EditText)nameLayout.findViewById(R.id.text);
				actCloseSkb(name);
			}
		}
	}

	/**
	 * A click is dropped while typing or while the touch lock is held; otherwise the lock is taken
	 * before dispatching, so a quick second tap is ignored.
	 */
	@Override
	public void onClick(View view) {
		//SKB表示中はボタン操作を受け付けない
		if ( mIsSkbShowing)
			return;

		if (!mScreenManager.isTouchable()) {
			Log.d(TAG, "Ignore click button");
			return;
		}
		mScreenManager.setTouchable(false);

		switch (view.getId()) {
		case R.id.program_regist_ok_button_base: {
			Log.i(TAG, "Click ok");
			Buzzer.play();
			onOkButton();
			break;
		}
		case R.id.program_regist_cancel_button_base: {
			Log.i(TAG, "Click cancel");
			Buzzer.play();
			mScreenManager.closeScreen(getId());
			break;
		}
		case R.id.program_regist_select_icon_button_base: {
			Log.i(TAG, "Click select icon");
			Buzzer.play();
			mScreenManager.startGallery();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * An empty name or a missing icon only logs and returns, leaving nothing registered.
	 */
	private void onOkButton() {
		String progName = getProgramName();
		if (progName == null || progName.isEmpty()) {
			Log.e(TAG, "Can't regist program, name is empty" + progName);
			return;
		}
		Drawable icon = getProgramIconDrawable();
		if (icon == null) {
			Log.e(TAG, "Can't regist program, icon is null");
			return;
		}

		// The dialog's two buttons map to registProgram(true) and registProgram(false); its
		// preview uses the name and drawable just validated. Without the home-icon permission,
		// registration goes ahead directly with autoCallFlg false.
		if (mScreenManager.isRegistHomeIcon()){
			ProgramBlueDialog dialog = new ProgramBlueDialog(mParent.getContext(), mScreenManager);
			dialog.setMessage(getString(R.string.txid_cmn_d_regist_program_confirm));
			dialog.setPositiveButton(getString(R.string.txid_cmn_b_regist_new_program), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "Regist to home");
					Buzzer.play();
					dialog.dismiss();
					registProgram(true);
				}
			});
			dialog.setNegativeButton(getString(R.string.txid_cmn_b_unregist_new_program), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "Not regist to home");
					Buzzer.play();
					dialog.dismiss();
					registProgram(false);
				}
			});
			dialog.setProgramIcon(progName, icon);
			mScreenManager.startDialog(getId(), dialog);
		}
		else {
			Log.i(TAG, "Not regist to home, because no authority");
			registProgram(false);
		}
	}

	// SoftKeyBoard制御
	public class OpenSkbOnTouchListener implements View.OnTouchListener {
		/**
		 * Shared by the edit field and its base image: mEdit receives the input, mBase gets every
		 * touch event forwarded, and mText is the display view that is hidden while editing.
		 */
		private final EditText mEdit;
		private final View mBase;
		private final TextView mText;

		public OpenSkbOnTouchListener(EditText edit, View base, TextView text) {
			mEdit = edit;
			mBase = base;
			mText = text;
		}

		/**
		 * Built from the outer screen's context. A single tap while the keyboard is closed and
		 * touch is allowed swaps the display view for the edit field and opens the keyboard;
		 * returning false leaves the tap unconsumed.
		 */
		final GestureDetector detector = new GestureDetector(mParent.getContext(),
				new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!mIsSkbShowing) {
					if (!mScreenManager.isTouchable()) {
						Log.d(TAG, "Ignore click skb");
						return false;
					}
					Buzzer.play();
					mEdit.setVisibility(View.VISIBLE);
					mText.setVisibility(View.INVISIBLE);
					// ソフトキーボードの入力を促す.
					RelativeLayout v = (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
					actOpenSkb(mEdit, v);
				}
				return false;
			}
		});

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean gesRet = detector.onTouchEvent(event);

			//本来EditTextが制御するような範囲を設定しなおしていたら、外から変更する
			if(mEdit.hasSelection()){
				// Collapses any selection to its start, e.g. a selection from 2 to 5 becomes a
				// caret at 2, so no range stays selected.
				mEdit.setSelection(mEdit.getSelectionStart(), mEdit.getSelectionStart());
			}
			//マルチタッチ制御
			mBase.onTouchEvent(event);

			// Returns whatever the detector reports; onSingleTapUp here always returns false.
			return gesRet;
		}
	};

	private class BackKeyDetectEditTextListener implements BackKeyDetectableEditText.BackKeyDetectableEditTextListener{
		@Override
		public void notifyBackKeyPressed() {
			onCloseSoftKeyboad();
		}
	}
	private class OkOnEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// KeyEventがnullの場合はactionIdからEnterと判断する
			Log.i("onEditorAction", "actionId = " + actionId + " event = " + (event == null ? "null" : event));

			boolean ret = false;
			// An Enter key event also counts; either way the name is committed, the keyboard
			// closed and the views and OK button refreshed.
			if ( (event == null && actionId == EditorInfo.IME_ACTION_DONE )||
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// あらためて変数に保持
				mProgramName = v.getText().toString();
				// ソフトキーボードを消す.
				actCloseSkb(edit);
				setProgramName(edit, text);
				updateButton();

				// Returning true consumes the action, so the editor skips its default handling of
				// it.
				ret = true;
			}
			return ret;
		}
	}

	/** プログラム名の入力部と表示部 */
	private BackKeyDetectableEditText edit = null;
	/**
	 * Assigned in setupProgramName; the editor action listener also uses these fields instead of
	 * its own arguments.
	 */
	private NoWordWrapTextView text = null;

	/**
	 * Wires the name row: the display view shows the name or a gray guide text, and the edit field
	 * is visible only while the keyboard is open. Tapping either the edit field or the base image
	 * opens the keyboard.
	 */
	private void setupProgramName(RelativeLayout parent) {
		// タイトル設定
		TextView title = (TextView) parent.findViewById(R.id.title);
		title.setText(mParent.getResources().getString(
				R.string.txid_cmn_f_programe_name));

		// 名前編集部
		edit = (BackKeyDetectableEditText) parent.findViewById(R.id.text);
		this.text = (NoWordWrapTextView) parent.findViewById(R.id.program_name);
		ImageView base = (ImageView) parent.findViewById(R.id.base);

		setProgramName(edit, text);

		// 入力部と表示部の表示切替
		edit.setEnabled(true);
		// Starts in display mode; OpenSkbOnTouchListener swaps the two views on a tap.
		edit.setVisibility(View.INVISIBLE);
		text.setVisibility(View.VISIBLE);

		// 入力部のタッチ対応
		edit.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));
		base.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));
		// Consuming long clicks, together with the refused action mode in setEditTextNoEditMenu,
		// keeps the selection and copy/paste menu from appearing.
		edit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 長押しを無効化
				return true;
			}
		});
		edit.setOnEditorActionListener(new OkOnEditorActionListener());
		// EditTextのText変化通知を登録
		// すべてのイベントをTextWatcherで処理することとする.
		edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after){
				// 条件によっては変化しないときには、この文字列が残ったままになるため注意する.
				mBeforeText = s.toString();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
				if(mSkipOnTextChangedTrig){
					// 変化前の文字列に戻さなくてはならない場合,
					// この中で setText() を呼ぶとAfterTextChanged()で状態を戻した時点で onTextChanged() も呼ばれてしまう。
					// そのため、afterTextChanged()を実行させる.
					mSkipOnTextChangedTrig = false;
				}else{
					// Empty text is stored as "" rather than null, so getProgramName does not fall
					// back to the stored name and OK turns off.
					if(s.toString().length() == 0){
						// 入力文字数が0文字になった場合は、プログラム名が設定されていないことにして、
						// プログラムの登録を行なえないようにする.
						mProgramName = "";
						updateButton();
						return;
					}
					// The limit counts code points, so a surrogate pair counts once. At 41 the
					// flag is set and afterTextChanged writes mBeforeText back; the change
					// notification from that write-back then only clears the flag.
					if (ProgramRegist.isLimitOver(s.toString(), LIMIT_NAME_LENGTH)) {
						//　制限文字数オーバーの場合、変化リスナーで文字列の変更指示を出す.
						mSkipOnTextChangedTrig = true;
					}
					mProgramName = edit.getText().toString();
					updateButton();
				}
			}
			@Override
			public void afterTextChanged(Editable editable){
				if(mSkipOnTextChangedTrig){
					// Replacing the editable fires the watcher again; onTextChanged sees the flag
					// and clears it, so the nested call to this method leaves the restored text
					// alone.
					editable.replace(0, editable.length(), mBeforeText, 0, mBeforeText.length());
				}
			}
		});

		setEditTextNoEditMenu(edit);

		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With no name, both views are blanked in black, so the gray guide text does not
				// remain while the field has focus.
				if(hasFocus){
					// フォーカスが来たときはエディットに文字をセット.
					String progName = getProgramName();
					if (progName == null || progName.isEmpty()) {
						// 空のときはいったんブランク化する
						edit.setText("");
						text.setTextWithWrap("");
						text.setTextColor(mParent.getResources().getColor(
								android.R.color.black));
					}
				}else{
					// フォーカスが去った場合はエディット側を消してテキスト側をセット.
					String progName = getProgramName();
					if (progName == null || progName.isEmpty()) {
						// blankなときだけ.
						mSkipOnTextChangedTrig = true;
						String title = getString(R.string.txid_cmn_f_programe_name_input_guide);
						text.setTextWithWrap(title);
						TextView text = ProgramRegist.this.text;
						text.setTextColor(mParent.getResources().getColor(
								android.R.color.darker_gray));
					}
					// Losing focus always releases the keyboard through the screen manager, even
					// when a name is present.
					askCloseSkb(edit);
				}
			}
		});
		edit.setListener(new BackKeyDetectEditTextListener());
	}

	/**
	 * On API levels above 10, the selection action mode is refused because onCreateActionMode
	 * returns false, so no cut/copy/paste bar opens; older levels are left unchanged.
	 */
	@TargetApi(11)
	private void setEditTextNoEditMenu(EditText edit){
		// コピー＆ペースト禁止対応
		if (Build.VERSION.SDK_INT > 10) {
			edit.setCustomSelectionActionModeCallback( new ActionMode.Callback() {
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}
			});
		}
	}

	/**
	 * プログラム名をEditTextにセットする
	 *
	 * @param edit
	 * @param text
	 */
	private void setProgramName(EditText edit, NoWordWrapTextView text) {
		// Fills both views from getProgramName; when there is no name, only the display view
		// changes, to the gray guide text, and the edit field keeps its content.
		String progName = getProgramName();
		if (progName != null && !progName.isEmpty()) {
			edit.setText(progName);
			text.setTextWithWrap(progName);
			edit.setTextColor(mParent.getResources().getColor(
					android.R.color.black));
			text.setTextColor(mParent.getResources().getColor(
					android.R.color.black));
		} else {
			// Marks the next edit-field change, such as the setText in actOpenSkb, to be skipped
			// by the watcher, so that change neither updates mProgramName nor gets reverted.
			mSkipOnTextChangedTrig = true;
			String title = getString(R.string.txid_cmn_f_programe_name_input_guide);
			text.setTextWithWrap(title);
			text.setTextColor(mParent.getResources().getColor(
					android.R.color.darker_gray));
		}
	}

	/**
	 * プログラムアイコンの設定
	 *
	 * @param parent
	 *            親となるレイアウト
	 */
	void setupProgramIcon(RelativeLayout parent) {
		// タイトル設定
		TextView title = (TextView) parent.findViewById(R.id.title);
		title.setText(getString(R.string.txid_cmn_f_icon));

		// アイコン設定
		ImageView image = (ImageView) parent.findViewById(R.id.icon);
		setProgramIcon(image);

		/**
		 * アイコンを押下した場合は、アイコン選択へ遷移
		 */
		parent.findViewById(R.id.base).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same gating as onClick: ignored while typing or while the touch lock is
						// held, and takes the lock before opening the picker.
						if (mIsSkbShowing)
							return;
						if (!mScreenManager.isTouchable()) {
							Log.d(TAG, "Ignore click icon select");
							return;
						}
						mScreenManager.setTouchable(false);
						// 選択音出力
						Buzzer.play();

						// 画面遷移
						ProgramIconSelect select = new ProgramIconSelect (
								(Activity) mScreenManager, mViewFlipper);
						select.setProgram(mProgNo);
						// The current icon is handed to the picker as a bitmap; if no drawable can
						// be resolved, the picker is not started.
						BitmapDrawable bd  = (BitmapDrawable)getProgramIconDrawable();
						if (bd != null) {
							select.setSelectIcon(bd.getBitmap());
							mScreenManager.startScreen(select);
						}
					}
				});
	}

	/**
	 * プログラムアイコンの設定
	 *
	 * @param icon
	 *            イメージビュー
	 */
	private void setProgramIcon(ImageView icon) {
		// Leaves the view's current image in place when no icon can be resolved.
		Drawable image = getProgramIconDrawable();
		if (image == null) {
			Log.e(TAG, "Can't get program icon");
			return;
		}

		icon.setImageDrawable(image);//Drawableのまま渡す
	}

	/**
	 * プログラムを登録する
	 */
	private void registProgram(boolean autoCallFlg) {
		// Builds ProgramInfo from the resolved icon: a resource id is passed along with the
		// resources, and a bitmap is wrapped in a BitmapDrawable. No outcome is returned here; it
		// arrives later through update as registResult or updateResult.
		ProgramManager pm = mScreenManager.getProgramManager();

		ProgramInfo info = null;
		Object target = getProgramIcon();
		if (target == null) {
			Log.e(TAG, "Can't get program icon");
			return;
		}
		if (target instanceof Integer) {
			info = new ProgramInfo(getProgramName(), mParent.getResources(),
					((Integer) target).intValue());
		} else {
			Drawable image = new BitmapDrawable(mParent.getResources(),
					(Bitmap) target);
			info = new ProgramInfo(getProgramName(), image);
		}

		try {
			// The progress view stays up until a result dialog's button is pressed or exit runs.
			setProgress(true);
			Object params = mScreenManager.getProgramParams();
			if (params != null) {
				// 新規登録
				pm.registProgram(mProgNo, info, params, autoCallFlg);
			}
			else {
				// 編集
				pm.updateProgram(mProgNo, info);
			}
		} catch (ProgramInfoException e) {
			Log.e(TAG, "Error occurred, by delete program");
			// A failure thrown here goes straight to the error dialog, which closes all screens.
			showErrorMessage();
		}
	}

	/**
	 * 登録成功画面の表示
	 */
	private void showRegistSuccess() {
		// Previews the registered name and icon; pressing the button hides the progress view
		// before closing.
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_cmn_d_regist_program_successed));
		dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
		dialog.setPositiveButton(getString(R.string.txid_cmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Buzzer.play();
				setProgress(false);
				dialog.dismiss();
				// A successful registration closes every screen, but a successful edit closes only
				// this one, from the update success dialog.
				mScreenManager.closeScreen(ScreenId.ALL);
			}
		});
		mScreenManager.startDialog(getId(), dialog);
	}

	/**
	 * 編集成功画面の表示
	 */
	private void showUpdateSuccess() {
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_cmn_d_edit_program_successed));
		dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
		dialog.setPositiveButton(getString(R.string.txid_cmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Buzzer.play();
				setProgress(false);
				dialog.dismiss();
				mScreenManager.closeScreen(getId());
			}
		});
		mScreenManager.startDialog(getId(), dialog);
	}

	/**
	 * エラー画面の表示
	 */
	private void showErrorMessage() {
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_cmn_d_009));
		dialog.setPositiveButton(
				getString(R.string.txid_cmn_b_007),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Buzzer.play();
						setProgress(false);
						dialog.dismiss();
						// Any failure, including a nonzero result code, ends by closing every
						// screen.
						mScreenManager.closeScreen(ScreenId.ALL);
					}
				});
		mScreenManager.startDialog(getId(), dialog);
	}

	/**
	 * ボタンの状態を更新する
	 */
	private void updateButton() {
		// getProgramName may fall back to the stored info, so editing an existing program starts
		// with OK enabled; a typed empty name disables it.
		String name = getProgramName();

		// 登録ボタンの活性の可否判定
		// 「プログラム名は入力されているか？」
		if ((name != null) && !name.isEmpty()) {
			setEnabledOk(true);
		} else {
			setEnabledOk(false);
		}
	}

	/**
	 * OKボタンの状態を更新する
	 */
	private void setEnabledOk(boolean enabled) {
		Log.i(TAG, "set enable ok button " + enabled);
		// Applied to the button image and to its label text alike.
		KeyAvailability.setKeyAvailability(mBtnOk, enabled);
		TextView text = (TextView) mView
				.findViewById(R.id.program_regist_ok_button_text);
		KeyAvailability.setKeyAvailability(text, enabled);
	}

	/**
	 * SoftKeyBoardの表示状態をセット.
	 */
	private void setSkbShowing(boolean showing){
		mIsSkbShowing = showing;
	}

	/**
	 * 対象のプログラムを取得する.
	 *
	 * @exception ProgramInfoException
	 * プログラム関連個別例外
	 */
	private ProgramInfo getProgramInfo() throws ProgramInfoException {
		ProgramManager pm = mScreenManager.getProgramManager();
		ProgramInfo info = pm.getProgramInfo(mProgNo);
		return info;
	}

	/**
	 * プログラム名を取得する.
	 *
	 * @return プログラム名
	 */
	private String getProgramName() {
		// Priority: the name held by this screen, even "", then the stored program's name; null
		// when nothing is stored or the lookup fails.
		if (mProgramName != null) {
			return mProgramName;
		}
		try {
			ProgramInfo info = getProgramInfo();
			if (info != null) {
				return info.getName().toString();
			}
		} catch (ProgramInfoException e) {
			Log.e(TAG, "Error occurred by get program info");
		}
		return null;
	}

	/**
	 * プログラムアイコンを取得する。(Drawableで)
	 *
	 * @return アイコン
	 */
	private Drawable getProgramIconDrawable() {
		// Converts the result of getProgramIcon: an Integer is used as a resource id, anything
		// else is cast to Bitmap and wrapped, and null gives null.
		Object target = getProgramIcon();
		Drawable ret = null;
		if (target == null) {
			Log.e(TAG, "Can't get program icon");
		}else
		if (target instanceof Integer) {
			ret = mParent.getResources().getDrawable(((Integer)target).intValue());
		} else {
			ret = new BitmapDrawable(mParent.getResources(), (Bitmap)target);
		}
		return ret;
	}

	/**
	 * プログラムアイコンを取得する
	 *
	 * @return アイコン
	 */
	private Object getProgramIcon() {
		// Resolution order: picked resource id (autoboxed to Integer), picked bitmap, the bitmap
		// of the stored program's icon cast from BitmapDrawable, then the screen manager's default
		// for this number. Callers treat every non-Integer result as a Bitmap.
		if (mProgramIconResId != 0) {
			return mProgramIconResId;
		}
		else if (mProgramIcon != null) {
			return mProgramIcon;
		}

		try {
			ProgramInfo info = getProgramInfo();
			if (info != null) {
				Drawable image = info.getIcon();
				if (image != null) {
					return ((BitmapDrawable) image).getBitmap();
				} else {
					Log.e(TAG, "Can't get registed program icon");
				}
			}
		} catch (ProgramInfoException e) {
			Log.e(TAG, "Error occurred by get program info");
		}

		return mScreenManager.getDefaultIcon(mProgNo);
	}

	/**
	 * 文字列を取得する
	 *
	 * @param id 文字列ID
	 * @return 文字列
	 */
	private String getString(int id) {
		Resources resources = mParent.getResources();
		// Returns null if the parent has no resources.
		return (resources != null) ? resources.getString(id) : null;
	}

	/**
	 * Opens the keyboard for the edit field: pauses the auto-reset timer, loads the current name
	 * in black, records the keyboard as showing and, on API levels above 10, raises the program
	 * layout to PROGRAM_Y_SKB. A null field does nothing.
	 */
	@TargetApi(11)
	public synchronized void actOpenSkb(EditText v, View targetView) {
		if (v != null) {
			if (!mIsSkbShowing) {
				Log.i(TAG, "actOpenSkb");
			}
			//自動リセットタイマ停止要求
			mScreenManager.getAutoResetTimer().stopTimer(ResetStopReason.RESET_STOP_SKB_EXEC);

			// 現在のプログラム名を入力部にセットする.
			String progName = getProgramName();
			v.setText((progName != null ? progName : ""));
			v.setTextColor(mParent.getResources().getColor(android.R.color.black));
			setSkbShowing(true);

			askOpenSkb(v, targetView, InputType.TYPE_CLASS_TEXT);
			if (Build.VERSION.SDK_INT > 10) {
				RelativeLayout program = (RelativeLayout) mView.findViewById(R.id.program_regist_program);
				program.setY(PROGRAM_Y_SKB);
			}
		}
	}

	/**
	 * Clears the keyboard flag and the touch lock, copies the edit text to the display view (both
	 * looked up from mView rather than taken from the argument), returns to display mode and
	 * restores PROGRAM_Y_ORG. Does not set mProgramName; callers that keep the input set it first.
	 */
	@TargetApi(11)
	private synchronized void actCloseSkb(EditText v){
		if (v != null) {
			if (mIsSkbShowing) {
				Log.i(TAG, "actCloseSkb");
			}
			setSkbShowing(false);
			mScreenManager.setTouchable(true);

			EditText edit = (EditText)mView.findViewById(R.id.text);
			NoWordWrapTextView text = (NoWordWrapTextView)mView.findViewById(R.id.program_name);
			// 入力値を、表示用TextViewに適用
			text.setTextWithWrap(edit.getText());

			edit.setVisibility(View.INVISIBLE);
			text.setVisibility(View.VISIBLE);
			askCloseSkb(v);
			if (Build.VERSION.SDK_INT > 10) {
				RelativeLayout program = (RelativeLayout) mView.findViewById(R.id.program_regist_program);
				program.setY(PROGRAM_Y_ORG);
			}

			//自動リセットタイマ再開要求
			mScreenManager.getAutoResetTimer().startTimer(ResetStopReason.RESET_STOP_SKB_EXEC);
		}
	}

	/**
	 * Delegates to the screen manager and records the keyboard as showing; askCloseSkb is the
	 * reverse.
	 */
	private synchronized void askOpenSkb(EditText v, View targetView, int inputType){
		if (v != null) {
			mScreenManager.openSkb(v, targetView, inputType);
			setSkbShowing(true);
		}
	}


	private synchronized void askCloseSkb(EditText v){
		if (v != null) {
			mScreenManager.closeSkb();
			setSkbShowing(false);
		}
	}

	/**
	 * 登録プログラム、ショートカットの制限文字数チェックする
	 *
	 */
	public static boolean isLimitOver(String value, int lengthLimit) {
		// Counts code points, not chars: a 40-char string made of 20 surrogate pairs counts as 20.
		// A null value throws NullPointerException.
		int nameLength = value.codePointCount(0, value.length());
		if (nameLength > lengthLimit) {
			return true;
		}
		return false;
	}

	/**
	 * プログレスを設定する.
	 *
	 * @param visible
	 */
	private void setProgress(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
		View progress = mView.findViewById(R.id.progress);
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Only the entry animation ends the screen manager's open dialog; the exit animation does
		// nothing here.
		if (animation == mEntryAnimation) {
			// ダイアログを終了させる.
			mScreenManager.endDialog();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs for both the entry and the exit animation and re-enables touch, releasing the lock
		// taken by clicks.
		if (mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}
	}
}
