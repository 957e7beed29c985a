/*
 * Shows program slots 1 to the program manager's maximum count for editing, and opens a
 * ProgramEdit screen for a tapped slot that is registered. entry inflates the shared program_list
 * layout, sets the edit title and guidance, and fills the grid; exit removes the view; update only
 * refreshes the rows. A tap is handled only while the screen manager's touchable flag is set; it
 * clears the flag, and onAnimationEnd sets it again after the entry or exit animation. The
 * ViewFlipper found in the inflated layout is the container each ProgramEdit screen is built on.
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
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * プログラム編集画面
 */
public class ProgramListEdit implements Screen, Animation.AnimationListener {

	private static final String TAG = "KA:PR:PrgLstEdit";

	private ScreenManager mScreenManager;

	private ViewGroup mParent;

	/**
	 * Found in entry and passed to every ProgramEdit screen this list opens.
	 */
	private ViewFlipper mViewFlipper;

	private View mEditView;

	private ArrayAdapter<Integer> mAdapter;

	private Animation mEntryAnimation;

	private Animation mExitAnimation;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_EDIT;
	}

	@Override
	public void entry() {

		// 画面生成
		LayoutInflater inflater = (LayoutInflater) mParent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEditView = inflater.inflate(R.layout.program_list, null);

		// 生成した画面をフロントに貼り付け
		mParent.addView(mEditView);

		// アニメーションを開始
		mEditView.startAnimation(mEntryAnimation);

		// 画面切替View
		mViewFlipper = (ViewFlipper) mEditView.findViewById(R.id.program_list_flipper);

		// OKボタン押下時の動作定義
		ImageView btn_close = (ImageView) mEditView.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cleared flag means a transition or an earlier tap is still in progress;
				// clearing it here blocks repeated closes.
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
		TextView title = (TextView) mEditView.findViewById(R.id.program_list_title);
		title.setText(mEditView.getResources().getString(R.string.txid_cmn_t_manage_program));

		// 案内文言設定
		TextView guide = (TextView) mEditView.findViewById(R.id.program_list_guidance);
		guide.setText(mEditView.getResources().getString(R.string.txid_cmn_t_chose_program_to_edit_or_delete));

		// リスト作成
		List<Integer> list = new ArrayList<Integer>();
		// ArrayAdapter keeps the list it is given, so the numbers added below are what the grid
		// shows: a maximum count of 3 gives 1, 2 and 3.
		mAdapter = new ListEditAdapter(mParent.getContext(), list);
		for (int count = 1; count < mScreenManager.getProgramManager().getMaxCount() + 1; count++) {
			list.add(count);
		}

		// リスト表示
		GridView gridView = (GridView) mEditView.findViewById(R.id.program_list_gridview);
		gridView.setAdapter(mAdapter);
		gridView.setVerticalFadingEdgeEnabled(true);
	}

	@Override
	public void exit() {
		// 画面削除
		mParent.removeView(mEditView);

		// アニメーションを開始
		mEditView.startAnimation(mExitAnimation);
	}

	@Override
	public void update(Bundle params) {
		// Re-reads name, icon and enabled state for every row from the program manager.
		mAdapter.notifyDataSetChanged();
	}

	public void setProgram(int progNo) {
	}

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param parent
	 */
	public ProgramListEdit(Activity activity, ViewGroup parent) {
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
		// Called for both animations, since the constructor registers this object on each.
		if(mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}
	}

	/**
	 * リスト生成部分の定義
	 */
	private class ListEditAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param objects
		 */
		public ListEditAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 新規作成の場合だけレイアウト読み込み
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Recycled rows are fully reset below, click listener included, so none keeps the
				// previous slot's program number.
				convertView = inflater.inflate(R.layout.program_list_item_slide, null);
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
					Buzzer.play();
					Log.i(TAG, "clickProgramNo:" + programNo);

					// The edit screen is built on the flipper found in entry, not on mParent, and
					// gets the slot number before it starts.
					ProgramEdit screen = new ProgramEdit((Activity) mScreenManager, mViewFlipper);
					screen.setProgram(programNo);
					mScreenManager.startScreen(screen);
				}
			});

			// プログラムNoをテキストとして設定
			no.setText(String.valueOf(String.format("%03d", programNo)));

			// 利用可否
			boolean isAvailable = true;

			// プログラム情報の取得
			try {
				// Only non-null info leaves the row enabled; null (unregistered) shows the default
				// icon, and ProgramInfoException blanks the row; both disable it.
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

			// The click handler checks this enabled state first.
			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);

			return convertView;
		}

	}

}
