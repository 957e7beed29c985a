/*
 * Edit screen for one program, shown inside a ViewFlipper. entry builds the view with the program
 * number, icon and name from ProgramManager, fills a two-row list (edit, delete) and slides the
 * view in; exit slides back and detaches it. Every click handler checks the screen manager's touch
 * flag and clears it before acting, and onAnimationEnd sets it again, so a tap is acted on only
 * once per transition. Edit opens ProgramRegist for the same number. Delete asks for confirmation
 * in a ProgramBlueDialog, deletes through ProgramManager and then shows a success or error dialog.
 * setProgram must be called before entry, since entry, update, edit and delete all read mProgNo.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.program.ProgramManager.ProgramInfo;
import jp.co.velralio.advop.simpleapp.program.ScreenManager.ScreenId;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * One instance is the listener for the back button and for all four slide animations, so the end
 * of any transition re-enables touch.
 */
public class ProgramEdit implements Screen, OnClickListener, AnimationListener {
	private final static String TAG = "KA:PR:PrgEdit";

	/**
	 * Flipper holding this screen's view beside the previous screen's view; showNext and
	 * showPrevious switch between them.
	 */
	private ViewFlipper mParent;
	private ScreenManager mScreenManager;
	/**
	 * The left pair is used by exit and the right pair by entry; the left pair is set to null
	 * after a successful delete.
	 */
	private Animation mInFromLeftAnimation;
	private Animation mOutToRightAnimation;
	private Animation mInFromRightAnimation;
	private Animation mOutToLeftAnimation;

	// プログラム番号
	private int mProgNo;
	// プログラム名
	private String mProgramName;
	// プログラムアイコン
	private Drawable mProgramIcon;
	// レイアウト用View
	RelativeLayout mView;
	/**
	 * Rebuilt on every entry and shared with the confirmation and row handlers through the inner
	 * adapter.
	 */
	private EditAdapter mAdapter = null;


	/**
	 * Must run before entry; the number feeds the header text, the info lookup and the edit and
	 * delete actions.
	 */
	public void setProgram(int no) {
		mProgNo = no;
	}


	@Override
	public ScreenId getId() {
		return ScreenId.PROGRAM_EDIT;
	}


