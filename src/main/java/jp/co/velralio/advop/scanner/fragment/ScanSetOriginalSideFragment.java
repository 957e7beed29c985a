/*
 * Presents the original-side options from the settings holder as a single-choice list and stores
 * the chosen one back in the holder when the back key is handled. The list items are the
 * ScanSettingData objects from getSideLabelList. The adapter's touch listener moves the selection
 * into mSelectData and the list's checked position, and backKeyAction passes the checked item to
 * setSelectedSide before reporting the back press. While the scan state machine reports a stopped
 * job, getView disables rows whose one-side status differs from the current selection.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.ScanSetOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;

public class ScanSetOriginalSideFragment extends ListFragment {

	private static final String TAG = "KS:FG:SDlx";
	private static final int TITLE_RES_ID = R.string.txid_scan_b_original_menu_paperside;

	protected Handler handler = new Handler();

	private ScanSettingDataHolder mScanSettingDataHolder;
	/**
	 * When null, getView enables every row.
	 */
	private ScanStateMachine mStateMachine;
	private ScanSetOperationManagerInterface mOpeManager;

	private View mRoot;

	/**
	 * The list returned by getSideLabelList, passed straight to the adapter.
	 */
	private List<ScanSettingData> mBindDataList;
	private ScanSetDuplexAdapter mAdapter;

	/**
	 * Selected item, compared by reference to the list items. It starts as the holder's selected
	 * side.
	 */
	private ScanSettingData mSelectData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication())
				.getScanSettingDataHolder();
		mStateMachine = ((ScanApplication) activity.getApplication())
				.getStateMachine();
		try {
			mOpeManager = (ScanSetOperationManagerInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ScanSetOperationManagerInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.frg_scanset_duplex, container, false);

		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});

		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		// The OK button is hidden, so the choice is committed only through backKeyAction.
		btn_ok.setVisibility(View.INVISIBLE);

		TextView textView = (TextView) mRoot.findViewById(R.id.txt_window_title);
		textView.setText(TITLE_RES_ID);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// フラグメントが維持されるようにする.
		setRetainInstance(true);

		// Clears any adapter so the header below can be added before an adapter is set.
		setListAdapter(null);

		// リストビューヘッダ
		View Header = LayoutInflater.from(
				this.getActivity().getApplicationContext()).inflate(
				R.layout.listview_header, null, false);
		this.getListView().addHeaderView(Header, null, false);

		// リストのスクロール状態を監視するリスナーを登録する
		this.getListView().setOnScrollListener(new ListOnScrollListener());

		// getView and the touch listener compare mSelectData to list items with ==. A row shows as
		// selected only if the stored side is one of the objects in this list.
		mBindDataList = mScanSettingDataHolder.getSideLabelList();
		mSelectData = mScanSettingDataHolder.getSelectedSide();

		mAdapter = new ScanSetDuplexAdapter(this.getActivity()
				.getApplicationContext(), mBindDataList);

		// Nothing checks a row until one is touched, so going back without a touch leaves the
		// stored side unchanged.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setAdapter(mAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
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
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		// Drops anything still queued on the handler before the view goes away.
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

	/**
	 * Acts only while resumed. The checked position, set by the touch listener with the adapter
	 * position, is used as an adapter index. When nothing is checked (-1), the stored side is kept
	 * and the back press is still reported.
	 */
	public void backKeyAction() {
		if (isResumed()) {
			// 選択されているパターン
			int checked_index = getListView().getCheckedItemPosition();

			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				ScanSettingData data = mAdapter.getItem(checked_index);

				if (data != null) {
					mScanSettingDataHolder.setSelectedSide(data);
				}
			}
			mOpeManager.notifyBackKeyPress();
		}
	}

	public class ScanSetDuplexAdapter extends
			ArrayAdapter<ScanSettingData> {

		private LayoutInflater inflater;

		public ScanSetDuplexAdapter(Context context,
				List<ScanSettingData> objects) {
			// オブジェクトを配列で渡さない
			super(context, 0, objects);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Reuses the row view and its ViewHolder when one is passed in. The touch listener is
		 * attached once per inflated row and reads the position from the holder, which is
		 * refreshed on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_row_scanset_side, parent, false);

				holder = new ViewHolder();
				final ViewHolder rowHolder = holder;
				// 背景画像
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						int action = ev.getAction() & MotionEvent.ACTION_MASK;
						int position = rowHolder.position;

						// Same gesture rules as the orientation list: the selected item only logs,
						// DOWN highlights the row, and a single-pointer UP sounds the buzzer,
						// checks the row, stores the item, notifies the manager and redraws.
						if ((v.getParent() != null)
							&& (((ViewGroup) v.getParent()).isEnabled())) {

							if (mSelectData == mAdapter.getItem(position)) {
								Log.i(TAG, "listClick pos:" + position + " ListItem was selected ");

							} else if (action == MotionEvent.ACTION_DOWN) {
								v.setSelected(true);

							} else if (action == MotionEvent.ACTION_UP && ev.getPointerCount() == 1) {
								ScanBuzzer.play();

								getListView().setItemChecked(position, true);

								mSelectData = mAdapter.getItem(position);

								mOpeManager.notifySettingChange();
								mAdapter.notifyDataSetChanged();
							}
						}
						return true;
					}
				});
				// チェック（ラジオ）ボタン
				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
				// タイトル
				holder.text_duplex = (TextView) convertView.findViewById(R.id.text_side);
				// 画像
				holder.img_duplex = (ImageView) convertView.findViewById(R.id.img_side);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;

			ScanSettingData data = mAdapter.getItem(position);

			holder.text_duplex.setText(data.getFeedbackTextResIdSelect());
			holder.img_duplex.setImageDrawable(ImageResource.getImageDrawable(getResources(), data.getFeedbackIconResId()));

			if (data == mSelectData) {
				// 選択されている場合
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}


			// Enable flags are written onto the item itself, and isEnabled reads them back.
			// isEnabled therefore reports whatever the last bind wrote, or the item's own flag
			// before its first bind.
			if (null != mStateMachine) {
				ScanStateMachine.State aplStatus = mStateMachine.getAplState();

				if (aplStatus == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN
						|| aplStatus == ScanStateMachine.State.JOB_STOPPED_WARNING) {
					// A row is disabled when exactly one of the row and the selection is ONE_SIDE.
					// Example: with ONE_SIDE selected, a row for another side gives isOneSideData
					// false and isOneSideSelect true, so it is disabled. Matching rows are not
					// changed here and keep their previous flag.
					boolean isOneSideSelect = OriginalSide.ONE_SIDE.toString().equals(mSelectData.getResource());
					boolean isOneSideData = OriginalSide.ONE_SIDE.toString().equals(data.getResource());
					if (isOneSideData && !isOneSideSelect || !isOneSideData && isOneSideSelect) {
						data.setIsEnable(false);
					}
				} else {
					data.setIsEnable(true);
				}
			} else {
				data.setIsEnable(true);
			}

			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

			return convertView;
		}

		/**
		 * Returning false makes the ListView ask isEnabled for each position, so the flags set in
		 * getView block list clicks.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			ScanSettingData item = getItem(position);

			return item.getIsEnable();
		}
	}

	// Viewの再利用のためのクラス
	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_duplex;
		ImageView img_duplex;
		int position;
	}

	/*
	 * ListViewのスクロールリスナー
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView listView,
				int scrollState) {

			// A touch scroll rebinds the visible rows, which resets any background left
			// highlighted by a DOWN and re-evaluates the enable flags.
			switch (scrollState) {
			// タッチでスクロールしている場合
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// リストアイテムを再描画
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// do nothing.
		}
	}
}
