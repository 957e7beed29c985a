/*
 * Shows program slots 1 to the program manager's maximum count and lets the user pick one to
 * register into. An empty slot opens a ProgramRegist screen at once, while a registered slot first
 * asks in a confirmation dialog whether to overwrite it. entry builds the view and fills the
 * adapter through add; exit removes the view; update refreshes the rows. Unlike the call and edit
 * lists, unregistered slots stay enabled here, and only a ProgramInfoException disables a row.
 * Each handled tap clears the screen manager's touchable flag, and the end of the entry or exit
 * animation sets it again.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.widget.NoWordWrapTextView;
import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * プログラム登録画面
 */
public class ProgramListRegist implements Screen, Animation.AnimationListener {

	private static final String TAG = "KA:PR:PrgLstReg";

	private ScreenManager mScreenManager;

	private ViewGroup mParent;

	private View mRegistView;

	/**
	 * Its items are the program numbers themselves, added one by one in entry.
	 */
	private ArrayAdapter<Integer> mAdapter;

	private Animation mEntryAnimation;

	private Animation mExitAnimation;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_REGIST;
	}

	@Override
	public void entry() {

		// 画面生成
		LayoutInflater inflater = (LayoutInflater) mParent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRegistView = inflater.inflate(R.layout.program_list, null);

		// 生成した画面をフロントに貼り付け
		mParent.addView(mRegistView);

		// アニメーションを開始
		mRegistView.startAnimation(mEntryAnimation);

		// OKボタン押下時の動作定義
		ImageView btn_close = (ImageView) mRegistView.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mScreenManager.isTouchable()) {
					Log.i(TAG, "Ignore click close");
					return;
				}
				mScreenManager.setTouchable(false);
				Buzzer.play(0);

				// 閉じる
				mScreenManager.closeScreen(getId());
			}
		});

		// タイトル文言設定
		TextView title = (TextView) mRegistView.findViewById(R.id.program_list_title);
		title.setText(mRegistView.getResources().getString(R.string.txid_cmn_t_regist_program));

		// 案内文言設定
		TextView guide = (TextView) mRegistView.findViewById(R.id.program_list_guidance);
		guide.setText(mRegistView.getResources().getString(R.string.txid_cmn_t_chose_program_to_regist));

		// リスト作成
		mAdapter = new ListRegistAdapter(mParent.getContext());
		for (int count = 1; count < mScreenManager.getProgramManager().getMaxCount() + 1; count++) {
			mAdapter.add(count);
		}

		// リスト表示
		GridView gridView = (GridView) mRegistView.findViewById(R.id.program_list_gridview);
		gridView.setAdapter(mAdapter);
		gridView.setVerticalFadingEdgeEnabled(true);
	}

	@Override
	public void exit() {
		// 画面削除
		mParent.removeView(mRegistView);

		// アニメーションを開始
		mRegistView.startAnimation(mExitAnimation);
	}

	@Override
	public void update(Bundle params) {
		// Rows are rebuilt from the program manager, so a slot registered in the meantime gets the
		// overwrite-confirmation listener.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param parent
	 */
	public ProgramListRegist(Activity activity, ViewGroup parent) {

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
		// Fires for both animations, since the constructor registers this object on each.
		if(mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}

	}

	/**
	 * リスト生成部分の定義
	 */
	private class ListRegistAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 *
		 * @param context
		 */
		public ListRegistAdapter(Context context) {
			// No backing list and resource id 0: items come from add, and getView inflates its own
			// row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 新規作成の場合だけレイアウト読み込み
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.program_list_item_popup, null);
			}

			// プログラムNo
			final int programNo = mAdapter.getItem(position);

			TextView no = (TextView) convertView.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
			ImageView base = (ImageView) convertView.findViewById(R.id.base);

			// プログラムNoをテキストとして設定
			no.setText(String.valueOf(String.format("%03d", programNo)));

			// 利用可否
			boolean isAvailable = true;

			// プログラム情報の取得
			try {
				ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(programNo);
				// Enables the row for now; the call after the try block sets the final state,
				// which is false only when the exception was thrown.
				KeyAvailability.setKeyAvailability(convertView, true);
				if (info != null) {
					// 登録済みの場合
					// 名前の設定
					name.setTextWithWrap(info.getName());

					// アイコンの設定
					icon.setImageDrawable(info.getIcon());

					// The listener is replaced on every call because a recycled row can move
					// between registered and empty slots.
					base.setOnClickListener(new OnClickExistingItem(programNo));
				} else {
					// 未登録の場合
					// 名前の設定
					name.setTextWithWrap(getString(R.string.txid_cmn_b_unregisted_program));

					// アイコンの設定
					icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
					// Empty slots stay enabled and lead straight to registration.
					base.setOnClickListener(new OnClickEmptyItem(programNo));
				}
			} catch (ProgramInfoException e) {
				// 名前の設定
				name.setTextWithWrap("");

				// アイコンの設定
				icon.setImageDrawable(null);
				// No listener is set on this path, so a recycled row keeps its old one; base is
				// disabled below, so that listener returns at its isEnabled check.
				isAvailable = false;
			}

			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);

			return convertView;

		}

		private class OnClickExistingItem implements View.OnClickListener {
			int programNo;

			public OnClickExistingItem(int programNo) {
				this.programNo = programNo;
			}

			@Override
			public void onClick(View v) {
				// Stops disabled rows, including recycled ones whose program info could not be
				// read.
				if (!v.isEnabled()) {
					return;
				}

				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click program");
					return;
				}

				// Cleared so later taps are ignored from here on.
				mScreenManager.setTouchable(false);
				Buzzer.play(0);

				// プログラムが登録済
				// 確認ダイアログ表示
				BlueDialog dialog = new ProgramBlueDialog(mParent.getContext(), mScreenManager);
				dialog.setMessage(getString(R.string.txid_cmn_d_overwrite_the_existing_program));
				dialog.setPositiveButton(getString(R.string.txid_cmn_b_015),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int paramInt) {
								Buzzer.play(0);

								// ProgramRegist is built from an Activity, so it starts only when
								// the screen manager is one.
								if (mScreenManager instanceof Activity) {
									// Built on mParent, the same container as this list, with the
									// slot to overwrite.
									ProgramRegist screen = new ProgramRegist((Activity) mScreenManager, mParent);
									screen.setProgram(programNo);
									mScreenManager.startScreen(screen);
								}
							}
						});
				dialog.setNegativeButton(getString(R.string.txid_cmn_b_016),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								Buzzer.play(0);
								// The negative button only closes the dialog and leaves the slot
								// unchanged.
								dialog.dismiss();
							}
						});
				// The screen manager shows the dialog under this screen's id; the dialog does not
				// show itself.
				mScreenManager.startDialog(getId(), dialog);
			}
		}

		private class OnClickEmptyItem implements View.OnClickListener {
			int programNo;

			public OnClickEmptyItem(int programNo) {
				this.programNo = programNo;
			}

			@Override
			public void onClick(View v) {

				if (!v.isEnabled()) {
					return;
				}

				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click program");
					return;
				}

				mScreenManager.setTouchable(false);
				Buzzer.play(0);

				// プログラムが未登録
				if (mScreenManager instanceof Activity) {
					// プログラム登録画面に遷移
					ProgramRegist screen = new ProgramRegist((Activity) mScreenManager, mParent);
					screen.setProgram(programNo);
					mScreenManager.startScreen(screen);
				}
			}
		}

	}

	/**
	 * リソースから文字列を取得する。
	 *
	 * @param id リソースID
	 * @return リソースから取得した文字列
	 */
	private String getString(int id) {
		Resources resources = mParent.getResources();
		// Returns null when the parent has no Resources, so callers such as the dialog setters may
		// receive null.
		return resources != null ? resources.getString(id) : null;
	}
}
