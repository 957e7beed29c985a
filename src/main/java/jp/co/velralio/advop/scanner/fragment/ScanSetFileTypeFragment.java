/*
 * Shows the scan file-format choices held by the application's ScanSettingDataHolder as a
 * single-choice list and records the user's pick back into that holder. A tap on a row's
 * background image checks the row, redraws the list and hands the row index to changeListItem. For
 * TIFF/JPEG rows, only the multi-page flag is stored. PDF rows also store the file setting at
 * once, block further taps and ask the hosting activity to open a PDF sub-setting screen. The back
 * button stores the checked row as the selected file setting, if the fragment is resumed, and then
 * notifies the activity.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting.FileFormat;

/**
 * ファイル形式選択画面
 *
 */
public class ScanSetFileTypeFragment extends ListFragment {

    private static final String TAG = "KS:FG:SFTy";

    /**
     * Row drawn as selected. getView compares it by reference, so it must be one of the objects in
     * mBindDataList. A tap changes it here, but it reaches the holder only in changeListItem for
     * PDF rows or in backKeyAction.
     */
    private ScanSettingData mSelectData;
    private List<ScanSettingData> mBindDataList;
    private View mRoot;
    private ScanSetFileTypeAdapter mAdapter;
    private ScanSetOperationManagerInterface mOpeManager;
    /**
     * Gates row taps. changeListItem clears it before asking the activity to open a PDF setting
     * screen, and onResume sets it again, so a second tap cannot start a second screen meanwhile.
     */
    private boolean mIsButtonClick = true;
    private ScanSettingDataHolder mScanSettingDataHolder;

    private static final int TITLE_RES_ID = R.string.txid_scan_t_file_title;
    /**
     * These are adapter indices, not format codes, so changeListItem relies on
     * getFileSettingLabelList returning the rows in this order.
     */
    private static final int SETTING_SINGLE_TIFFJPG = 0;
    private static final int SETTING_MULTI_TIFFJPG = 1;
    private static final int SETTING_SINGLE_PDF = 2;
    private static final int SETTING_MULTI_PDF = 3;

    private class ListOnScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Rebinding every visible row as a touch scroll starts resets any pressed
                    // highlight left on a row by an unfinished tap.
                    mAdapter.notifyDataSetChanged();
                    break;

