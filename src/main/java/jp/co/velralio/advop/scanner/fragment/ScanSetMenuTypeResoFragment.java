/*
 * Builds a two-row menu for the scan file settings: one row for file format and one for
 * resolution. Each row shows a title, guide text, an icon and up to two feedback lines describing
 * the current choice. onAttach takes the shared setting holder and state machine from the
 * application, and takes the host activity as the operation manager. onActivityCreated reads the
 * selected settings, turns KEYS into UiData rows and binds them through the inner adapter. Tapping
 * a row plays the buzzer and asks the host to open the matching detail screen, while the OK button
 * reports an OK press.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;

public class ScanSetMenuTypeResoFragment extends ListFragment {

	/**
	 * Host activity that receives OK presses and requests to open the detail screens; onAttach
	 * sets it and throws ClassCastException if the activity does not implement the interface.
	 */
	private ScanSetOperationManagerInterface mOpeManager;
	private ScanSettingDataHolder mScanSettingDataHolder;
	/**
	 * Row models in display order, rebuilt on every onActivityCreated so the feedback lines follow
	 * the holder's current selection.
	 */
	private List<UiData> mUiDataList = new ArrayList<UiData>();
	private ScanStateMachine mStateMachine;
	private ScanSetMenuTypeResoAdapter mAdapter;
	private View mRoot;

	private static final String TAG = "KS:FG:SMTy";
	private static final int TITLE_RES_ID = R.string.txid_scan_t_fileresomenu_title;
	private static final int NO_RES_ID = -1;

	/**
	 * Each row holds a menu index, a title string, a guide string and a guide icon raw resource.
	 * The index also equals the row's position below the header, and it must be SETTING_FILETYPE
	 * or SETTING_RESOLUTION for its feedback and click to be handled.
	 */
	private static final int[][] KEYS = {
		{0, R.string.txid_scan_b_fileresomenu_format, R.string.txid_scan_b_filetype_guide, R.raw.sim_icon_filemenu_filetype},
		{1, R.string.txid_scan_b_fileresomenu_resolution, R.string.txid_scan_b_resolution_guide, R.raw.sim_icon_filemenu_resolution}
	};
	private static final int SETTING_FILETYPE = 0;
	private static final int SETTING_RESOLUTION = 1;

	/**
	 * Each row maps a file-type feedback string (column 0) to the first and second feedback lines
	 * under the format row; NO_RES_ID in column 1 means the first line comes from the selected PDF
	 * type instead.
	 */
	private static final int[][] RESIDS = {
		{R.string.txid_scan_b_file_stiff_jpg, R.string.txid_scan_f_top_a_tiff_jpg, R.string.txid_scan_f_fileresomenu_singlepage},
		{R.string.txid_scan_b_file_mtiff, R.string.txid_scan_f_top_a_tiff, R.string.txid_scan_f_fileresomenu_multipage},
		{R.string.txid_scan_t_file_spdf, NO_RES_ID, R.string.txid_scan_f_fileresomenu_singlepage},
		{R.string.txid_scan_t_file_mpdf, NO_RES_ID, R.string.txid_scan_f_fileresomenu_multipage}
	};

	/**
	 * Gate for row taps: the first handled tap clears it so a quick second tap cannot open another
	 * screen, and onResume sets it again when the fragment returns.
	 */
	private boolean mIsButtonClick = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScanSettingDataHolder = ((ScanApplication) activity.getApplication()).getScanSettingDataHolder();
		mStateMachine = ((ScanApplication) activity.getApplication()).getStateMachine();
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
		mRoot = inflater.inflate(R.layout.frg_scanset_menu_typereso, container, false);

		// Backボタン無効化
		FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.INVISIBLE);

		// OKボタン
		Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOpeManager.notifyOkKeyPress();
			}
		});

		// タイトルコピー
		TextView text_title = (TextView) mRoot.findViewById(R.id.txt_window_title);
		text_title.setText(TITLE_RES_ID);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Keeps this fragment instance across activity recreation, so fields such as mUiDataList
		// and mAdapter survive a configuration change.
		setRetainInstance(true);
		Log.i(TAG, "onActivityCreated");

		// ListViewにアダプタを割り当て
		setListAdapter(null);
		View Header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_header, null, false);
		// The header is added before setAdapter, since ListView on older API levels rejects
		// headers added after an adapter. Passing false makes the header unselectable, which is
		// why clicked positions are shifted by one below.
		getListView().addHeaderView(Header, null, false);

		mUiDataList = new ArrayList<UiData>();
		ScanSettingData fileSettingData = mScanSettingDataHolder.getSelectedFileSetting();
		ScanSettingData resolutionData = mScanSettingDataHolder.getSelectedResolution();

		// Rows are built in KEYS order. For example, if the selected file setting's feedback
		// string equals RESIDS[1][0], line one becomes RESIDS[1][1] and line two RESIDS[1][2]; for
		// a row with NO_RES_ID, line one is taken from the selected PDF type. With no match, both
		// lines stay NO_RES_ID and getView hides them.
		for (int[] key : KEYS) {
			UiData uiData = new UiData(key[1], key[2], key[3]);
			if(key[0] == SETTING_FILETYPE) {
				for (int[] resId : RESIDS) {
					if(resId[0] == fileSettingData.getFeedbackTextResId()) {
						if(resId[1] == NO_RES_ID) {
							uiData.feedback_text_id1 = mScanSettingDataHolder.getSelectedPdfType().getFeedbackTextResId();
						} else {
							uiData.feedback_text_id1 = resId[1];
						}
						uiData.feedback_text_id2 = resId[2];
					}
				}

				// While the state machine reports the stopped-job countdown, the format row is
				// disabled; the resolution row stays enabled in every state.
				if(mStateMachine != null && mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN) {
					uiData.isEnabled = false;
				}
			} else if (key[0] == SETTING_RESOLUTION) {
				// Resolution has a single feedback line; feedback_text_id2 stays NO_RES_ID, so its
				// view is hidden.
				uiData.feedback_text_id1 = resolutionData.getFeedbackTextResId();
			}
			mUiDataList.add(uiData);
		}

		mAdapter = new ScanSetMenuTypeResoAdapter(getActivity().getApplicationContext(), mUiDataList);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    getListView().setAdapter(mAdapter);
	    getListView().setVerticalFadingEdgeEnabled(true);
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
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Drops taps until onResume re-arms the flag.
		if(mIsButtonClick == false) return;

		// ヘッダー分を除いた位置
		int pos = position -1;

		// List position 0 is the header, so position 1 becomes pos 0 (format) and position 2
		// becomes pos 1 (resolution), matching the KEYS order.
		Log.i(TAG, "listClick pos:" + pos + " id:" + id);

		if (mAdapter != null) {
			mIsButtonClick = false;

			// 選択音を鳴らす
			ScanBuzzer.play();

			if (pos == SETTING_FILETYPE) {
				mOpeManager.notifyAskOpenFileTypeSetting();
			} else if (pos == SETTING_RESOLUTION) {
				mOpeManager.notifyAskOpenResolutionSetting();
			}
		}
	}

	/**
	 * Display model for one menu row; NO_RES_ID in either feedback field hides that line, and
	 * isEnabled controls both the row's look and whether it can be clicked.
	 */
	private class UiData {
		int title_id;
		int guide_id;
		int guide_icon_id;
		boolean isEnabled = true;
		int feedback_text_id1 = NO_RES_ID;
		int feedback_text_id2 = NO_RES_ID;
		public UiData(int title_id, int guide_id, int guide_icon_id) {
			this.title_id = title_id;
			this.guide_id = guide_id;
			this.guide_icon_id = guide_icon_id;
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		TextView text_settingname;
		TextView text_guide;
		ImageView img_guide_icon;
		TextView text_fb_line1;
		TextView text_fb_line2;
	}

	/**
	 * ファイル形式メニューのAdapter
	 */
	public class ScanSetMenuTypeResoAdapter extends ArrayAdapter<UiData> {
	    private LayoutInflater inflater;

	    @SuppressWarnings("deprecation")
		public ScanSetMenuTypeResoAdapter(Context context, List<UiData> objects) {
	        // Resource id 0 is passed because getView is overridden and inflates its own row
	        // layout.
	        super(context, 0, objects);
	        // インフレータを取得
	        inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	ViewHolder holder;

	    	// New rows are inflated and their views are cached; recycled rows reuse the cached
	    	// holder.
	    	if (convertView == null) {
	    		// Row Layoutのインフレート
	    		convertView = inflater.inflate(R.layout.listview_row_scanset_menu_typereso, parent, false);
	    		holder = new ViewHolder();

	    		holder.text_settingname = (TextView)convertView.findViewById(R.id.text_title);
	    		holder.text_guide = (TextView)convertView.findViewById(R.id.text_guide);
	    		holder.img_guide_icon = (ImageView)convertView.findViewById(R.id.img_guide_icon);
	    		holder.text_fb_line1= (TextView)convertView.findViewById(R.id.text_fb_line1);
	    		holder.text_fb_line2= (TextView)convertView.findViewById(R.id.text_fb_line2);

	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}

	    	// 表示したい項目を取り出し
	    	UiData data = mAdapter.getItem(position);

	    	// 項目表示
	    	holder.text_settingname.setText(data.title_id);
	    	holder.text_guide.setText(data.guide_id);
	    	holder.img_guide_icon.setImageDrawable(ImageResource.getImageDrawable(
                    getResources(), data.guide_icon_id));

	    	// Visibility is set on both branches because a recycled row may still carry the
	    	// previous row's visibility.
	    	if(data.feedback_text_id1 != NO_RES_ID) {
		    	holder.text_fb_line1.setVisibility(View.VISIBLE);
		    	holder.text_fb_line1.setText(data.feedback_text_id1);
	    	} else {
	    		holder.text_fb_line1.setVisibility(View.GONE);
	    	}
	    	if(data.feedback_text_id2 != NO_RES_ID) {
		    	holder.text_fb_line2.setVisibility(View.VISIBLE);
		    	holder.text_fb_line2.setText(data.feedback_text_id2);
	    	} else {
	    		holder.text_fb_line2.setVisibility(View.GONE);
	    	}

			// The row's appearance follows isEnabled through KeyAvailability, in step with
			// isEnabled below, which decides clickability.
			KeyAvailability.setKeyAvailability(convertView, data.isEnabled);

	        return convertView;
	    }

	    @Override
	    public boolean areAllItemsEnabled() {
	        return false;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	    	UiData data = getItem(position);
	        return data.isEnabled;
	    }
	}
}
