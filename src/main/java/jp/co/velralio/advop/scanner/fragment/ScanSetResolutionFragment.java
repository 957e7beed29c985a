/*
 * Shows the scanner's resolution choices in a list with a header row, one radio mark per row, and
 * lets the user pick one. onActivityCreated binds the holder's resolution list and current
 * resolution to the adapter in single-choice mode. A touch on a row updates mSelectData, marks
 * that position checked in the ListView and notifies the host activity. backKeyAction then stores
 * the item at the ListView's checked position in ScanSettingDataHolder and asks the host to go
 * back. mAdapter and mSelectData are shared by the adapter and both listeners, so they must wait
 * for onActivityCreated.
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

/**
 * This Fragment is Show File Resolution List .
 */
public class ScanSetResolutionFragment extends ListFragment
{
	static final private String TAG = "KS:FG:SRes";
	static final private int	TITLE_RES_ID		= R.string.txid_scan_b_fileresomenu_resolution;

	protected Handler handler = new Handler();
	private View mRoot;

	private ScanSetOperationManagerInterface mOpeManager;
	private ScanSettingDataHolder mScanSettingDataHolder;
	private List<ScanSettingData> mBindDataList;
	private ScanSetResolutionAdapter mAdapter;
	/**
	 * The row drawn as chosen, compared with adapter items by reference. It drives the radio
	 * marks, while backKeyAction commits the ListView's checked position.
	 */
	private ScanSettingData mSelectData;

	//////////////////////////////////////////////////////////////////
	// Fragment override method region
	//////////////////////////////////////////////////////////////////

	/**
	 * Attach to activity
	 * This override to set a interface.
	 * because 発行される画面遷移や各種連携の指示を委譲する
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	  	// アプリケーションオブジェクトからデータホルダを取得
		mScanSettingDataHolder = ((ScanApplication)activity.getApplication()).getScanSettingDataHolder();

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
	 * Create view
	 * Textview or ImageView, Button set .
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.frg_scanset_resolution, container, false);

		// 戻るボタンの表示
		FrameLayout btn_back = (FrameLayout)mRoot.findViewById(R.id.btn_back);
		btn_back.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The back button and the hardware back key share this path: commit the checked
				// row, then navigate.
				backKeyAction();
			}
		});
		// OKボタン非表示
		Button btn_ok = (Button)mRoot.findViewById(R.id.btn_ok);
		// Hidden because the choice is committed on back, not by an OK press.
		btn_ok.setVisibility(View.INVISIBLE);
		// タイタルテキストの設定
		TextView txt_view_title = (TextView)mRoot.findViewById(R.id.txt_window_title);
		txt_view_title.setText(TITLE_RES_ID);

		return mRoot;
	}


	/**
	 * On activity created
	 * ListView creation.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Keeps this instance when the activity is re-created; the header, listeners and adapter
		// are still set up again on each call.
		setRetainInstance(true);

		// Empty the list adapter
		setListAdapter(null);

		// The header is added before setAdapter below, because older platform versions reject
		// addHeaderView once an adapter is set. setListAdapter(null) above clears any adapter
		// first.
		View Header = LayoutInflater.from(getActivity()
				.getApplicationContext()).inflate(
				R.layout.listview_header, null, false);
		// The null data and false flag make the header row unselectable.
		getListView().addHeaderView(Header, null, false);

		// Set scroll Listener
		getListView().setOnScrollListener(new ListOnScrollListener());

		// create information for list item draw
		mBindDataList = mScanSettingDataHolder.getResolutionLabelList();
		// The holder's list is bound without filtering, so every entry gets a row, and rows whose
		// getIsEnable is false are drawn disabled. Single-choice mode lets the touch listener
		// record a pick with setItemChecked for backKeyAction to read.
		mSelectData = mScanSettingDataHolder.getSelectedResolution();

		// create adapter
		mAdapter = new ScanSetResolutionAdapter(getActivity().getApplicationContext(),mBindDataList);
		// Set List Click Mode
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Set Adapter
		getListView().setAdapter(mAdapter);

	}

	/**
	 * on start
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");
	}

	/**
	 * on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
	}

	/**
	 * Called when the fragment's inactive
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
	}

	/**
	 * Called when the Fragment is no longer started.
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
		// down.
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
			// The checked position is -1 when nothing was checked in this view, so an untouched
			// list leaves the stored resolution as it was.
			int checked_index = getListView().getCheckedItemPosition();
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				ScanSettingData data = mAdapter.getItem(checked_index);
				if (data != null) {
					mScanSettingDataHolder.setSelectedResolution(data);
				}
			}
			// Sent whether or not a resolution was stored, so back always leaves the screen.
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * Resolution list adapter
	 */
	public class ScanSetResolutionAdapter extends ArrayAdapter<ScanSettingData> {
		private LayoutInflater inflater;

		public ScanSetResolutionAdapter(Context context, List<ScanSettingData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its ViewHolder in the tag, so lookups run only for newly
			// inflated rows.
			if (convertView == null)
			{
				convertView = inflater.inflate(	R.layout.listview_row_scanset_resolution, parent, false);

				holder = new ViewHolder();
				holder.img_back = (ImageView)convertView.findViewById(R.id.img_back);
				holder.img_radio = (ImageView)convertView.findViewById(R.id.img_radio);
				holder.text_keytop = (TextView)convertView.findViewById(R.id.text_keytop);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			ScanSettingData data = getItem(position);

			holder.text_keytop.setText(data.getFeedbackTextResId());
			// The background's tag holds the row position that mOnTouchListener reads, and it is
			// set again on each bind because recycled rows move.
			holder.img_back.setTag(position);
			holder.img_back.setOnTouchListener(mOnTouchListener);
			// Every row is set either way, since a recycled view may have been the selected row
			// before.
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

		@Override
		public boolean areAllItemsEnabled() {
			// False makes the list ask isEnabled for each row, and that follows each item's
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
		TextView text_keytop;
	}

	/**
	 * List item scroll listener
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the start of a finger-driven scroll redraws the rows, which resets a highlight
			// left by ACTION_DOWN that was never released.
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
	 * List item onTouchListener
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Masking strips the pointer-index bits so only the action code is compared.
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;

			// Touches on a row whose parent is gone or disabled are consumed and ignored.
			if(v.getParent() == null || !((ViewGroup)v.getParent()).isEnabled()){
				return true;
			}

			int position = (Integer)v.getTag();
			// Every event on the already selected row is ignored, so tapping it again neither
			// beeps nor notifies.
			if(mSelectData == mAdapter.getItem(position)) {
				// 選択済みなのでボタンイベントを取得しない
				Log.i(TAG, "listClick pos:" + position + " ListItem was selected ");

			} else if (action == MotionEvent.ACTION_DOWN) {
				v.setSelected(true);
			} else if (action == MotionEvent.ACTION_UP && ev.getPointerCount() == 1) {
				Log.i(TAG, "ACTION_UP position:" + position);
				ScanBuzzer.play();
				// The checked position is what backKeyAction commits; mSelectData only moves the
				// radio marks, and the holder is not written until back.
				getListView().setItemChecked(position, true);
				mSelectData = mAdapter.getItem(position);
				mOpeManager.notifySettingChange();
				mAdapter.notifyDataSetChanged();
			}
			// Always consumed, so the list's own item click handling never sees these touches.
			return true;
		}
	};

}
