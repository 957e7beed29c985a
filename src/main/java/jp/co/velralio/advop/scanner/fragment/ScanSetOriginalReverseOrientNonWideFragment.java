/*
 * Shows a grid of original-placement choices, each pairing a readable or unreadable orientation
 * with reverse placement on or off, and writes the chosen pair back to the shared
 * ScanSettingDataHolder when the screen is left. onAttach takes the holder from the application
 * and the host activity as ScanSetOperationManagerInterface. onCreateView builds the views, and
 * onActivityCreated fills mBindDataList from KEYS through createUiData and attaches the adapter.
 * Taps, through the grid item click or a row image's touch listener, change mSelectData, refresh
 * the rows and call notifySettingChange. The holder is written only in backKeyAction, which then
 * calls notifyBackKeyPress.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;

public class ScanSetOriginalReverseOrientNonWideFragment extends Fragment {
	private static final String TAG = "KS:FG:OROF";

	private View mRoot;
	/**
	 * Rows shown by the grid, built from KEYS in createUiData; the adapter is created over this
	 * list, so both see the same rows.
	 */
	private List<UiData> mBindDataList;
	/**
	 * The chosen row, matched by reference against adapter items to find its index; it stays null
	 * if createUiData finds no row for the current setting.
	 */
	private UiData mSelectData;
	/**
	 * Large illustration of the chosen placement, set from the chosen row's image_id.
	 */
	private ImageView mSelectImage;
	private ScanSetOperationManagerInterface mOpeManager;
	private ScanSetOriginalReverseAdapter mAdapter;
	private GridView mGridView;
	private static final int TITLE_RES_ID = R.string.txid_scan_b_original_menu_direction;
	private ScanSettingDataHolder mScanSettingDataHolder;

	protected Handler handler = new Handler();

	/**
	 * Row types held in column 0 of KEYS and in UiData.type; backKeyAction maps each to an
	 * orientation label and a reverse flag, e.g. READABLE_REVERSE (3) becomes READABLE with
	 * reverse ON.
	 */
	private static final int READABLE = 1;
	private static final int UNREADABLE_REVERSE = 2;
	private static final int READABLE_REVERSE = 3;
	private static final int UNREADABLE = 4;

	/**
	 * Each row is {type, title string, grid icon, illustration}, and row order is display order;
	 * rows of type UNREADABLE_REVERSE and READABLE_REVERSE are dropped when reverse placement is
	 * not offered.
	 */
	private static final int[][] KEYS = {
			{READABLE, R.string.txid_cmn_b_orgdir_unreadable_flr_0,
					R.drawable.sim_icon_readable02_05,
					R.drawable.icon_illust_readable_01},
			{UNREADABLE_REVERSE,
					R.string.txid_cmn_b_orgdir_unreadable_flr_90,
					R.drawable.sim_icon_readable02_08,
					R.drawable.icon_illust_readable_04},
			{READABLE_REVERSE,
					R.string.txid_cmn_b_orgdir_unreadable_flr_180,
					R.drawable.sim_icon_readable02_07,
					R.drawable.icon_illust_readable_02},
			{UNREADABLE, R.string.txid_cmn_b_orgdir_unreadable_flr_270,
					R.drawable.sim_icon_readable02_06,
					R.drawable.icon_illust_readable_03},

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Read in createUiData to preselect a row and written in backKeyAction; onAttach runs
		// before either, so the holder is set by then.
		mScanSettingDataHolder = (
				(ScanApplication)activity.getApplication()).getScanSettingDataHolder();

		// リスナー設定
		try {
			// The host activity must implement the interface; the cast failure is rethrown with a
			// message naming the activity.
			mOpeManager = (ScanSetOperationManagerInterface)activity;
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

		// Viewの定義、OKボタン非表示
		mRoot = inflater.inflate(
				R.layout.frg_scanset_reverse_non_wide, container, false);

		// Leaving through back is what saves the choice, since the OK button is hidden below.
		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.INVISIBLE);

		TextView title = (TextView) mRoot.findViewById(R.id.txt_window_title);
		title.setText(TITLE_RES_ID);

		mSelectImage = (ImageView) mRoot.findViewById(R.id.img_illust_readable);

		mGridView = (GridView) mRoot.findViewById(R.id.grid_view);
		mGridView.setVerticalFadingEdgeEnabled(true);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Log.i(TAG, "listClick pos:"+pos+" id:"+id);
				// If the tapped row is already selected, nothing changes; otherwise the buzzer
				// sounds. When mSelectData is null or not in the adapter, no index matches and the
				// selection changes without a buzzer.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (mAdapter.getItem(i) == mSelectData) {
						if (i == pos) {
							Log.i(TAG, "listClick pos:"+pos+" ListItem was selected ");
							return;
						} else {
							ScanBuzzer.play();
						}
					}
				}
				mSelectData = mAdapter.getItem(pos);
				mOpeManager.notifySettingChange();
				mAdapter.notifyDataSetChanged();
			}
		});

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The fragment instance survives activity recreation, but this method runs again and
		// rebuilds the rows and selection from the holder.
		setRetainInstance(true);

		// 表示データ作成
		mBindDataList = new ArrayList<UiData>();
		createUiData();

		mAdapter = new ScanSetOriginalReverseAdapter(
				getActivity().getApplicationContext(),
				mBindDataList);

		// Rebinds rows when a touch scroll starts; see ListOnScrollListener.
		mGridView.setOnScrollListener(new ListOnScrollListener());
		mGridView.setAdapter(mAdapter);

	}

	/**
	 * Fills mBindDataList from KEYS and selects the row matching the holder's current orientation
	 * and reverse setting, also showing its illustration.
	 */
	private void createUiData() {

		// Originalの向きの候補がない場合は何もしない
		if (mScanSettingDataHolder.getOriginalOrientationLabelList().size() == 0) {
			// mBindDataList stays empty and mSelectData unset, so the grid shows no rows.
			return;
		}

		// Reverse rows are offered only if the holder's reverse label list contains ON.
		boolean isSupportReversePlacementOfOriginal = false;
		for (OriginalReverseOrientation orientation : mScanSettingDataHolder
				.getOriginalReverseOrientationLabelList()) {
			if (OriginalReverseOrientation.ON.equals(orientation)) {
				isSupportReversePlacementOfOriginal = true;
				break;
			}
		}

		mScanSettingDataHolder.getSelectedOriginalSize();
		ScanSettingData selectedOriginalOrientation = mScanSettingDataHolder
				.getSelectedOriginalOrientation();
		OriginalReverseOrientation selectedOriginalReverseOrientation = mScanSettingDataHolder
				.getSelectedOriginalReverseOrientation();

		// Example: orientation resource equal to READABLE with reverse OFF gives READABLE (1); a
		// non-READABLE resource with reverse ON gives UNREADABLE_REVERSE (2).
		int nowKey = 1;
		if ( OriginalOrientation.READABLE.toString().equals(
				selectedOriginalOrientation.getResource()) ) {
			if(selectedOriginalReverseOrientation == 
					OriginalReverseOrientation.OFF) {
				nowKey = READABLE;
			} else {
				nowKey = READABLE_REVERSE;
			}
		} else {
			if(selectedOriginalReverseOrientation == 
					OriginalReverseOrientation.OFF) {
				nowKey = UNREADABLE;
			} else {
				nowKey = UNREADABLE_REVERSE;
			}
		}

		// 表示項目作成
		for( int keyInfo[]: KEYS ) {
			UiData item = new UiData(keyInfo[0], keyInfo[1], keyInfo[2], keyInfo[3]);
			// If nowKey is a reverse type but reverse rows are skipped here, no row matches and no
			// selection or illustration is set.
			if (isSupportReversePlacementOfOriginal == false) {
				if ( keyInfo[0] == READABLE_REVERSE ||
						keyInfo[0] == UNREADABLE_REVERSE) {
					continue;
				}
			}
			if (keyInfo[0] == nowKey) {
				mSelectData = item;
				mSelectImage.setImageResource(item.image_id);
			}
			mBindDataList.add(item);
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
		// Clears anything still queued on this handler before the view goes away.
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

	public void backKeyAction() {
		// Unless resumed, nothing is saved and notifyBackKeyPress is not called.
		if (isResumed() == false) {
			return;
		}
		// Index of the chosen row, or -1 when mSelectData is null or not in the adapter.
		int checked_index = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i) == mSelectData) {
				checked_index = i;
				break;
			}
		}
		Log.i(TAG, "onClick btn_ok: checked_index="+checked_index);

		// With -1 the holder is left unchanged, but notifyBackKeyPress still runs.
		if (0 <= checked_index && checked_index < mAdapter.getCount()) {
			UiData item = mAdapter.getItem(checked_index);
			if ( item != null ) {
				// Each case picks the first label whose resource equals the wanted orientation; if
				// none matches, orientation stays as it was while the reverse flag is still
				// written.
				switch (item.type) {
				case READABLE:
					for (ScanSettingData orientation : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
						if (OriginalOrientation.READABLE.toString().equals(
								orientation.getResource())) {
							mScanSettingDataHolder.setSelectedOriginalOrientation(orientation);
							break;
						}
					}
					mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
					break;

				case UNREADABLE_REVERSE:
					for (ScanSettingData orientation : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
						if (OriginalOrientation.UNREADABLE.toString().equals(
								orientation.getResource())) {
							mScanSettingDataHolder.setSelectedOriginalOrientation(orientation);
							break;
						}
					}
					mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.ON);
					break;
				case READABLE_REVERSE:
					for (ScanSettingData orientation : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
						if (OriginalOrientation.READABLE.toString().equals(
								orientation.getResource())) {
							mScanSettingDataHolder.setSelectedOriginalOrientation(orientation);
							break;
						}
					}
					mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.ON);
					break;
				case UNREADABLE:
					for (ScanSettingData orientation : mScanSettingDataHolder.getOriginalOrientationLabelList()) {
						if (OriginalOrientation.UNREADABLE.toString().equals(
								orientation.getResource())) {
							mScanSettingDataHolder.setSelectedOriginalOrientation(orientation);
							break;
						}
					}
					mScanSettingDataHolder.setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
					break;
				default:
					break;
				}
			}
		}
		mOpeManager.notifyBackKeyPress();
	}

	/**
	 * Binds each UiData to a grid cell showing title, icon, a radio mark and a selectable
	 * background.
	 */
	public class ScanSetOriginalReverseAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public ScanSetOriginalReverseAdapter(Context context,
				List<UiData> objects) {
			// Resource id 0 because getView inflates its own row layout.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a new cell and caches its views in a ViewHolder tag; recycled cells reuse
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_row_scanset_revers_orient, parent, false);

				final ViewHolder newHolder = new ViewHolder();
				holder = newHolder;
				holder.img_back = (ImageView)convertView.findViewById(R.id.img_back);
				// The touch listener is attached once, when the view is first inflated. It
				// reads the position stored in the holder, which getView updates on every bind,
				// so it follows the row the view is showing. Returning true consumes every event,
				// so the grid's item click may not fire for touches on this image.
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						final int position = newHolder.position;
						final int action = ev.getAction() & MotionEvent.ACTION_MASK;
						// Touches are ignored while the cell's parent is disabled.
						if ( v.getParent() != null && ((ViewGroup)v.getParent()).isEnabled() ) {
							// Touching the already chosen row only logs.
							if (mSelectData == mAdapter.getItem(position)) {
								Log.i(TAG, "listClick pos:"+position+" ListItem was selected ");
							} else if (action == MotionEvent.ACTION_DOWN) {
								v.setSelected(true);
							} else if (action == MotionEvent.ACTION_UP) {
								// Selection changes on lift only for single-finger touches.
								if((ev.getPointerCount() == 1)){
									ScanBuzzer.play();
									mSelectData = mAdapter.getItem(position);
									mSelectImage.setImageResource(mSelectData.image_id);
									mOpeManager.notifySettingChange();
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						return true;
					}
				});
				holder.img_radio = (ImageView)convertView.findViewById(R.id.img_radio);
				holder.text_readable = (TextView)convertView.findViewById(R.id.text_readable);
				holder.img_readable = (ImageView)convertView.findViewById(R.id.img_readable);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Updated on every bind so the touch listener, attached once, acts on the row now
			// shown.
			holder.position = position;
			final UiData item = mAdapter.getItem(position);

			holder.text_readable.setText(item.title_id);
			holder.img_readable.setImageDrawable(ImageResource.getImageDrawable(getResources(), item.icon_id));


			// Only the chosen row gets the filled radio mark and selected background.
			if (item == mSelectData) {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}

			KeyAvailability.setKeyAvailability(convertView, item.isEnabled);

			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// areAllItemsEnabled returns false so the grid asks here per position; every UiData
			// starts enabled.
			return getItem(position).isEnabled;
		}
	}

	/**
	 * Views of one cell plus the position it currently shows.
	 */
	private class ViewHolder {
		int position;
		ImageView img_back;
		ImageView img_radio;
		TextView text_readable;
		ImageView img_readable;
	}

	/**
	 * One grid row: its type constant, title string, grid icon and large illustration resource
	 * ids.
	 */
	private class UiData{
		int type;
		int title_id;
		int icon_id;
		int image_id;
		boolean isEnabled = true;

		public UiData(int type_val, int title_id_val, int icon_id_val, int image_id_val) {
			type = type_val;
			title_id = title_id_val;
			icon_id = icon_id_val;
			image_id = image_id_val;
		}
	}

	/**
	 * On the start of a touch scroll, rebinding clears any pressed highlight left on a cell that
	 * did not become the chosen row.
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}
}
