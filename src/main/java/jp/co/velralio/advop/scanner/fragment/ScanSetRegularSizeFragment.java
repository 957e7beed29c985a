/*
 * Shows the scanner's regular original sizes in a grid, one radio mark per row, and lets the user
 * pick one. onActivityCreated copies the size list from ScanSettingDataHolder without the auto,
 * mixed and custom entries. If the stored choice is one of those entries, it picks a landscape A4
 * or Letter default instead. A touch on a row changes only the fragment's own selection and
 * notifies the host activity; backKeyAction later writes that selection to the holder, clears the
 * custom-size values and asks the host to go back. The adapter, touch listener and scroll listener
 * all read mAdapter and mSelectData, so onActivityCreated must run before any of them.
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
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;

/**
 * Needs a host activity that implements ScanSetOperationManagerInterface and an application object
 * that is a ScanApplication; onAttach fails with a ClassCastException otherwise.
 */
public class ScanSetRegularSizeFragment extends Fragment
{

	private GridView mGridView;


	static final private String TAG = "KS:FG:SRSz";
	static final private int	TITLE_RES_ID		= R.string.txid_scan_b_originalsize_regular;

	protected Handler handler = new Handler();
	private View mRoot;

	private ScanSetOperationManagerInterface mOpeManager;
	private ScanSettingDataHolder mScanSettingDataHolder;
	/**
	 * Rows shown by the grid, in the holder's order; rebuilt in onActivityCreated and handed to
	 * the adapter.
	 */
	private List<ScanSettingData> mBindDataList;
	private ScanSetRegularSizeAdapter mAdapter;
	/**
	 * The item drawn as chosen. It is matched against adapter items with ==, so it marks a row
	 * only when it is that row's very object; when null, no row is checked.
	 */
	private ScanSettingData mSelectData;

	private SystemDataHolder mSystemDataHolder;

	//////////////////////////////////////////////////////////////////
	// Fragment override method region
	//////////////////////////////////////////////////////////////////