                case OnScrollListener.SCROLL_STATE_IDLE:
                    break;

                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    }
    /**
     * Caches one row's views, and the adapter position it is currently bound to, so the touch
     * listener created with the row can read that position after the row is recycled.
     */
    private class ViewHolder {
        ImageView img_back;
        ImageView img_radio;
        TextView text_keytop;
        TextView text_fb_line;
        ImageView img_section_line;
        ImageView img_slide;
        int position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The holder is fetched here, before any view exists, because onActivityCreated and every
        // getView call read from it.
        mScanSettingDataHolder = ((ScanApplication) activity.getApplication()).getScanSettingDataHolder();

        try {
            // The activity must implement the interface; otherwise attaching fails with an
            // exception whose message names the interface.
            mOpeManager = (ScanSetOperationManagerInterface) activity;
        } catch (ClassCastException e) {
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

        mRoot = inflater.inflate(R.layout.frg_scanset_filetype, container, false);
        FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backKeyAction();
            }
        });

        ((Button) mRoot.findViewById(R.id.btn_ok)).setVisibility(View.INVISIBLE);

        TextView view = (TextView) mRoot.findViewById(R.id.txt_window_title);
        view.setText(TITLE_RES_ID);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Keeps this instance, and so mSelectData and mIsButtonClick, across activity re-creation.
        setRetainInstance(true);

        ListView listView = getListView();
        // The header is added while no adapter is attached, and the adapter is set only at the
        // end. Passing false makes the header unselectable.
        setListAdapter(null);

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        View header = inflater.inflate(R.layout.listview_header, null, false);
        listView.addHeaderView(header, null, false);

        listView.setOnScrollListener(new ListOnScrollListener());

        mBindDataList = mScanSettingDataHolder.getFileSettingLabelList();
        mSelectData = mScanSettingDataHolder.getSelectedFileSetting();

        mAdapter = new ScanSetFileTypeAdapter(getActivity().getApplicationContext(),
                mBindDataList);

        // Single-choice mode lets getCheckedItemPosition return exactly one checked index, which
        // changeListItem and backKeyAction read.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks every PDF row so that getView shows its slide image. This changes the shared data
        // objects in the holder, not copies.
        for (ScanSettingData data : mBindDataList) {
            FileSetting fileSetting = (FileSetting) data.getScanRequestAttribute();
            FileFormat fileFormat = fileSetting.getFileFormat();
            if(fileFormat == FileFormat.PDF) {
                data.setIsSlide(true);
            }
        }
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
        // Re-enables row taps when the fragment comes back to the foreground, for example from a
        // PDF setting screen.
        mIsButtonClick = true;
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
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class ScanSetFileTypeAdapter extends ArrayAdapter<ScanSettingData> {

        private LayoutInflater inflater;

        public ScanSetFileTypeAdapter(Context context, List<ScanSettingData> objects) {
            // The layout resource is 0 because getView inflates its own row layout.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_scanset_filetype, parent,
                        false);
                holder = new ViewHolder();
                // Final alias for the anonymous listener. Because getView rewrites
                // rowHolder.position on every bind, the listener always acts on the row currently
                // shown.
                final ViewHolder rowHolder = holder;

                holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
                holder.img_back.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction() & MotionEvent.ACTION_MASK;

                        // Ignore touches unless the row is attached and enabled
                        if (v.getParent() == null || !((ViewGroup) (v.getParent())).isEnabled()) {
                            // Consumes the event without acting when the row is detached or
                            // disabled, so disabled formats never react.
                            return true;
                        }

                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setSelected(true);
                        } else if (action == MotionEvent.ACTION_UP) {
                            // Multi-touch releases are ignored, and only one tap at a time changes
                            // the selection.
                            if (event.getPointerCount() == 1) {
                                if(mIsButtonClick == true) {
                                    ScanBuzzer.play();
                                    // Order matters: the row is checked and mSelectData set before
                                    // the redraw, and changeListItem runs last because it reads
                                    // the checked position and may open another screen.
                                    int rowPosition = rowHolder.position;
                                    getListView().setItemChecked(rowPosition, true);
                                    mSelectData = mAdapter.getItem(rowPosition);

                                    mOpeManager.notifySettingChange();
                                    mAdapter.notifyDataSetChanged();
									changeListItem(rowPosition);
                                }
                            }
                        }
                        return true;
                    }
                });
                holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.text_keytop = (TextView) convertView.findViewById(R.id.text_keytop);
                holder.text_fb_line = (TextView) convertView.findViewById(R.id.text_fb_line);
                holder.img_section_line = (ImageView) convertView.findViewById(R.id.img_section_line);
                holder.img_slide = (ImageView) convertView.findViewById(R.id.img_slide);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Refreshed on every bind, including recycled rows, so the touch listener never uses a
            // stale index.
            holder.position = position;

            ScanSettingData data = mAdapter.getItem(position);

            int textResId = data.getFeedbackTextResId();
            holder.text_keytop.setText(textResId);

            String resource = data.getResource();

            if(data.getIsSlide() == true) {
                holder.img_slide.setVisibility(View.VISIBLE);
            } else {
                holder.img_slide.setVisibility(View.INVISIBLE);
            }

            // Reference comparison, which works because mSelectData comes from the same list the
            // adapter holds.
            if(data == mSelectData) {
                // Only a selected PDF row shows the section line, and the PDF type currently
                // stored in the holder as a second text line.
                if(resource.equals(FileFormat.PDF.toString())) {
                    holder.img_section_line.setVisibility(View.VISIBLE);
                    holder.text_fb_line.setVisibility(View.VISIBLE);

                    holder.text_fb_line.setText(mScanSettingDataHolder.getSelectedPdfType().getFeedbackTextResId());
                } else {
                    holder.img_section_line.setVisibility(View.INVISIBLE);
                    holder.text_fb_line.setVisibility(View.INVISIBLE);
                }
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
                holder.img_back.setSelected(true);
            } else {
                holder.img_section_line.setVisibility(View.INVISIBLE);
                holder.text_fb_line.setVisibility(View.INVISIBLE);
                holder.img_section_line.setVisibility(View.INVISIBLE);
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
                holder.img_back.setSelected(false);
            }
            // Greys out or enables the whole row according to the data's enable flag.
            KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());

            return convertView;
        }
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).getIsEnable();
        }
    }

    /**
     * Stores what the tapped row means. For example, tapping index 3 (multi-page PDF) with index 3
     * checked sets the multi-page flag to true, stores row 3 as the file setting, blocks taps and
     * asks the activity to open the multi-page PDF setting screen. Indices outside 0 to 3 change
     * nothing but the redraw.
     */
    public void changeListItem(int position){
		// For TIFF/JPEG, only the multi-page flag is written, and only if some row is checked. The
		// file setting itself is stored later by backKeyAction.
		if(position == SETTING_SINGLE_TIFFJPG){
			int checked_index = -1;
            checked_index = getListView().getCheckedItemPosition();
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				int cnt = mAdapter.getCount();
				for (int i = 0; i < cnt; i++) {
					mScanSettingDataHolder.setSelectedMultiPageFormat(false);
				}
			}
		}else if(position == SETTING_MULTI_TIFFJPG){
			int checked_index = -1;
            checked_index = getListView().getCheckedItemPosition();
			if (checked_index >= 0 && checked_index < mAdapter.getCount()) {
				int cnt = mAdapter.getCount();
				for (int i = 0; i < cnt; i++) {
					mScanSettingDataHolder.setSelectedMultiPageFormat(true);
				}
			}
        } else if(position == SETTING_SINGLE_PDF) {
            int checked_index = -1;
            checked_index = getListView().getCheckedItemPosition();
            if(checked_index >= 0 && checked_index < mAdapter.getCount()) {
                ScanSettingData data = mAdapter.getItem(checked_index);
                if(data != null) {
                    mScanSettingDataHolder.setSelectedMultiPageFormat(false);
                    mScanSettingDataHolder.setSelectedFileSetting(data);
                }
            }
            // Taps stay blocked until onResume runs again after the PDF setting screen closes.
            mIsButtonClick = false;
            mOpeManager.notifyAskOpenSinglePdfSetting();
        } else if(position == SETTING_MULTI_PDF) {
            int checked_index = -1;
            checked_index = getListView().getCheckedItemPosition();
            if(checked_index >= 0 && checked_index < mAdapter.getCount()) {
                ScanSettingData data = mAdapter.getItem(checked_index);
                if(data != null) {
                    mScanSettingDataHolder.setSelectedMultiPageFormat(true);
                    mScanSettingDataHolder.setSelectedFileSetting(data);
                }
            }
            mIsButtonClick = false;
            mOpeManager.notifyAskOpenMultiPdfSetting();
        }
		// Redraws so the selected row, its radio icon and the PDF type line reflect the stored
		// values.
		mAdapter.notifyDataSetChanged();
    }

    /**
     * The checked row is stored only while the fragment is resumed, but the activity is told about
     * the back press in every case.
     */
    public void backKeyAction() {
        if (isResumed() == true) {
            int checked_index = -1;
            checked_index = getListView().getCheckedItemPosition();
            if(checked_index >= 0 && checked_index < mAdapter.getCount()) {
                ScanSettingData data = mAdapter.getItem(checked_index);
                if(data != null) {
                    mScanSettingDataHolder.setSelectedFileSetting(data);
                }
            }
        }
        mOpeManager.notifyBackKeyPress();
    }
}