	public ProgramEdit(Activity activity, ViewFlipper parent) {
		// The activity must implement ScreenManager, otherwise this cast throws
		// ClassCastException.
		mScreenManager = (ScreenManager) activity;
		mParent = parent;

		mProgNo = 0;

		mInFromLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_out_right);
		mInFromRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(),	R.anim.program_animation_out_left);

		if ( mInFromLeftAnimation != null ) {
			mInFromLeftAnimation.setAnimationListener(this);
		}
		if ( mOutToRightAnimation != null ) {
			mOutToRightAnimation.setAnimationListener(this);
		}
		if ( mInFromRightAnimation != null ) {
			mInFromRightAnimation.setAnimationListener(this);
		}
		if ( mOutToLeftAnimation != null ) {
			mOutToLeftAnimation.setAnimationListener(this);
		}

		mView = null;
		mAdapter = null;

		return;
	}


	@Override
	public void entry() {
		Log.i(TAG, "entry");

		LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated fresh on each entry with no parent; it is attached to the flipper only at the
		// end of entry.
		mView = (RelativeLayout) inflater.inflate(R.layout.program_edit, null);

		ImageView iw = (ImageView) mView.findViewById(R.id.program_edit_back_button_base);
		iw.setOnClickListener(this);

		TextView t = (TextView) mView.findViewById(R.id.program_edit_program_no);
		// Zero-padded to at least three digits: program 7 shows "007", while 1234 shows "1234",
		// since the width is a minimum.
		t.setText(String.format("%03d", mProgNo));

		try {
			// A null result and a ProgramInfoException both fall back to an empty name and no
			// icon, so the screen still opens.
			ProgramInfo info = getProgramInfo();
			if ( info != null ) {
				mProgramName = info.getName().toString();
				mProgramIcon = info.getIcon();
			} else {
				mProgramName = "";
				mProgramIcon = null;
			}

			ImageView programIcon = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
			programIcon.setImageDrawable(mProgramIcon);

			NoWordWrapTextView name = (NoWordWrapTextView) mView.findViewById(R.id.program_edit_program_name);
			name.setTextWithWrap(mProgramName);
		} catch (ProgramInfoException e) {
			// 続行
			Log.e(TAG, "Error occurred, by get program info");
			mProgramName = "";
			mProgramIcon = null;
		}

		// Sets icon and name again outside the try, so the fallback values from the catch also
		// reach the views.
		ImageView programIcon = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
		programIcon.setImageDrawable(mProgramIcon);

		TextView programName = (TextView) mView.findViewById(R.id.program_edit_program_name);
		programName.setText(mProgramName);

		// リスト作成
		ListView listView = (ListView) mView.findViewById(R.id.program_edit_listview);

		// リストビューにスクロールの影つける
		listView.setVerticalFadingEdgeEnabled(true);

		// アダプタ作成
		mAdapter = new EditAdapter(mParent.getContext());

		// データ追加(ここを変更すればリスト項目が変わる)
		mAdapter.add(ListItem.OPERATION_EDIT);
		// The order of the adds fixes the row order: OPERATION_EDIT at position 0,
		// OPERATION_DELETE at position 1.
		mAdapter.add(ListItem.OPERATION_DELETE);

		// アダプタセット
		listView.setAdapter(mAdapter);

		// 項目選択不可
		listView.setFocusable(false);
		// Rows take no focus; taps are handled by listeners that getView puts on each row's base
		// view.
		listView.setFocusableInTouchMode(false);

		mParent.addView(mView);
		// Entry slides in from the right; exit uses the left pair to reverse the motion.
		mParent.setInAnimation(mInFromRightAnimation);
		mParent.setOutAnimation(mOutToRightAnimation);
		// showNext moves to the child after the one shown, which is expected to be the view just
		// added.
		mParent.showNext();

		return;
	}


	@Override
	public void exit() {
		Log.i(TAG, "exit");

		// If the delete-success dialog has nulled the left pair, these calls leave the flipper
		// with no animations and the switch back is instant.
		mParent.setInAnimation(mInFromLeftAnimation);
		mParent.setOutAnimation(mOutToLeftAnimation);
		mParent.showPrevious();

		mParent.removeView(mView);	// 矛盾するけど動く

		return;
	}


	@Override
	public void update(Bundle params) {
		// 別画面から戻ってきたタイミングだろうから画面更新
		ImageView programIcon = (ImageView) mView.findViewById(R.id.program_edit_program_icon);
		NoWordWrapTextView programName = (NoWordWrapTextView) mView.findViewById(R.id.program_edit_program_name);
		try {
			ProgramInfo info = getProgramInfo();

			if ( info != null ) {
				mProgramIcon = info.getIcon();
				mProgramName = info.getName().toString();
			} else {
				mProgramIcon = null;
				mProgramName = "";
			}
		} catch (ProgramInfoException e) {
			// 続行
			Log.e(TAG, "Error occurred, by get program info");
			mProgramIcon = null;
			mProgramName = "";
		}
		programIcon.setImageDrawable(mProgramIcon);
		programName.setTextWithWrap(mProgramName);

		return;
	}


	@Override
	public void onClick(View view) {
		int buttonId = view.getId();
		switch (buttonId) {
		case R.id.program_edit_back_button_base:
	        // While the flag is false the tap is only logged; the first accepted tap clears it
	        // until an animation end sets it again.
	        if ( mScreenManager.isTouchable() == false ) {
		        Log.i(TAG, "Ignore click back");
	        } else {
	        	// 操作無効
	        	mScreenManager.setTouchable(false);

	        	Log.i(TAG, "Click back");
	        	Buzzer.play();
	        	mScreenManager.closeScreen(getId());
	        }
			break;
		}

		return;
	}


	@Override
	public void onAnimationStart(Animation animation) {
		return;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		return;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
        // Runs for each of the four slide animations, whichever direction ended.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
		return;
	}


	private void showProgramRegist(int program) {
		// The registration screen gets the flipper's parent view, not the flipper itself.
		ProgramRegist regist = new ProgramRegist((Activity)mScreenManager, (ViewGroup) mParent.getParent());
		// プログラム設定
		regist.setProgram(program);
		// Touch was turned off by the row click; it comes back through animation callbacks.
		mScreenManager.startScreen(regist);
		return;
	}


	private void deleteProgram(int program) {
		// 機能呼び出し
		try {
			ProgramManager manager = mScreenManager.getProgramManager();
			// On success a dialog offers to close this screen; on ProgramInfoException a generic
			// error dialog is shown and the screen stays open.
			manager.deleteProgram(program);
			Log.i(TAG, "Deleted program:" + program);

			// 削除成功
			showDeleteSuccess();
		} catch (ProgramInfoException e) {
			Log.e(TAG, "Error occurred, by delete program");
			// エラーメッセージ表示
			showErrorMessage(e);
		}

		return;
	}


	private void showDeleteSuccess() {
		// プログラム削除成功
		BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_cmn_d_delete_program_successed));
		dialog.setPositiveButton(getString(R.string.txid_cmn_b_007),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				Buzzer.play();

				// アニメーションなし
				mInFromLeftAnimation = null;
				mOutToLeftAnimation = null;
				
				// 画面閉じる
				mScreenManager.closeScreen(getId());

				dialog.dismiss();
			}
		});
		// Registered under the list-edit screen's id rather than this screen's getId().
		mScreenManager.startDialog(ScreenId.PROGRAMLIST_EDIT, dialog, false);
		return;
	}


	private void showErrorMessage(Exception e) {
		// Shows one fixed message whatever the exception; OK only dismisses it.
		BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_cmn_d_009));
		dialog.setPositiveButton(getString(R.string.txid_cmn_b_007),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				Buzzer.play();
				dialog.dismiss();
			}
		});
		mScreenManager.startDialog(getId(), dialog);
		return;
	}


	/**
	 * Fetches the manager on each call; a null result is treated by callers as a program with no
	 * name and no icon.
	 */
	private ProgramInfo getProgramInfo()
	throws ProgramInfoException {
		ProgramManager manager = mScreenManager.getProgramManager();
		ProgramInfo info= manager.getProgramInfo(mProgNo);
		
		return info;
	}


	/**
	 * リソースを解決
	 * @param id
	 * @return
	 */
	private String getString(int id) {
		// Returns null instead of a string when the flipper has no Resources.
		String ret = null;
		Resources res = mParent.getResources();
		if ( res != null ) {
			ret = res.getString(id);
		}
		return ret;
	}


    /**
     * 引数別に項目を操作
     */
	public class EditAdapter extends ArrayAdapter<Integer> {

		// リストアイテムの構築
		public EditAdapter(Context context) {
			// Resource 0 because getView inflates its own row layout.
			super(context, 0);
		}


		// リストビューの項目生成
		public View getView(int position, View convertView, ViewGroup parent) {
			// データ選択
			int itemPosition = getItem(position);

			// インフレーター生成
			LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as is; its text and click listener are replaced below, so
			// it gets the action for its new value.
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.program_edit_item, null);
			}

			RelativeLayout rel = (RelativeLayout)convertView.findViewById(R.id.rel);
			TextView text = (TextView) rel.findViewById(R.id.text);

			// Switches on the stored value, not on the position: position 1 holds
			// OPERATION_DELETE, so that row gets the delete text and handler.
			switch (itemPosition) {
			case ListItem.OPERATION_EDIT:
				text.setText(getString(R.string.txid_cmn_b_edit_program));

				// リストにクリックイベントを設定
				rel.findViewById(R.id.base).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 「プログラムの編集」ボタンがクリックされたときの処理
				        if ( mScreenManager.isTouchable() == false ) {
					        Log.i(TAG, "Ignore click edit");
					        return;
				        }

			        	// 操作無効
			        	mScreenManager.setTouchable(false);

			        	Log.i(TAG, "Click edit");
						Buzzer.play();

						// Opens registration for the program this screen shows.
						showProgramRegist(mProgNo);
					}
				});
				break;

			case ListItem.OPERATION_DELETE:
				text.setText(getString(R.string.txid_cmn_b_delete_the_chosen_program));

				// リストにクリックイベントを設定
				rel.findViewById(R.id.base).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 「選択したプログラムを削除する」ボタンがクリックされたときの処理
				        if ( mScreenManager.isTouchable() == false ) {
					        Log.i(TAG, "Ignore click delete");
					        return;
				        }

			        	// 操作無効
			        	mScreenManager.setTouchable(false);

			        	Log.i(TAG, "Click delete");
						Buzzer.play();

						// Opens the confirmation dialog; deleting happens only after its positive
						// button.
						onDeleteButton();
					}
				});
				break;

			default:
				Log.e(TAG,"Invalid position");
				// Any other value logs an error and returns null instead of a row.
				convertView = null;
				break;
			}

			return convertView;
		}


		/**
		 * プログラム削除ダイアログ表示
		 */
		public void onDeleteButton() {
			// 青ダイアログ表示
			final BlueDialog dialog = new ProgramBlueDialog(mParent.getContext(), mScreenManager);
			// A ProgramBlueDialog turns touch back on when its animation ends, since the row click
			// turned it off.
			dialog.setMessage(getString(R.string.txid_cmn_d_delet_the_chosen_program_from_program_list));
			// アイコンとプログラム名の設定
			dialog.setProgramIcon(mProgramName, mProgramIcon);

			// プログラムを削除する
			dialog.setPositiveButton(getString(R.string.txid_cmn_b_delete_the_chosen_program),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int paramInt) {
					Log.i(TAG, "Delete program");
					Buzzer.play();

					dialog.dismiss();
					// The confirmation closes before deleting, because deleteProgram opens a new
					// success or error dialog.
					deleteProgram(mProgNo);
				}
			});

			// プログラムを削除しない
			dialog.setNegativeButton(getString(R.string.txid_cmn_b_not_delete_the_chosen_program),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int paramInt) {
					Log.i(TAG, "Not delete program");
					Buzzer.play();

					// Declining only closes the dialog; the program is kept.
					dialog.dismiss();
				}
			});

			mScreenManager.startDialog(getId(), dialog);

			return;
		}
	}


    /**
     * リスト項目用クラス
     */
	public class ListItem {
		/**
		 * These are the values stored in the adapter and switched on in getView; COUNT matches the
		 * two rows added in entry.
		 */
		public final static int OPERATION_EDIT = 0;
		public final static int OPERATION_DELETE = 1;

		// 要素数
		public final static int COUNT = 2;
	}

}
