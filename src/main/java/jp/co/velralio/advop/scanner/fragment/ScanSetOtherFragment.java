/*
 * Shows a two-row On/Off choice list under a title taken from the arguments. When the back key is
 * pressed, it writes the choice to the app's ScanSettingDataHolder. A tap on a row's background
 * image checks that row in both its UiData and the ListView, writes its text id back into the
 * arguments, and tells the hosting activity that a setting changed. The back button reads the
 * ListView's checked position and converts that row's text id with getSelectSetting. It stores the
 * result only when the title is txid_cmn_b_previewsetting, then tells the activity to go back in
 * every case. The instance is retained, so the UiData rows and their checks outlive view rebuilds.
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
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;

public class ScanSetOtherFragment extends ListFragment {

	private static final String TAG = "KS:FG:SPrv";

	private View mRoot;

	/**
	 * The host activity, cast in onAttach; it receives the setting-change and back-key
	 * notifications.
	 */
	private ScanSetOperationManagerInterface mOpeManager;

	/**
	 * Taken from the application in onAttach; backKeyAction writes the preview choice into it.
	 */
	private ScanSettingDataHolder mScanSettingDataHolder;

	protected Handler handler = new Handler();

	// title
	private int mTitleResId;

	// selected
	private int mSelectResId;

	// list
	private ScanSetPreviewAdapter mAdapter;

	/**
	 * Filled from setting_candidates_table in onActivityCreated, so it holds the same UiData
	 * objects and shares their isChecked flags with the adapter.
	 */
	private List<UiData> mUiDataList;

	/**
	 * Array order is list order: position 0 is On and 1 is Off. As instance fields, these objects
	 * keep their checks across the retained instance's view rebuilds.
	 */
	final UiData[] setting_candidates_table = new UiData[] {
			new UiData(R.string.txid_cmn_f_on), new UiData(R.string.txid_cmn_f_off) };

	/**
	 * Caches a row's child views so getView can skip findViewById when a row view is recycled.
	 */
	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_preview;
	}

	/**
	 * One list row: its text id, whether it shows as checked, and whether it is enabled. isEnabled
	 * is only read here, so every row stays enabled.
	 */
	private class UiData {
		int feedback_text_resid;
		boolean isChecked = false;
		boolean isEnabled = true;

		public UiData(int feedback_text_resid) {
			this.feedback_text_resid = feedback_text_resid;
		}
	}

	/** Used when the system makes the fragment again; the ids come back from its arguments. */
	public ScanSetOtherFragment() {
	}

	/**
	 * Takes string resource ids: title becomes the window title, and setting is matched against
	 * each candidate's feedback_text_resid to pick the initial check. Both are kept in the
	 * arguments, which onCreate reads; a pick replaces the setting there, so a fragment made
	 * again from saved state marks the pick.
	 */
	public ScanSetOtherFragment(int title, int setting) {
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("setting", setting);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the application object to be a ScanApplication.
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication()).getScanSettingDataHolder();

		// Fails at attach time with a message naming the activity, instead of later at the first
		// notification.
		try {
			mOpeManager = (ScanSetOperationManagerInterface) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ScanSetOperationManagerInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// A missing key reads as 0.
		mTitleResId = getArguments().getInt("title");
		mSelectResId = getArguments().getInt("setting");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate to fragment
		mRoot = inflater.inflate(R.layout.frg_scanset_preview, container,
				false);

		// back key
		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});

		// ok key for preview setting
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		// The OK button is hidden; the choice is saved only through the back key.
		btn_ok.setVisibility(View.INVISIBLE);

		TextView txt_title = (TextView) mRoot.findViewById(R.id.txt_window_title);

		txt_title.setText(mTitleResId);

		return mRoot;
	}

	/**
	 * Maps a candidate's text id to a preview value: txid_cmn_f_off gives OriginalPreview.OFF, and
	 * any other id, such as txid_cmn_f_on, gives OriginalPreview.ON.
	 */
	private Object getSelectSetting(int id) {
		Object rtn;

		if (id == R.string.txid_cmn_f_off) {
			rtn = OriginalPreview.OFF;
		} else {
			rtn = OriginalPreview.ON;
		}

		return rtn;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this instance across activity recreation, which is why onActivityCreated can run
		// again with mAdapter already set.
		setRetainInstance(true);

		setListAdapter(null);

		// list header
		LayoutInflater mInflater = LayoutInflater.from(this.getActivity().getApplicationContext());
		View Header = mInflater.inflate(R.layout.listview_header, null, false);
		// The false flag makes the header row unselectable.
		getListView().addHeaderView(Header, null, false);

		// scrolling listener
		getListView().setOnScrollListener(new ListOnScrollListener());

		// create preview list
		mUiDataList = new ArrayList<UiData>();

		// If mSelectResId matches no candidate, nothing is checked and the back key leaves the
		// stored setting unchanged. Only the first run marks it: a retained fragment keeps the
		// user's choice.
		for (UiData uiData : setting_candidates_table) {
			if (uiData.feedback_text_resid == mSelectResId && mAdapter == null) {
				uiData.isChecked = true;
			}

			mUiDataList.add(uiData);
		}

		mAdapter = new ScanSetPreviewAdapter(getActivity().getApplicationContext(), mUiDataList);
		// Single-choice mode lets the ListView track one checked position, which backKeyAction
		// reads.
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
		// Passing null removes every pending callback and message on handler before the view is
		// torn down.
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

		// Does nothing unless resumed, so a press during a transition neither saves nor navigates.
		if (isResumed()) {
			int checked_index = getListView().getCheckedItemPosition();

			// getCheckedItemPosition is negative when nothing is checked, so if no row was tapped
			// nothing is saved.
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				UiData data = mAdapter.getItem(checked_index);

				if (data != null) {
					// Only the preview-setting title writes to the holder. For any other title the
					// pick stays in UiData and the arguments, and the back key just navigates.
					if (mTitleResId == R.string.txid_cmn_b_previewsetting) {
						mScanSettingDataHolder.setSelectedPreview(
								(OriginalPreview) getSelectSetting(data.feedback_text_resid));
					}
				}
			}

			// Runs whether or not a choice was saved.
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * Row views are built in getView, so the layout id passed to super is 0.
	 */
	public class ScanSetPreviewAdapter extends ArrayAdapter<UiData> {

		private LayoutInflater inflater;

		public ScanSetPreviewAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returning false makes the ListView call isEnabled for each position.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (null == convertView) {

				convertView = inflater.inflate(R.layout.listview_row_scanset_preview, parent,
						false);

				holder = new ViewHolder();
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				// Installed once per inflated row view. The position is read from the tag at touch
				// time because the row may since have been rebound to another position.
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent ev) {

						int action = ev.getAction() & MotionEvent.ACTION_MASK;
						int position = (Integer) v.getTag();

						// Touches count only while the view holding the background image is
						// enabled.
						if (v.getParent() != null && ((ViewGroup) v.getParent()).isEnabled()) {

							// A touch on the row that is already checked is consumed and only
							// logged, so picking the current value again neither buzzes nor
							// notifies.
							if (mAdapter.getItem(position).isChecked) {

								Log.i(TAG, "listClick pos:" + position + " No slide ListItem was selected ");
							}
							else if (MotionEvent.ACTION_DOWN == action) {
								// Shows the press highlight, which stays until the row is rebound.
								v.setSelected(true);
							}
							else if (MotionEvent.ACTION_UP == action &&
								ev.getPointerCount() == 1) {

								// sound
								ScanBuzzer.play();

								// Clears every other row's check so only the tapped one is set.
								// For example, tapping Off (position 1) leaves On false and Off
								// true.
								for (int i = 0; i < mAdapter.getCount(); i++) {
									mAdapter.getItem(i).isChecked = i == position ? true : false;
								}
								getArguments().putInt("setting", mAdapter.getItem(position).feedback_text_resid);

								// update list
								getListView().setItemChecked(position, true);

								// setting change notification
								mOpeManager.notifySettingChange();

								// update list freely
								mAdapter.notifyDataSetChanged();
							}
						}

						// Consuming every event keeps the whole gesture within this image.
						return true;
					}
				});

				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);

				holder.text_preview = (TextView) convertView.findViewById(R.id.text_keytop);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The touch listener reads the row's current position from this tag.
			holder.img_back.setTag(position);
			UiData data = mAdapter.getItem(position);

			holder.text_preview.setText(data.feedback_text_resid);

			if (data.isChecked) {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
			}

			// Ties the background's selected state to the data, which also clears a leftover
			// ACTION_DOWN highlight when the row is rebound.
			holder.img_back.setSelected(data.isChecked);

			KeyAvailability.setKeyAvailability(convertView, data.isEnabled);

			return convertView;
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;

				case SCROLL_STATE_IDLE:
					break;

				case SCROLL_STATE_TOUCH_SCROLL:
					// Rebinding resets each row's selected state from its data, so a press that
					// turned into a scroll loses its highlight.
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	}
}
