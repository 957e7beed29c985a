/*
 * Icon picker grid for one program. entry builds ids 0 to count: id 0 stands for the program's
 * default icon and ids 1 to count for ProgramManager's preset icons. It marks the cell whose
 * bitmap equals the one given by setSelectIcon, then slides the view in. Tapping a cell passes the
 * choice to the screen manager, as a resource id for the default icon or as a bitmap for a preset.
 * update appends ids when the preset count has grown. setProgram and setSelectIcon must both be
 * called before entry.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.program.ScreenManager.ScreenId;

public class ProgramIconSelect implements Screen, AnimationListener {
	private final static String TAG = "KA:PR:PrgIconSel";

	private final ScreenManager mScreenManager;
	private final Activity mActivity;
	private final ViewFlipper mParent;

	private View mView;

	private final Animation mInFromLeftAnimation;
	private final Animation mOutToRightAnimation;
	private final Animation mInFromRightAnimation;
	private final Animation mOutToLeftAnimation;

	// プログラム番号
	private int mProgNo;
	// 選択アイコンのビットマップ、IDはNG
	private Bitmap mSelectedBitmap;

	// 選択プログラムアイコン
	private Integer mSelectIcon;


	public void setProgram(int no) {
		mProgNo = no;
	}


	/**
	 * Must be set before entry, which compares every cell's bitmap with it through sameAs.
	 */
	public void setSelectIcon(Bitmap icon) {
		mSelectedBitmap = icon;
	}


	@Override
	public ScreenId getId() {
		return ScreenId.PROGRAM_ICONSELECT;
	}


	public ProgramIconSelect(Activity activity, ViewFlipper parent) {
		mScreenManager = (ScreenManager)activity;
		mActivity = activity;
		mParent = parent;

		mInFromLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_out_right);
		mInFromRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_out_left);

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

		return;
	}


	@Override
	public void entry() {
		Log.i(TAG, "entry()");

		mView = mActivity.getLayoutInflater().inflate(R.layout.program_icon_list, null);

		View backButton = mView.findViewById(R.id.program_icon_list_back_button_base);
		backButton.setOnClickListener(mOnClickBackButton);

		// プログラムアイコンの選択欄作成
		int count = mScreenManager.getProgramManager().getPresetIconCount();

		// 0 は無選択を示すIDなのでリサイズ
		List<Integer> id = new ArrayList<Integer>(count + 1);
		Bitmap b;

		for ( int i = 0; i < count + 1; i++ ) {
			id.add(i, i);

			// 選択アイコンのビットマップと一致したらアイコン表示
			if ( i == 0 ) {
				// 無選択を示すIDなんで直接描画
				b = BitmapFactory.decodeResource(mActivity.getResources(), mScreenManager.getDefaultIcon(mProgNo));
			} else {
				// Each preset is cast to BitmapDrawable; any other drawable type makes this cast
				// throw.
				b = ((BitmapDrawable) mScreenManager.getProgramManager().getPresetIcon(i)).getBitmap();
			}
			// If several cells match, the last one wins; if none does, mSelectIcon keeps its
			// earlier value.
			if ( mSelectedBitmap.sameAs(b) ) {
				mSelectIcon = i;
			}
		}

		GridView listView = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		ListAdapter adapter = new ListAdapter(mActivity, id);
		listView.setAdapter(adapter);
		listView.setVerticalFadingEdgeEnabled(true);
		listView.setOnItemClickListener(mOnClickListItem);

		mParent.addView(mView);
		mParent.setInAnimation(mInFromRightAnimation);
		mParent.setOutAnimation(mOutToRightAnimation);
		mParent.showNext();

		return;
	}


	@Override
	public void exit() {
		Log.i(TAG, "exit()");

		mParent.setInAnimation(mInFromLeftAnimation);
		mParent.setOutAnimation(mOutToLeftAnimation);
		mParent.showPrevious();

		mParent.removeView(mView);	// 矛盾するけど動く
		// Cleared so the back and item listeners ignore taps that arrive after exit.
		mView = null; 

		return;
	}


	@Override
	public void update(Bundle params) {
		// 別画面から戻ってきたタイミングだろうから画面更新
		GridView listView = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		int count = mScreenManager.getProgramManager().getPresetIconCount();
		
		// 自前でカウントして足りなければ追加
		for ( int i = adapter.getCount(); i < count + 1; i++ ) {
			adapter.add(i);
		}

	    // リストアイテムを再表示
	    adapter.notifyDataSetChanged();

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
        // Any of the four animations ending re-enables touch, which ends the guard on taps.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
		return;
	}


    /**
     *  Backボタンのイベント処理
     */
	private OnClickListener mOnClickBackButton = new OnClickListener() { 
		@Override
		public void onClick(View v) { 
			// After exit mView is null and the tap does nothing.
			if ( mView != null ) {
				if ( mScreenManager.isTouchable() == false ) {
			        Log.i(TAG, "Ignore click back");
				} else {
					Buzzer.play();
					mScreenManager.closeScreen(getId());
				}
			}

			return;
		}
	};


    /**
     *  リスト項目をクリックされた場合の処理
     */
	private OnItemClickListener mOnClickListItem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(TAG, "onItemClick: " + position);

			if ( mView != null ) {
				if ( mScreenManager.isTouchable() == false ) {
					Log.i(TAG, "Ignore click icon");
				} else {
					Buzzer.play();

					ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) parent.getAdapter();
					Integer resId = adapter.getItem(position);
					// Records the new choice, which getView uses to mark the selected cell.
					mSelectIcon = resId;

					// Id 0 reports the default icon's resource id; any other id reports the
					// preset's bitmap.
					if ( resId == 0 ) {
						// 無選択を示すIDなんで直接描画
						mScreenManager.setSelectedIconId(mScreenManager.getDefaultIcon(mProgNo));
					} else {
						BitmapDrawable drawble = (BitmapDrawable) mScreenManager.getProgramManager().getPresetIcon(resId);
						mScreenManager.setSelectedIcon(drawble.getBitmap());
					}
				}
			}

			return;
		}
	};


    /**
     * カスタムアダプタ作成
     */
	private class ListAdapter extends ArrayAdapter<Integer> {
		private final LayoutInflater inflater;

		public ListAdapter(Context context, List<Integer> id) {
			// The id list backs the adapter, so the adds in update extend the same grid.
			super(context, 0, id);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// アイテムの選択処理の追加
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if ( view == null ) {
				view = inflater.inflate(R.layout.program_icon_list_item_, null);
			}

			Integer resId = getItem(position);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			if ( resId == 0 ) {
				// 無選択
				icon.setImageResource(mScreenManager.getDefaultIcon(mProgNo));
			} else {
				icon.setImageDrawable(mScreenManager.getProgramManager().getPresetIcon(resId));
			}

			ImageView iconImage = (ImageView)view.findViewById(R.id.base);
			// Marks as selected only the cell whose id matches mSelectIcon.
			if ( resId == mSelectIcon ) {
				iconImage.setSelected(true);
			} else {
				iconImage.setSelected(false);
			}

			return view;
		}
	}

}
