/*
 * Shows the PDF type choices from ScanSettingDataHolder as a single-choice list and writes the
 * chosen one back to the holder on the back key. onActivityCreated loads the label list and
 * current selection from the holder. After that, mSelectData tracks the pending pick by object
 * identity, and getView marks the row whose object is mSelectData. A tap on a row's background
 * image sets mSelectData, checks the row in the ListView and tells the hosting activity that a
 * setting changed. backKeyAction stores the item at the ListView's checked position and tells the
 * activity to go back.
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
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;

public class ScanSetPdfTypeFragment extends ListFragment {

	private static final String TAG = "KS:FG:SPdf";

	private static final int TITLE_RES_ID = R.string.txid_scan_t_file_pdf_title;

	private View mRoot;

	private ScanSetOperationManagerInterface mOpeManager;

	private ScanSettingDataHolder mScanSettingDataHolder;

	protected Handler handler = new Handler();

	// selected PdfType setting
	private ScanSettingData mSelectData;

	// list
	private ScanSetPdfTypeAdapter mAdapter;
	private List<ScanSettingData> mBindDataList;

	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_keytop;
	}

	public ScanSetPdfTypeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication())
				.getScanSettingDataHolder();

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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate to fragment
		mRoot = inflater.inflate(R.layout.frg_scanset_pdftype, container, false);

		// back key
		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});

		// ok key
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.INVISIBLE);

		// app title
		TextView txt_title = (TextView) mRoot.findViewById(R.id.txt_window_title);
		txt_title.setText(TITLE_RES_ID);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Because onActivityCreated rereads mSelectData from the holder on every run, a pick not
		// yet saved by the back key is replaced by the stored value when the view is rebuilt.
		setRetainInstance(true);

		// ListView
		ListView listView = getListView();
		setListAdapter(null);

		// list header
		LayoutInflater mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		View Header = mInflater.inflate(R.layout.listview_header, null, false);
		// The false flag makes the header row unselectable.
		listView.addHeaderView(Header, null, false);

		// scrolling listener
		listView.setOnScrollListener(new ListOnScrollListener());

		// bind data
		mBindDataList = mScanSettingDataHolder.getPdyTypeLabelList();
		// A row is marked only if it holds this same object; if the holder returns an object that
		// is not in the list, no row shows as selected.
		mSelectData = mScanSettingDataHolder.getSelectedPdfType();

		mAdapter = new ScanSetPdfTypeAdapter(getActivity().getApplicationContext(), mBindDataList);

		// The ListView tracks the checked position that backKeyAction reads.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(mAdapter);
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
		// Passing null removes every pending callback and message on handler before the view goes.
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

			// A negative position means no row has been tapped since the list was built, so the
			// holder keeps its value.
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				ScanSettingData data = mAdapter.getItem(checked_index);
				mScanSettingDataHolder.setSelectedPdfType(data);
			}

			mOpeManager.notifyBackKeyPress();
		}
	}

	public class ScanSetPdfTypeAdapter extends ArrayAdapter<ScanSettingData> {

		private LayoutInflater inflater;

		public ScanSetPdfTypeAdapter(Context context, List<ScanSettingData> objects) {
			// Row views are built in getView, so the layout id passed to super is 0.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView call isEnabled for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			ScanSettingData item = getItem(position);
			// Each item's own enable flag decides whether its row takes clicks.
			return item.getIsEnable();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (null == convertView) {

				convertView = inflater.inflate(R.layout.listview_row_scanset_pdftype, parent,
						false);

				holder = new ViewHolder();
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				// Installed once per inflated row view. The position comes from the tag at touch
				// time because a recycled row may now show another item.
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent ev) {

						int action = ev.getAction() & MotionEvent.ACTION_MASK;
						int position = (Integer) v.getTag();

						// Touches count only while the view holding the background image is
						// enabled.
						if (v.getParent() != null && ((ViewGroup) v.getParent()).isEnabled()) {

							ScanSettingData item_data = mAdapter.getItem(position);

							// By reference: touching the current pick is only logged, with no buzz
							// and no notification.
							if (mSelectData == item_data) {

								Log.i(TAG, "listClick pos:" + position + " ListItem was selected ");
							}
							else if (MotionEvent.ACTION_DOWN == action) {
								// Press highlight, which remains until the row is rebound.
								v.setSelected(true);
							}
							else if (MotionEvent.ACTION_UP == action &&
								ev.getPointerCount() == 1) {

								// sound
								ScanBuzzer.play();

								// update list
								getListView().setItemChecked(position, true);

								// selected PdfType
								mSelectData = mAdapter.getItem(position);

								// setting change notification
								mOpeManager.notifySettingChange();

								// update list freely
								mAdapter.notifyDataSetChanged();
							}
						}

						// A series of events is not delivered to the button operation
						return true;
					}
				});

				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
				holder.text_keytop = (TextView) convertView.findViewById(R.id.text_keytop);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The touch handler reads the row's current position from this tag.
			holder.img_back.setTag(position);
			ScanSettingData data = mAdapter.getItem(position);

			holder.text_keytop.setText(data.getFeedbackTextResId());

			// Marks by identity with mSelectData, so after a tap, notifyDataSetChanged moves the
			// radio icon and selected state to the new row.
			if (data == mSelectData) {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}

			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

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
					// Rebinding resets each background's selected state from mSelectData, clearing
					// a press highlight left behind when a touch turned into a scroll.
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	}
}