	/**
	 * attach to activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	  	// アプリケーションオブジェクトからデータホルダを取得
		mScanSettingDataHolder = ((ScanApplication)activity.getApplication()).getScanSettingDataHolder();
		// Like the line above, this cast requires the application object to be a ScanApplication.
		mSystemDataHolder = ((ScanApplication)activity.getApplication()).getSystemDataHolder();

		// If the activity does not have the interface, ClassCastException occurs.
		try {
			mOpeManager = (ScanSetOperationManagerInterface) activity;

		} catch (ClassCastException e) {
			// Rethrown with the activity's description so the failure names the host that lacks
			// the interface.
			throw new ClassCastException(activity.toString() + " must implement ScanSetOperationManagerInterface");
		}
	}

	/**
	 * On create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
	}

	/**
	 * create view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.frg_scanset_scansize_regular, container, false);

		// 戻るボタンの表示
		FrameLayout btn_back = (FrameLayout)mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same path as the hardware back key: commit the chosen size, then ask the host to
				// go back.
				backKeyAction();
			}
		});
		// OKボタン非表示
		Button btn_ok = (Button)mRoot.findViewById(R.id.btn_ok);
		// Hidden because the choice is committed by backKeyAction, not by an OK press.
		btn_ok.setVisibility(View.INVISIBLE);
		// タイタルテキストの設定
		TextView txt_view_title = (TextView)mRoot.findViewById(R.id.txt_window_title);
		txt_view_title.setText(TITLE_RES_ID);
		// grie viewの取得
		mGridView = (GridView)mRoot.findViewById(R.id.grid_view);
		// スクロール時に上下がフェードされる設定
		mGridView.setVerticalFadingEdgeEnabled(true);

		return mRoot;
	}


	/**
	 * Called when the Fragment's activity has been created and this
	 * fragment's view hierarchy instantiated.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Keeps this instance when the activity is re-created; the list, adapter and listeners are
		// still rebuilt on every call here.
		setRetainInstance(true);
		// create information for list item draw
		mBindDataList = new ArrayList<ScanSettingData>();
		// get selected infomation
		mSelectData = mScanSettingDataHolder.getSelectedOriginalSize();
		// ISO_A4, NA_LETTER choice
		String selectResource = mSelectData.getResource();
		// Only the exact value "north_america" selects the Letter default; any other value, null
		// included, leads to A4.
		String dest = mSystemDataHolder.getPaperSizeType();
		// A stored choice that is auto, mixed or custom has no row in this grid, so the selection
		// is cleared and the loop below picks a default.
		if (selectResource.equals(MediaSizeName.AUTO.toString())
				|| selectResource.equals(MediaSizeName.MIXED.toString())
				|| selectResource.equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
				|| selectResource.equals(MediaSizeName.CUSTOM_SIZE.toString())) {
			mSelectData = null;
		}
		List<ScanSettingData> dataList = mScanSettingDataHolder.getOriginalSizeLabelList();
		// Keeps the holder's order and drops the same four entries. Example: stored choice AUTO
		// with dest "north_america" makes the first NA_LETTER_LANDSCAPE row mSelectData, writes it
		// to the holder and notifies the host; later rows skip this branch because mSelectData is
		// no longer null. If no such row exists, mSelectData stays null.
		for (ScanSettingData data : dataList) {
			String resource = data.getResource();
			if (!resource.equals(MediaSizeName.AUTO.toString())
				&& !resource.equals(MediaSizeName.MIXED.toString())
				&& !resource.equals(MediaSizeName.CUSTOM_LANDSCAPE.toString())
				&& !resource.equals(MediaSizeName.CUSTOM_SIZE.toString())) {
				mBindDataList.add(data);
				// 選択されていないときはA4を設定する
				if(mSelectData == null){
					if (!"north_america".equals(dest) && resource.equals(MediaSizeName.ISO_A4_LANDSCAPE.toString())) {
						mSelectData = data;
						mScanSettingDataHolder.setSelectedOriginalSize(data);
						// The holder's stored size was just replaced without a touch, so the host
						// is told here.
						mOpeManager.notifySettingChange();
					} else if ("north_america".equals(dest) && resource.equals(MediaSizeName.NA_LETTER_LANDSCAPE.toString())) {
						mSelectData = data;
						mScanSettingDataHolder.setSelectedOriginalSize(data);
						mOpeManager.notifySettingChange();
					}
				}
			}
		}
		// create adapter
		mAdapter = new ScanSetRegularSizeAdapter(getActivity().getApplicationContext(),mBindDataList);
		// Set scroll Listener
		mGridView.setOnScrollListener(new ListOnScrollListener());
		// Set Adapter
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * On start
	 */
	@Override
	public void onStart(){
		super.onStart();
		Log.i(TAG,"onStart");
	}

	/**
	 * On resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
	}

	/**
	 * On pause
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
	}

	/**
	 * On stop
	 */
	@Override
	public void onStop(){
		super.onStop();
		Log.i(TAG,"onStop");
	}


	/**
	 * destroy view
	 */
	@Override
	public void onDestroyView() {
		// Drops every callback and message still queued on this handler before the views are torn
		// down, so none of them runs against the old views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
	}

