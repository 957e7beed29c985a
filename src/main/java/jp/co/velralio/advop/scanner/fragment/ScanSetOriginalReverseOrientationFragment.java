/*
 * Presents original-orientation choices as a single-choice list and writes the chosen one back to
 * the shared scan settings. createUiData turns the rows of KEYS into UiData items. It hides the
 * reversed variants when the reverse option is not offered, disables every row but READABLE when
 * the original size is automatic, and marks the item that matches the stored orientation and
 * reverse flag. The adapter draws each row, and its touch listener moves the selection into
 * mSelectData, the list's checked position and the illustration, then notifies the operation
 * manager. backKeyAction later reads the checked position and turns its type into an orientation
 * label plus a reverse flag before reporting the back press.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.ScanSetOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;

public class ScanSetOriginalReverseOrientationFragment extends ListFragment {

	private static final String TAG = "KS:FG:OROF";
	private static final int TITLE_RES_ID = R.string.txid_scan_b_original_menu_direction;

	protected Handler handler = new Handler();

	/**
	 * Application-wide settings store, read when the list is built and written in backKeyAction.
	 */
	private ScanSettingDataHolder mScanSettingDataHolder;
	private ScanSetOperationManagerInterface mOpeManager;

	private View mRoot;
	private ImageView mSelectImage;

	private List<UiData> mBindDataList;
	private ScanSetOriginalReverseAdapter mAdapter;

	/**
	 * Currently highlighted item, compared by reference in getView and the touch listener. It
	 * stays null when the row for the stored choice was filtered out in createUiData.
	 */
	private UiData mSelectData;

	/**
	 * Type codes for the four items. They fill the first column of KEYS and UiData.type, and they
	 * are not list positions.
	 */
	private static final int READABLE = 1;
	private static final int UNREADABLE_REVERSE = 2;
	private static final int READABLE_REVERSE = 3;
	private static final int UNREADABLE = 4;

	/**
	 * One row per candidate item: type code, title string, small row icon and the large
	 * illustration shown in mSelectImage. The order of these rows is the display order.
	 */
	private static final int[][] KEYS = {
		{ READABLE, R.string.txid_cmn_b_orgdir_unreadable_0, R.drawable.sim_icon_readable02_01, R.drawable.icon_illust_readable03_01 },
		{ UNREADABLE_REVERSE, R.string.txid_cmn_b_orgdir_unreadable_90, R.drawable.sim_icon_readable02_02, R.drawable.icon_illust_readable03_02 },
		{ READABLE_REVERSE, R.string.txid_cmn_b_orgdir_unreadable_180, R.drawable.sim_icon_readable02_03, R.drawable.icon_illust_readable03_03 },
		{ UNREADABLE, R.string.txid_cmn_b_orgdir_unreadable_270, R.drawable.sim_icon_readable02_04, R.drawable.icon_illust_readable03_04 },
	};

	/**
	 * Fetches the settings holder and requires the host activity to implement
	 * ScanSetOperationManagerInterface. A failed cast is rethrown as a ClassCastException that
	 * names the activity.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication())
				.getScanSettingDataHolder();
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

		mRoot = inflater.inflate(R.layout.frg_scanset_reverse, container, false);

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

		// Large illustration of the current choice, updated by createUiData and by the touch
		// listener.
		mSelectImage = (ImageView) mRoot.findViewById(R.id.img_illust_readable);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// フラグメントが維持されるようにする.
		setRetainInstance(true);

		// Clears any adapter so the header can be added before an adapter is set, which is the
		// order older ListView versions require.
		setListAdapter(null);

		// リストビューヘッダ
		View Header = LayoutInflater.from(
				this.getActivity().getApplicationContext()).inflate(
				R.layout.listview_header, null, false);
		// The header is not selectable and sits ahead of the adapter's items in the list.
		this.getListView().addHeaderView(Header, null, false);

		// リストのスクロール状態を監視するリスナーを登録する
		this.getListView().setOnScrollListener(new ListOnScrollListener());

		// A fresh list is made on every call, because a retained instance runs this method again
		// when its activity is recreated.
		mBindDataList = new ArrayList<>();

		createUiData();

		mAdapter = new ScanSetOriginalReverseAdapter(this.getActivity()
				.getApplicationContext(), mBindDataList);

		// Single choice mode gives backKeyAction a checked position to read. Nothing checks a row
		// until one is touched, so going back without a touch leaves the stored settings
		// unchanged.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setAdapter(mAdapter);
	}

	/**
	 * Does nothing when the holder offers no orientation labels, which leaves the list empty.
	 * Otherwise it rebuilds the items and the initial selection from the stored orientation and
	 * reverse flag.
	 */
	private void createUiData() {
		List<ScanSettingData> originalOrientationList = mScanSettingDataHolder
				.getOriginalOrientationLabelList();

		if (originalOrientationList.size() != 0) {
			// Reversed items are offered only when the reverse-orientation label list contains ON.
			boolean isReverse = false;
			if (mScanSettingDataHolder.getOriginalReverseOrientationLabelList().contains(OriginalReverseOrientation.ON)) {
				isReverse = true;
			}

			ScanSettingData size = mScanSettingDataHolder.getSelectedOriginalSize();
			ScanSettingData orientation = mScanSettingDataHolder.getSelectedOriginalOrientation();
			OriginalReverseOrientation reverse = mScanSettingDataHolder.getSelectedOriginalReverseOrientation();

			// Holds a type code, not a list position.
			int selectIndex = 0;

			// Any orientation other than READABLE counts as unreadable. Example: READABLE with
			// reverse ON gives READABLE_REVERSE (3), and UNREADABLE with OFF gives UNREADABLE (4).
			if (OriginalOrientation.READABLE.toString().equals(orientation.getResource())) {
				if (OriginalReverseOrientation.OFF == reverse) {
					selectIndex = READABLE;
				} else {
					selectIndex = READABLE_REVERSE;
				}
			} else {
				if (OriginalReverseOrientation.OFF == reverse) {
					selectIndex = UNREADABLE;
				} else {
					selectIndex = UNREADABLE_REVERSE;
				}
			}

			for (int[] key : KEYS) {
				UiData data = new UiData(key[0], key[1], key[2], key[3]);

				// Reverse(ON)が選択肢にないときは反転の項目を表示しない
				if (!isReverse && (key[0] == READABLE_REVERSE || key[0] == UNREADABLE_REVERSE)) {
					continue;
				}
				// 用紙サイズが「自動検出」の場合、READABLE以外は無効
				if (MediaSizeName.AUTO.toString().equals(size.getResource())) {
					if (key[0] != READABLE) {
						// disable.
						data.isEnabled = false;
					}
				}
				// This check runs after the enable flag is set, so a disabled item can still be
				// the marked one.
				if (key[0] == selectIndex) {
					mSelectData = data;
					mSelectImage.setBackgroundResource(data.image_id);
				}

				mBindDataList.add(data);
			}
		}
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
	 * Acts only while resumed. The checked position comes from setItemChecked in the touch
	 * listener, which passes the adapter position, so it is used directly as an adapter index. An
	 * unset (-1) or out-of-range value skips the write, but the back press is still reported.
	 */
	public void backKeyAction() {
		if (isResumed()) {
			// 選択されているパターン
			int checked_index = getListView().getCheckedItemPosition();

			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				UiData data = mAdapter.getItem(checked_index);

				if (data != null) {
					// Each type maps to an orientation label, found by resource string in the
					// holder's list, plus a reverse flag. READABLE and READABLE_REVERSE pick the
					// READABLE label, the other two pick UNREADABLE, and only the two reverse
					// types set ON. If no label matches, the stored orientation is left as it was,
					// but the reverse flag is still written.
					switch(data.type) {
					case READABLE:
						for (ScanSettingData orgOri : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
							if (OriginalOrientation.READABLE.toString().equals(orgOri.getResource())) {
								mScanSettingDataHolder.setSelectedOriginalOrientation(orgOri);
								break;
							}
						}
						mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
						break;

					case UNREADABLE_REVERSE:
						for (ScanSettingData orgOri : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
							if (OriginalOrientation.UNREADABLE.toString().equals(orgOri.getResource())) {
								mScanSettingDataHolder.setSelectedOriginalOrientation(orgOri);
								break;
							}
						}
						mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.ON);
						break;
					case READABLE_REVERSE:
						for (ScanSettingData orgOri : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
							if (OriginalOrientation.READABLE.toString().equals(orgOri.getResource())) {
								mScanSettingDataHolder.setSelectedOriginalOrientation(orgOri);
								break;
							}
						}
						mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.ON);
						break;
					case UNREADABLE:
						for (ScanSettingData orgOri : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
							if (OriginalOrientation.UNREADABLE.toString().equals(orgOri.getResource())) {
								mScanSettingDataHolder.setSelectedOriginalOrientation(orgOri);
								break;
							}
						}
						mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
						break;
					}

				}
			}
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * List item holding a type code from KEYS, a title, a row icon, an illustration and whether
	 * the row may be tapped.
	 */
	private class UiData {

		boolean isEnabled = true;

		int type;
		int title_id;
		int icon_id;
		int image_id;

		public UiData(int type, int title_id, int icon_id, int image_id) {
			super();
			this.type = type;
			this.title_id = title_id;
			this.icon_id = icon_id;
			this.image_id = image_id;
		}

	}

	public class ScanSetOriginalReverseAdapter extends
			ArrayAdapter<UiData> {

		private LayoutInflater inflater;

		public ScanSetOriginalReverseAdapter(Context context,
				List<UiData> objects) {

			// オブジェクトを配列で渡さない
			super(context, 0, objects);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Returning false makes the ListView ask isEnabled for each position, so rows disabled in
		 * createUiData ignore list clicks.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			UiData item = getItem(position);

			return item.isEnabled;
		}

		/**
		 * Reuses the row view and its ViewHolder when one is passed in. The touch listener is
		 * attached once per inflated row and reads the row's position from the holder at event
		 * time, because recycled rows change position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_row_scanset_reverse, parent, false);

				holder = new ViewHolder();

				// 背景画像
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				final ViewHolder rowHolder = holder;
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						final int position = rowHolder.position;
						int action = ev.getAction() & MotionEvent.ACTION_MASK;

						// Touches act only when the row's parent is enabled. Touching the item
						// that is already selected only logs. Otherwise DOWN highlights the
						// background, and a single-pointer UP commits: it sounds the buzzer,
						// checks the list position, stores the item, shows its illustration, tells
						// the manager the setting changed and redraws so the radio icons move.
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
								mSelectImage.setImageResource(mSelectData.image_id);

								mOpeManager.notifySettingChange();
								mAdapter.notifyDataSetChanged();
							}
						}
						// Every event is consumed, including those on the selected row.
						return true;
					}
				});

				// チェック（ラジオ）ボタン
				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);

				// タイトル
				holder.text_readable = (TextView) convertView.findViewById(R.id.text_readable);

				// 画像
				holder.img_readable = (ImageView) convertView.findViewById(R.id.img_readable);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Refreshed on every bind so the listener above sees this row's current position.
			holder.position = position;

			UiData data = mAdapter.getItem(position);

			holder.text_readable.setText(data.title_id);
			holder.img_readable.setImageDrawable(ImageResource.getImageDrawable(getResources(), data.icon_id));

			// Selection is by reference, so only the object held in mSelectData gets the filled
			// radio icon and the selected background. Every other row is reset here, which also
			// clears a highlight left by a DOWN.
			if (data == mSelectData) {
				// 選択されている場合
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}

			// Applies the item's enable flag to the whole row view.
			KeyAvailability.setKeyAvailability(convertView, data.isEnabled);

			return convertView;
		}

	}

	// Viewの再利用のためのクラス
	private class ViewHolder {
		int position;
		ImageView img_back;
		ImageView img_radio;
		TextView text_readable;
		ImageView img_readable;
	}

	/*
	 * ListViewのスクロールリスナー
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView listView,
				int scrollState) {

			// A touch scroll rebinds the visible rows, which resets any background left
			// highlighted by a DOWN to the state derived from mSelectData.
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
