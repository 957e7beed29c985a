/*
 * Shows a grid of program slots numbered 1 to the program manager's maximum count. Tapping a
 * registered slot either runs that program and closes every screen, or registers it as a home
 * icon, depending on the mode given to setCallMode. entry builds the view, the grid and the close
 * button; exit removes the view; update refreshes the grid and closes every screen when its bundle
 * carries "registHomeIcon". Each click handler checks and then clears the screen manager's
 * touchable flag, and onAnimationEnd sets it again when the entry or exit animation finishes, so
 * taps during a transition are dropped.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * プログラム呼出し画面
 */
public class ProgramListCall implements Screen, Animation.AnimationListener {

	private static final String TAG = "KA:PR:PrgLstCall";

	private ScreenManager mScreenManager;

	private ViewGroup mParent;

	private View mCallView;

	private ArrayAdapter<Integer> mAdapter;

	private Animation mEntryAnimation;

	private Animation mExitAnimation;

	/**
	 * Set through setCallMode and read only in the item click handler, where PROGRAM and HOME_ICON
	 * each select an action.
	 */
	private ScreenManager.CallMode mCallMode;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_CALL;
	}

	@Override
	public void entry() {

		// 画面生成
		LayoutInflater inflater = (LayoutInflater) mParent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; addView below attaches it to mParent.
		mCallView = inflater.inflate(R.layout.program_list, null);

		// アニメーションを開始
		mParent.startAnimation(mEntryAnimation);

		// 生成した画面をフロントに貼り付け
		mParent.addView(mCallView);

		// OKボタン押下時の動作定義
		ImageView btn_close = (ImageView) mCallView.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cleared flag means a transition or an earlier tap is still in progress;
				// clearing it here blocks a second close before this one completes.
				if (!mScreenManager.isTouchable()) {
					Log.i(TAG, "Ignore click close");
					return;
				}
				mScreenManager.setTouchable(false);
				Buzzer.play();

				// 閉じる
				mScreenManager.closeScreen(getId());
			}
		});

		// タイトル文言設定
		TextView title = (TextView) mCallView.findViewById(R.id.program_list_title);
		title.setText(mCallView.getResources().getString(R.string.txid_cmn_t_call_program));

		// 案内文言設定
		TextView guide = (TextView) mCallView.findViewById(R.id.program_list_guidance);
		guide.setText(mCallView.getResources().getString(R.string.txid_cmn_t_chose_program_to_call));

		// リスト作成
		Integer[] list = new Integer[mScreenManager.getProgramManager().getMaxCount()];
		for (int i = 0; i < list.length; i++) {
			list[i] = i + 1;
		}
		mAdapter = new ListCallAdapter(mParent.getContext(), Arrays.asList(list));

		// リスト表示
		GridView gridView = (GridView) mCallView.findViewById(R.id.program_list_gridview);
		gridView.setAdapter(mAdapter);
		gridView.setVerticalFadingEdgeEnabled(true);

	}

	@Override
	public void exit() {
		// 画面削除
		mParent.removeView(mCallView);

		// アニメーションを開始
		mParent.startAnimation(mExitAnimation);
	}

	@Override
	public void update(Bundle params) {
		// Redraws every row so name, icon and enabled state are read again from the program
		// manager.
		mAdapter.notifyDataSetChanged();

		// Only the key's presence is checked; its value is never read.
		if (params.containsKey("registHomeIcon")) {
			mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
		}
	}

	/**
	 * 画面起動モード設定
	 *
	 * @param mode
	 */
	public void setCallMode(ScreenManager.CallMode mode) {
		mCallMode = mode;
	}

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param parent
	 */
	public ProgramListCall(Activity activity, ViewGroup parent) {

		// Activityを受け取る
		mScreenManager = (ScreenManager) activity;

		// 貼り付け先を受け取る
		mParent = parent;

		// アニメーションを生成
		mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadeout);

		// イベントリスナ登録
		if (mEntryAnimation != null) {
			mEntryAnimation.setAnimationListener(this);
		}
		if (mExitAnimation != null) {
			mExitAnimation.setAnimationListener(this);
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// do nothing
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// do nothing
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs for both the entry and the exit animation, since the constructor registers this
		// object on each.
		if (mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}

	}

	/**
	 * リスト生成部分の定義
	 */
	private class ListCallAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param objects
		 */
		public ListCallAdapter(Context context, List<Integer> objects) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the adapter's default one.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 新規作成の場合だけレイアウト読み込み
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.program_list_item, null);
			}

			// プログラムNo
			final int programNo = mAdapter.getItem(position);

			TextView no = (TextView) convertView.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
			ImageView base = (ImageView) convertView.findViewById(R.id.base);

			base.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows for unregistered or unreadable slots are disabled and stop here.
					if (!v.isEnabled()) {
						return;
					}

					if (!mScreenManager.isTouchable()) {
						Log.i(TAG, "Ignore click program");
						return;
					}

					mScreenManager.setTouchable(false);

					Log.i(TAG, "clickProgramNo:" + programNo);

					Buzzer.play();

					// With PROGRAM the program runs and every screen closes; with HOME_ICON the
					// slot is only registered, and the screen stays open until update gets
					// "registHomeIcon".
					if (mCallMode == ScreenManager.CallMode.PROGRAM) {
						mScreenManager.getProgramManager().callProgram(programNo);
						mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
					} else if (mCallMode == ScreenManager.CallMode.HOME_ICON) {
						mScreenManager.getProgramManager().registHomeIcon(programNo);
					}
				}
			});

			// プログラムNoをテキストとして設定
			no.setText(String.valueOf(String.format("%03d", programNo)));

			// 利用可否
			boolean isAvailable = true;

			// プログラム情報の取得
			try {
				// Non-null info shows its name and icon and keeps the row enabled; null marks an
				// unregistered slot with the default icon; ProgramInfoException blanks name and
				// icon. The last two disable the row.
				ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(programNo);
				if (info != null) {
					// 名前の設定
					name.setTextWithWrap(info.getName());

					// アイコンの設定
					icon.setImageDrawable(info.getIcon());
				} else {
					// 名前の設定
					name.setTextWithWrap(mParent.getResources().getString(R.string.txid_cmn_b_unregisted_program));

					// アイコンの設定
					icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
					isAvailable = false;
				}
			} catch (ProgramInfoException e) {
				// 名前の設定
				name.setTextWithWrap("");

				// アイコンの設定
				icon.setImageDrawable(null);
				isAvailable = false;
			}

			// Disabling base makes its click handler return early; KeyAvailability receives the
			// same flag for the whole row.
			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);

			return convertView;
		}

	}

}
