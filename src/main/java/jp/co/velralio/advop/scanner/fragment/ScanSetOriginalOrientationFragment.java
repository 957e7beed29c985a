/*
 * Shows a single-choice list of original orientation options from the shared setting holder, with
 * a radio image on each row and a preview icon that follows the current choice. A touch listener
 * on each row's background image drives selection, not list item clicks. A single-finger release
 * on an enabled, unselected row checks it, stores it in mSelectData, tells the host a setting
 * changed and redraws the list. The Back button writes the checked row back to the holder and
 * reports the back press, while the OK button is hidden. Starting a touch scroll redraws the rows
 * so their highlights follow mSelectData again.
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;

public class ScanSetOriginalOrientationFragment extends ListFragment {
	private ScanSetOperationManagerInterface mOpeManager;
	/**
	 * Preview image that getView and the touch listener switch between the readable and unreadable
	 * icons, depending on whether the chosen item's resource equals OriginalOrientation.READABLE's
	 * string.
	 */
	private ImageView mOriginalOrientationIcon;
    private ScanSetDirectionAdapter mAdapter;
    private ScanSettingDataHolder mScanSettingDataHolder;
    /**
     * Currently chosen item. It starts as the holder's selected orientation, is compared by
     * reference against list items, and only backKeyAction writes the checked item back to the
     * holder.
     */
    private ScanSettingData mSelectData;
    private List<ScanSettingData> mBindDataList;
    private View mRoot;

    private static final String TAG = "KS:FG:SDir";
    private static final int TITLE_RES_ID = R.string.txid_scan_b_original_menu_direction;

    /**
     * onDestroyView drops its pending callbacks and messages.
     */
    protected Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication()).getScanSettingDataHolder();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ViewのInflate
		mRoot = inflater.inflate(R.layout.frg_scanset_direction, container, false);

		// Backボタン
		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyAction();
			}
		});

		// OKボタン無効化
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.INVISIBLE);

		// タイトルコピー
		TextView text_title = (TextView) mRoot.findViewById(R.id.txt_window_title);
		text_title.setText(TITLE_RES_ID);

		mOriginalOrientationIcon = (ImageView) mRoot.findViewById(R.id.img_original_orientation);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Keeps the fragment instance across activity recreation, so the adapter and selection
		// fields survive a configuration change.
		setRetainInstance(true);

		// ListViewにアダプタを割り当て
		setListAdapter(null);
		View Header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_header, null, false);
		// The header goes in before setAdapter because older ListView versions reject headers
		// added afterwards; false makes it unselectable.
		getListView().addHeaderView(Header, null, false);
		getListView().setOnScrollListener(new ListOnScrollListener());

		// The option list and current choice are reread from the holder each time the activity is
		// created.
		mBindDataList = mScanSettingDataHolder.getOriginalOrientationLabelList();
		mSelectData = mScanSettingDataHolder.getSelectedOriginalOrientation();

		mAdapter = new ScanSetDirectionAdapter(getActivity().getApplicationContext(), mBindDataList);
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
		// Clears everything queued on handler before the view is destroyed, so no queued work runs
		// against the destroyed view.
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
     * 原稿向きの選択状態を保存し、戻るキー押下を通知します。
     */
    public void backKeyAction() {

    	// Does nothing unless the fragment is resumed, so a Back tap during a transition is
    	// ignored.
    	if (isResumed() == false) {
			return;
		}

    	// A result of -1 or an out-of-range index leaves the holder's orientation unchanged, and
    	// only the back press is reported.
    	int checked_index = getListView().getCheckedItemPosition();
    	if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
			ScanSettingData data = mAdapter.getItem(checked_index);
			if (data != null) {
				mScanSettingDataHolder.setSelectedOriginalOrientation(data);
			}
		}

    	mOpeManager.notifyBackKeyPress();
    }

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Rebinding when a drag starts resets each row's highlight from mSelectData,
					// clearing a highlight left by an ACTION_DOWN whose ACTION_UP never arrived.
					mAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
			}
		}
	}

	/**
	 * Cached child views for one orientation row, stored in the row's tag.
	 */
	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView text_direction;
	}

    /**
     * 向きのAdapter
     */
	public class ScanSetDirectionAdapter extends ArrayAdapter<ScanSettingData> {
	    private LayoutInflater inflater;

	    @SuppressWarnings("deprecation")
		public ScanSetDirectionAdapter(Context context, List<ScanSettingData> objects) {
	        super(context, 0, objects);
	        // インフレータを取得
	        inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	ViewHolder holder;

	    	if (convertView == null) {
	    		// Row Layoutのインフレート
	    		convertView = inflater.inflate(R.layout.listview_row_scanset_direction, parent, false);
	    		holder = new ViewHolder();

	    		holder.img_back	= (ImageView)convertView.findViewById(R.id.img_back);
	    		// The listener is attached once per inflated row; because rows are recycled, it
	    		// reads the position from the tag that getView refreshes on every bind.
	    		holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						final int action = ev.getAction() & MotionEvent.ACTION_MASK;
						final int position = (Integer) v.getTag(R.id.img_back);

						// 無効な項目は処理しない
						if ((v.getParent() == null)
								|| (((ViewGroup) v.getParent()).isEnabled() == false)) {
							// Touches on disabled rows are consumed without any change.
							return true;
						}

						// Touching the row that is already chosen only logs: no buzzer, no change
						// notification.
						if (mSelectData == mAdapter.getItem(position)) {
							Log.i(TAG, "listClick pos:" + position + " ListItem was selected ");
						} else {
							// ACTION_DOWN only highlights the background. The choice is committed
							// on ACTION_UP, and only when one pointer is down, so multi-finger
							// touches never select.
							if (action == MotionEvent.ACTION_DOWN) {
								v.setSelected(true);
							} else if (action == MotionEvent.ACTION_UP ) {
								if(ev.getPointerCount() == 1) {
									// 選択音を鳴らす
									ScanBuzzer.play();

									// リストのチェックを入れる
									getListView().setItemChecked(position, true);

									mSelectData = mAdapter.getItem(position);

									mOpeManager.notifySettingChange();

									// The preview icon is updated here too, so it changes at once
									// rather than waiting for the selected row to be rebound.
									if (mSelectData.getResource().equals(OriginalOrientation.READABLE.toString()) ) {
								    	mOriginalOrientationIcon.setImageResource(R.drawable.sim_icon_originalset_readable);
									} else {
								    	mOriginalOrientationIcon.setImageResource(R.drawable.sim_icon_originalset_unreadable_scanner);
									}
									// Redraws the list so the previous row's radio image and
									// highlight are cleared.
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						// Returns true in every case, so the image consumes all of its touch
						// events.
						return true ;
					}
				});
	    		holder.img_radio = (ImageView)convertView.findViewById(R.id.img_radio);
	    		holder.text_direction = (TextView)convertView.findViewById(R.id.text_direction);

	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}

	    	// Refreshed on every bind, recycled rows included, so the touch listener sees this
	    	// row's current position.
	    	holder.img_back.setTag(R.id.img_back, position);

	    	// 表示したい項目を取り出し
	    	ScanSettingData data = mAdapter.getItem(position);

	    	// 項目表示
	    	holder.text_direction.setText(data.getFeedbackTextResId());

	    	// A row counts as selected only when it is the same object as mSelectData. Updating
	    	// the preview icon here also sets it correctly on first display.
	    	if (data == mSelectData) {
	    		holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
	    		holder.img_back.setSelected(true);
	    		if (data.getResource().equals(OriginalOrientation.READABLE.toString())) {
			    	mOriginalOrientationIcon.setImageResource(R.drawable.sim_icon_originalset_readable);
				} else {
			    	mOriginalOrientationIcon.setImageResource(R.drawable.sim_icon_originalset_unreadable_scanner);
				}
	    	} else {
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}

			// The row's appearance follows getIsEnable, the same flag that isEnabled below reports
			// to the ListView.
			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

	        return convertView;
	    }

	    @Override
	    public boolean areAllItemsEnabled() {
	        // Returning false makes ListView ask isEnabled for each row, so rows with getIsEnable
	        // false cannot be clicked.
	        return false;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	        return getItem(position).getIsEnable();
	    }
	}
}
