/*
 * Shows a list for choosing how the scan's original size is set (auto, a regular size or a custom
 * size) and writes the choice into the shared scan setting holder. When the list is built, the row
 * matching the currently selected size is marked checked, with its feedback text or custom
 * dimensions. Tapping auto binds it as soon as the finger lifts, while tapping regular or custom
 * asks the hosting activity to open a further screen. Leaving through the back button or
 * backKeyAction commits the checked row and then reports the back press to the activity.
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
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;

public class ScanSetMenuScanSizeFragment extends ListFragment {

	private static final String TAG = "KS:FG:SMSz";
	private static final int TITLE_RES_ID = R.string.txid_scan_b_original_menu_size;
	/**
	 * Sentinel for "no resource", matching the -1 defaults in UiData, so getView hides the view
	 * tied to any field still holding it.
	 */
	private static final int NO_RES_ID = -1;
	private static final int SETTING_AUTO = 0;
	private static final int SETTING_REGULAR_SIZE = 1;
	private static final int SETTING_CUSTOM_SIZE = 2;

	public static final String UNIT_MM = "mm";
	public static final String UNIT_INCH = "inch";
	
	/**
	 * Row index equals the setting code in column 0, and UiData relies on this when it looks up
	 * its title with KEYS[type][1].
	 */
	private static final int[][] KEYS = new int [][] {
		{SETTING_AUTO, R.string.txid_scan_b_originalsize_auto},
		{SETTING_REGULAR_SIZE, R.string.txid_scan_b_originalsize_regular},
		{SETTING_CUSTOM_SIZE, R.string.txid_scan_b_originalsize_custom}
	};

	private View mRoot;
	private ScanSetOperationManagerInterface mOpeManager;

	private List<UiData> mUiDataList;
	private ScanSetMenuScanSizeAdapter mAdapter;
	
	private ScanSettingDataHolder mScanSettingDataHolder;
	private SystemDataHolder mSystemDataHolder;
	
	protected Handler handler = new Handler();
	/**
	 * Gate against double taps: cleared when a regular or custom size screen is requested and set
	 * again in onResume, so taps are ignored until this fragment resumes.
	 */
	private boolean mIsButtonClick = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement ScanSetOperationManagerInterface, and a failed
			// cast is rethrown below with a message naming the activity.
			mOpeManager = (ScanSetOperationManagerInterface)activity;
			mScanSettingDataHolder = ((ScanApplication)activity.getApplication()).getScanSettingDataHolder();
			mSystemDataHolder = ((ScanApplication)activity.getApplication()).getSystemDataHolder();
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ScanSetOperationManagerInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot =  inflater.inflate(R.layout.frg_scanset_menu_scan_size, container, false);
		final FrameLayout btn_back = (FrameLayout)mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});
		
		final Button okButton = (Button)mRoot.findViewById(R.id.btn_ok);
		// This menu has no OK button, so it is hidden and the choice is committed through the back
		// action instead.
		okButton.setVisibility(View.INVISIBLE);
		//Set Header Title
		TextView textTitle = (TextView)mRoot.findViewById(R.id.txt_window_title);
		textTitle.setText(TITLE_RES_ID);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment instance is kept across configuration changes, so the holder references and
		// the list data survive.
		setRetainInstance(true);

		setListAdapter(null);

		//Add LIsView headerview
		View hView= LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_header, null, false);
		// The header is added before any adapter is set on the list, since older ListView releases
		// reject headers added after setAdapter, and it cannot be selected.
		getListView().addHeaderView(hView, null, false);
		getListView().setOnScrollListener(new ListOnScrollListener());

		// Adapt them to the ListView
		final ScanSettingData data = mScanSettingDataHolder.getSelectedOriginalSize();
		final String resource = data.getResource();
		final String custom_size_name = mScanSettingDataHolder.getCustomSizeName();
		final String custom_size_width = mScanSettingDataHolder.getCustomSizeXRange();  // unit is mm
		final String custom_size_height = mScanSettingDataHolder.getCustomSizeYRange();
		
		// Maps the stored media size name to a row code: "AUTO" gives 0, either custom name gives
		// 2, and any other name, such as a standard paper size, gives 1.
		int selCode = -1;
		if (resource.equals(MediaSizeName.AUTO.toString())) { //AUTO
			selCode = SETTING_AUTO;
		} else if (resource.equals(MediaSizeName.CUSTOM_LANDSCAPE.toString()) || resource.equals(MediaSizeName.CUSTOM_SIZE.toString())) { //CUSTOM SIZE
			selCode = SETTING_CUSTOM_SIZE;
		} else { //REGULAR SIZE
			selCode = SETTING_REGULAR_SIZE;
		}		
		
		//create List
		mUiDataList = new ArrayList<ScanSetMenuScanSizeFragment.UiData>();
		for (int[] keyData: KEYS) {
			UiData uiData  = new UiData(keyData[0]);
			if (keyData[0] == selCode) {
				if (selCode == SETTING_REGULAR_SIZE) {
					// The regular row shows the current size's icon and name as its feedback.
					uiData.original_orientation_id = data.getFeedbackIconResId();
					uiData.feedback_text_id2 = data.getFeedbackTextResId();
					uiData.isSlide = true;
				} else if (selCode == SETTING_CUSTOM_SIZE) {
					// The value 2 marks this row as custom, and getView checks for it to print the
					// name and dimensions instead of a resource text.
					uiData.feedback_text_id1 = SETTING_CUSTOM_SIZE;
					uiData.custom_size_name = custom_size_name;
					uiData.custom_size_width = custom_size_width;
					uiData.custom_size_height = custom_size_height;
					uiData.isSlide = true;
				}
				uiData.isChecked = true;
			} else if (keyData[0] != SETTING_AUTO) {
				uiData.isSlide = true;
			}
			// The auto row is left out when the holder reports that auto size is not supported, so
			// the remaining rows shift up by one position.
			if (keyData[0] != SETTING_AUTO || mScanSettingDataHolder.isSupportedAutoSize()) {
				mUiDataList.add(uiData);
			}
		}
		mAdapter = new ScanSetMenuScanSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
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
		mIsButtonClick = true;
		Log.i(TAG,"onResume");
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
		// Drops anything still queued on the handler so nothing runs against a destroyed view.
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
	 * Finds the label entry whose feedback text id equals the row's title id, makes it the
	 * selected size, clears the custom width, height and name, and notifies the manager. If no
	 * entry matches, nothing changes and no notification is sent.
	 */
	private void setBindData(UiData uiData) {

		List<ScanSettingData> originalSizeLabelList = mScanSettingDataHolder.getOriginalSizeLabelList();
		for (ScanSettingData data : originalSizeLabelList) {
			if (data.getFeedbackTextResId() == uiData.title_id) {
				mScanSettingDataHolder.setSelectedOriginalSize(data);
				mScanSettingDataHolder.setCustomSizeXRange(null);
				mScanSettingDataHolder.setCustomSizeYRange(null);
				mScanSettingDataHolder.setCustomSizeName(null);

				// operation manager, notify setting change
				mOpeManager.notifySettingChange();
				break;
			}
		}
	}

	public void backKeyAction() {
		// Only acts while resumed, so a back press arriving during a transition neither commits a
		// choice nor notifies twice.
		if (isResumed() == true) {
			int checked_index = getListView().getCheckedItemPosition();
			// Range check guards against no checked item (a negative position) and positions
			// beyond the adapter.
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				UiData data = mAdapter.getItem(checked_index);
				if (data != null) {
					setBindData(data);
				}

			}
			// operation manager, BackKeyPress
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * Binds UiData rows to recycled row views and installs the touch handler that performs
	 * selection.
	 */
	public class ScanSetMenuScanSizeAdapter extends ArrayAdapter<UiData> {

		private LayoutInflater inflater;

		public ScanSetMenuScanSizeAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_row_scanset_menu_scansize, parent, false);

				holder = new ViewHolder();
				
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				// The listener is created once per inflated row view, so it reads the row's
				// current position from the view tag set at the end of getView.
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						final int action = ev.getAction() & MotionEvent.ACTION_MASK;
						final int position = (Integer) v.getTag();
						if (v.getParent() != null && ((ViewGroup) (v.getParent())).isEnabled() == true) {
							// A checked row without a slide arrow, which is only the auto row once
							// selected, swallows the touch, so choosing auto again does nothing.
							if (mAdapter.getItem(position).isChecked && !mAdapter.getItem(position).isSlide) {	
								Log.i(TAG, "listClick pos:" + position + " No slide ListItem was selected "); 
								return true;
							} else if (action == MotionEvent.ACTION_DOWN) {
								v.setSelected(true);
							} else if (action == MotionEvent.ACTION_UP) {
								// Only a single-finger release counts as a tap, and multi-touch
								// releases are ignored.
								if (ev.getPointerCount() == 1) {
									if (mIsButtonClick) {
										//play sound
										ScanBuzzer.play();
										//setting checked flag
										for (int i = 0; i < mAdapter.getCount(); i++) {
											// Clears every other row's check so at most one row is
											// checked, then mirrors it in the list view.
											mAdapter.getItem(i).isChecked = i == position;
										}

										getListView().setItemChecked(position, true);
										UiData data = mAdapter.getItem(position);
										
										// Auto needs no further screen, so it is bound right away;
										// the regular and custom branches defer binding to the
										// screens they request.
										if (data.type == SETTING_AUTO) {
											int checked_index = getListView().getCheckedItemPosition();
											if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
												int cnt = mAdapter.getCount();
												for (int i = 0; i < cnt; i++) {
													setBindData(data);	
												}
											}
										} else if (data.type == SETTING_REGULAR_SIZE) {
											mIsButtonClick = false;
											mOpeManager.notifyAskOpenRegularSizeSetting();
										} else if (data.type == SETTING_CUSTOM_SIZE) {
											mIsButtonClick = false;
											mOpeManager.notifyAskOpenCustomSizeSetting();
										}
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						}
						return true;
					}
				});
				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
				holder.text_select_size = (TextView) convertView.findViewById(R.id.text_title);
				holder.img_section_line = (ImageView) convertView.findViewById(R.id.img_section_line);
				holder.text_fb_line1 = (TextView) convertView.findViewById(R.id.text_fb_line1);
				holder.text_fb_line2 = (TextView) convertView.findViewById(R.id.text_fb_line2);
				holder.img_original_orientation = (ImageView) convertView.findViewById(R.id.img_original_orientation);
				holder.img_slide = (ImageView) convertView.findViewById(R.id.img_slide);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UiData data = mAdapter.getItem(position);
			
			holder.text_select_size.setText(data.title_id);
			
			// Each visibility is set in both branches because row views are recycled and would
			// otherwise keep the previous row's state.
			if (data.feedback_text_id1 != NO_RES_ID) {
				holder.text_fb_line1.setVisibility(View.VISIBLE);
			} else {
				holder.text_fb_line1.setVisibility(View.GONE);
			}
			
			if (data.feedback_text_id2 != NO_RES_ID) {
				holder.text_fb_line2.setVisibility(View.VISIBLE);
				holder.img_section_line.setVisibility(View.VISIBLE);
				holder.text_fb_line2.setText(data.feedback_text_id2);
			} else {
				holder.text_fb_line2.setVisibility(View.GONE);
				holder.img_section_line.setVisibility(View.INVISIBLE);
			}
			
			if (data.original_orientation_id != NO_RES_ID) {
				holder.img_original_orientation.setVisibility(View.VISIBLE);
				holder.img_original_orientation.setImageDrawable(ImageResource.getImageDrawable(getResources(),data.original_orientation_id));
			} else {
				holder.img_original_orientation.setVisibility(View.GONE);
			}
			
			if (data.isSlide) {
				holder.img_slide.setVisibility(View.VISIBLE);
			} else {
				holder.img_slide.setVisibility(View.INVISIBLE);
			}
			
			if (data.isChecked) {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
			} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
			}

			if (data.feedback_text_id1 == 2) {
				holder.text_fb_line1.setText(data.custom_size_name);
				holder.text_fb_line2.setVisibility(View.VISIBLE);
				// The display unit setting decides between converting the stored millimetre values
				// with convertMM2INCH, passing 1, and rounding them to whole millimetres.
				if (mSystemDataHolder.getDisplayLengthUnit().equals(UNIT_INCH)) {
					String inch_size_width = ScanSettingDataHolder.convertMM2INCH(data.custom_size_width,1);
					String inch_size_height = ScanSettingDataHolder.convertMM2INCH(data.custom_size_height,1);
					String INCH = getContext().getResources().getText(R.string.txid_scan_f_originalsize_inch).toString();
					holder.text_fb_line2.setText(inch_size_width + "X" + inch_size_height + INCH);
				} else {
					String MM = getContext().getResources().getText(R.string.txid_scan_f_originalsize_mm).toString();
					holder.text_fb_line2.setText(((int)Math.round(Double.parseDouble(data.custom_size_width)))+"X"+((int)Math.round(Double.parseDouble(data.custom_size_height)))+ MM);
				}
				holder.img_section_line.setVisibility(View.VISIBLE);
			}
			// The row background's selected state follows the checked flag, undoing the highlight
			// that ACTION_DOWN set on rows that were not chosen.
			holder.img_back.setSelected(data.isChecked);
			holder.img_back.setTag(position);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_select_size;
		ImageView img_section_line;
		TextView text_fb_line1;
		TextView text_fb_line2;
		ImageView img_original_orientation;
		ImageView img_slide;
	}
	
	/**
	 * Per-row display state; every field left at -1 means that element is hidden by getView.
	 */
	private class UiData {
		int type;
		int title_id;
		/**
		 * Holds either a resource id or the custom marker 2, not always a resource.
		 */
		int feedback_text_id1 = -1;
		int feedback_text_id2 = -1;
		int original_orientation_id = -1;
		boolean isSlide = false;
		boolean isChecked = false;
		String custom_size_name;
		
		String custom_size_width;  // unit is mm
		String custom_size_height;

		public UiData (int type) {
			this.type = type;
			// The type must be 0, 1 or 2, otherwise the KEYS lookup throws
			// ArrayIndexOutOfBoundsException.
			title_id = KEYS[type][1];
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Redraws all rows when the user starts dragging, so each row view is bound
					// again from its UiData state.
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
	
}