	/**
	 * Detach from activity
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}


	//////////////////////////////////////////////////////////////////
	// Module internal method region
	//////////////////////////////////////////////////////////////////
	/**
	 * This method is called when the back key is pressed.
	 */
	public void backKeyAction(){

		// Does nothing unless the fragment is resumed, so a late click neither writes the holder
		// nor navigates.
		if (isResumed()) {
			int checked_index = -1;
			// Finds mSelectData's row by reference. When mSelectData is null or not in the
			// adapter, checked_index stays -1 and the holder keeps its previous size.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i) == mSelectData) {
					checked_index = i;
					break;
				}
			}
			Log.i(TAG, "onClick btn_ok: checked_index="+checked_index);
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				ScanSettingData data = mAdapter.getItem(checked_index);
				if (data != null) {
					// A regular size replaces any custom size, so the custom X/Y ranges and name
					// are cleared with it.
					mScanSettingDataHolder.setSelectedOriginalSize(data);
					mScanSettingDataHolder.setCustomSizeXRange(null);
					mScanSettingDataHolder.setCustomSizeYRange(null);
					mScanSettingDataHolder.setCustomSizeName(null);
				}
			}
			// Sent even when nothing was committed, so back always leaves the screen.
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * GridView use to list, CustomAdapter
	 */
	public class ScanSetRegularSizeAdapter extends ArrayAdapter<ScanSettingData> {
		private LayoutInflater inflater;

		/**
		 * Resource id 0 is passed because getView inflates its own row layout and never uses
		 * ArrayAdapter's default view.
		 */
		public ScanSetRegularSizeAdapter(Context context, List<ScanSettingData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (convertView == null)
			{
				convertView = inflater.inflate(	R.layout.gridview_row_scanset_regular_size, parent, false);

				holder = new ViewHolder();
				holder.img_back = (ImageView)convertView.findViewById(R.id.img_back);
				holder.img_radio = (ImageView)convertView.findViewById(R.id.img_radio);
				holder.text_color = (TextView)convertView.findViewById(R.id.text_size);
				holder.img_color = (ImageView)convertView.findViewById(R.id.img_original_orientation);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			ScanSettingData data = getItem(position);

			// set label information
			holder.text_color.setText(data.getFeedbackTextResId());
			// set image information
			holder.img_color.setImageDrawable(ImageResource.getImageDrawable(getResources(),data.getFeedbackIconResId()));
			// set event information
			holder.img_back.setTag(position);
			// The background's tag holds the row position that mOnTouchListener uses to find the
			// item. It is set again on each bind because recycled rows change position.
			holder.img_back.setOnTouchListener(mOnTouchListener);
			// set status information
			if (data == mSelectData) {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}
			// disable
			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False makes the grid ask isEnabled for each row, and that follows each item's
			// getIsEnable flag.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).getIsEnable();
		}
	}

	/**
	 * List item
	 */
	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_color;
		ImageView img_color;
	}

	/**
	 * List item scroll listener
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the start of a finger-driven scroll redraws the rows, which rebuilds each row's
			// selected look from mSelectData. A row highlighted on ACTION_DOWN but never released
			// is reset this way.
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				// redraw the items when a touch scroll starts
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * List item onTouch listener
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Masking strips the pointer-index bits so only the action code is compared.
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;
			// Touches on a row whose parent is gone or disabled are consumed and ignored, so a
			// disabled size cannot be picked.
			if(v.getParent() == null || !((ViewGroup)v.getParent()).isEnabled()){
				return true;
			}

			int position = (Integer)v.getTag();
			// Every event on the already selected row is ignored, so tapping it again neither
			// beeps nor notifies.
			if (mAdapter.getItem(position) == mSelectData) {
				// 選択済みの横長矢印選択時は何もせずに返す
				Log.i(TAG, "listClick pos:" + position + " No slide ListItem was selected ");
			} else if (action == MotionEvent.ACTION_DOWN) {
				v.setSelected(true);
			} else if (action == MotionEvent.ACTION_UP && ev.getPointerCount() == 1) {
				Log.i(TAG, "ACTION_UP position:" + position);
				ScanBuzzer.play();
				// A single-finger release changes only mSelectData; the holder is written later by
				// backKeyAction. The host is notified now, and all rows redraw so the old radio
				// mark clears.
				mSelectData = mAdapter.getItem(position);
				mOpeManager.notifySettingChange();
				mAdapter.notifyDataSetChanged();
			}
			// Always consumed, so the grid's own item click handling never sees these touches.
			return true;
		}
	};

}
