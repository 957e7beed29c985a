/*
 * Shows the scan color choices as a single-choice list and writes the chosen one back to the
 * shared settings holder. onAttach takes the operation manager from the host activity and the
 * settings holder and state machine from the application. onActivityCreated then loads the color
 * list, the current color, the file setting and the PDF setting from the holder and binds them to
 * the adapter. A row tap only updates mSelectData and notifies the manager; the holder changes
 * only when OK runs setColorValue. While the state machine is in JOB_STOPPED_COUNTDOWN, getView
 * disables colors that conflict with the chosen file format.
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
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;

public class ScanSetColorFragment extends ListFragment
{
	private final static String TAG = "KS:FG:SClr";

	private final static int TITLE_RES_ID = R.string.txid_scan_t_originalkind_title;

    private ScanApplication mScanApplication = null;

	private ScanSetOperationManagerInterface mOpeManager = null;

	private View mRoot = null;

	/**
	 * Color chosen on this screen, compared by reference with list items; it starts as the
	 * holder's selected color and reaches the holder only through setColorValue.
	 */
	private ScanSettingData mSelectData = null;
	/**
	 * These two are read once in onActivityCreated and used by getView to decide which colors to
	 * disable; later changes in the holder are not picked up.
	 */
	private FileSetting mSelectFileType = null;
	private PdfSetting mSelectPdfType = null;
	private List<ScanSettingData> mBindDataList = new ArrayList<ScanSettingData>();
	private ScanSetColorAdapter mAdapter = null;
	private ScanSettingDataHolder mScanSettingDataHolder = null;

    private ScanStateMachine mStateMachine = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// ScanSetOperationManagerInterface.
		mOpeManager = (ScanSetOperationManagerInterface)activity;
	    mScanApplication = (ScanApplication)activity.getApplication();
	    mScanSettingDataHolder = mScanApplication.getScanSettingDataHolder();

        mStateMachine = ((ScanApplication)activity.getApplication()).getStateMachine();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreateView");

		mRoot = inflater.inflate(R.layout.frg_scanset_color, container, false);

		//Back
		FrameLayout btnBack = (FrameLayout)mRoot.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.INVISIBLE);

		//OK
		Button btn_ok = (Button)mRoot.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The color is stored in the holder before the manager hears about the OK press,
				// so the manager already sees the new value.
				setColorValue();
				mOpeManager.notifyOkKeyPress();
			}
		});

		//Title
		TextView txtTitle = (TextView)mRoot.findViewById(R.id.txt_window_title);
		txtTitle.setText(TITLE_RES_ID);

		return mRoot;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle bundle)
	{
		Log.i(TAG, "onActivityCreated");
		super.onActivityCreated(bundle);
		//画面回転時にonDestroy()、onCreate()を呼ばず画面を再構成する設定にする
		//その時に再構成に必要なデータを保持する
		setRetainInstance(true);

		ListView list = this.getListView();
		// The header is added before list.setAdapter below, and passing false makes the header row
		// unselectable.
		setListAdapter(null);
		View Header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_header, null, false);
		list.addHeaderView(Header,null,false);
		list.setOnScrollListener(new ListOnScrollListener());

		mBindDataList = this.mScanSettingDataHolder.getColorLabelList();
		mSelectData = mScanSettingDataHolder.getSelectedColor();
		// The attribute is cast to FileSetting; any other type here throws ClassCastException.
		FileSetting tempFileSetting = (FileSetting)mScanSettingDataHolder.getSelectedFileSetting().getScanRequestAttribute();
		mSelectFileType = tempFileSetting;
		mSelectPdfType = mScanSettingDataHolder.getPdfSetting();

		mAdapter = new ScanSetColorAdapter(getActivity().getApplicationContext(), mBindDataList);
		// Single choice mode lets setItemChecked in the touch handler record one checked position,
		// which setColorValue later reads.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(mAdapter);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	public class ScanSetColorAdapter extends ArrayAdapter<ScanSettingData>
	{
		private LayoutInflater inflater = null;

		public ScanSetColorAdapter(Context context, List<ScanSettingData> objects)
		{
			// Resource id 0 is passed because getView inflates its own row layout and never falls
			// back to ArrayAdapter's default view.
			super(context, 0, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
        @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			Log.i(TAG, "getView");

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listview_row_scanset_color, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.img_back = (ImageView)convertView.findViewById(R.id.img_back);

				//listクリック
				holder.img_back.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
						int action = ev.getAction() & MotionEvent.ACTION_MASK;
						// Read from the tag that every getView call refreshes, because a recycled
						// row shows different items over time.
						int position = (Integer)v.getTag();

						// Touches count only while img_back's parent view is enabled.
						if (v.getParent() != null && ((ViewGroup)(v.getParent())).isEnabled())
						{
							// Tapping the already chosen row does nothing: no buzzer and no
							// setting change notice.
							if (mSelectData == mAdapter.getItem(position))
							{
								Log.i(TAG, "listClick pos:" + position + " ListItem was selected ");
							}
							else
							{
								if (action == MotionEvent.ACTION_DOWN)
								{
									// Highlights the row while the finger is down; the next
									// getView resets it from mSelectData.
									v.setSelected(true);
								}
								else if (action == MotionEvent.ACTION_UP)
								{
									// Releases with several fingers are ignored; for example, a
									// pointer count of 2 selects nothing.
									if (ev.getPointerCount() == 1)
									{
										ScanBuzzer.play();
										// setColorValue passes this checked index back into
										// mAdapter.getItem, so both places must use the same
										// index.
										getListView().setItemChecked(position, true);
										mSelectData = mAdapter.getItem(position);

										mOpeManager.notifySettingChange();
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						}

						// Returning true keeps img_back receiving the rest of the gesture, so
						// ACTION_UP arrives after ACTION_DOWN.
						return true;
					}
				});

				holder.img_radio = (ImageView)convertView.findViewById(R.id.img_radio);
				holder.text_color = (TextView)convertView.findViewById(R.id.text_color);
				holder.img_color = (ImageView)convertView.findViewById(R.id.img_color);

			    convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.img_back.setTag(position);
			ScanSettingData data = mAdapter.getItem(position);

			holder.text_color.setText(data.getFeedbackTextResId());
			holder.img_color.setImageDrawable(ImageResource.getImageDrawable(getResources(), data.getFeedbackIconResId()));

            // Identity comparison, so the radio shows as checked only if the holder's selected
            // color is the same object as a list item.
            if (data == mSelectData)
			{
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
				holder.img_back.setSelected(true);
			}
			else
			{
				holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
				holder.img_back.setSelected(false);
			}

            // Set enable/disable item
            if (mStateMachine != null && mStateMachine.getAplState() == ScanStateMachine.State.JOB_STOPPED_COUNTDOWN)
            {
                // Multi-page TIFF/JPEG disables AUTO_COLOR, COLOR_TEXT_PHOTO and
                // COLOR_GLOSSY_PHOTO, and high-compression PDF disables every monochrome mode
                // listed.
                if (mSelectFileType.getFileFormat() == FileSetting.FileFormat.TIFF_JPEG)
                {
                    if (mScanSettingDataHolder.getSelectedMultiPageFormat() == true)
                    {
                        if (data.getScanRequestAttribute() == ScanColor.AUTO_COLOR
                            || data.getScanRequestAttribute() == ScanColor.COLOR_TEXT_PHOTO
                            || data.getScanRequestAttribute() == ScanColor.COLOR_GLOSSY_PHOTO)
                        {
                            // This changes the ScanSettingData object shared through the holder's
                            // list; this method only ever writes false.
                            data.setIsEnable(false);
                        }
                    }
                }
                else if (mSelectFileType.getFileFormat() == FileSetting.FileFormat.PDF)
                {
                    if (mSelectPdfType.isHighCompressionPdf())
                    {
                        if (data.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT
                            || data.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_PHOTO
                            || data.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_LINEART
                            || data.getScanRequestAttribute() == ScanColor.MONOCHROME_PHOTO
                            || data.getScanRequestAttribute() == ScanColor.MONOCHROME_DRAWING)
                        {
                            data.setIsEnable(false);
                        }
                    }
                }
            }
			// Applies the item's flag to the whole row, whether or not it changed above.
			KeyAvailability.setKeyAvailability(convertView, data.getIsEnable());
			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Returning false makes the ListView ask isEnabled for each position instead of
			// treating every row as enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return this.getItem(position).getIsEnable();
		}
	}

	/**
	 * Row child views are cached as the row's tag, so getView looks them up only when a row is
	 * first inflated.
	 */
	private class ViewHolder
	{
		ImageView img_back;
		ImageView img_radio;
		TextView text_color;
		ImageView img_color;
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Redrawing rows resets each img_back's selected state from mSelectData, which
					// clears a highlight set on ACTION_DOWN when the gesture turned into a scroll.
					mAdapter.notifyDataSetChanged();
	                break;
	        }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	public void setColorValue()
	{
		// Gives ListView.INVALID_POSITION (-1) if no row was tapped, for example when OK is
		// pressed at once; the range check then leaves the holder's color unchanged.
		int checked_index = this.getListView().getCheckedItemPosition();

		if (checked_index >= 0 && checked_index < mAdapter.getCount())
		{
			ScanSettingData data = mAdapter.getItem(checked_index);

			// A null item is skipped, so the holder never receives a null color.
			if (data != null)
			{
				this.mScanSettingDataHolder.setSelectedColor(data);
			}
		}
	}

}
