/*
 * Lists the five registered custom scan sizes from the scanner configuration as a single-choice
 * list and stores the chosen size in the shared ScanSettingDataHolder. onAttach gathers the
 * activity's operation manager and the application's data holders. onActivityCreated builds one
 * UiData per slot and marks the row that matches the stored custom size. The adapter draws each
 * row and takes taps through a touch listener on the row's background image; a tap only moves the
 * isChecked flags and the ListView check state. backKeyAction later writes the checked row into
 * the holder, checks the ADF range and passes control back to the operation manager.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import jp.co.velralio.advop.scanner.activity.DialogActivity;
import jp.co.velralio.advop.scanner.activity.ScanSetOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.scanner.application.SystemDataHolder;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

/**
 * Needs an activity that implements ScanSetOperationManagerInterface and whose application is a
 * ScanApplication; onAttach casts to both.
 */
public class ScanSetCustomSizeFragment extends ListFragment
{

    /**
     * Cleared in onDestroyView, so anything posted to it is dropped when the view is torn down.
     */
    protected Handler handler = new Handler();
    private static final String TAG = "KS:FG:SCSz";
    private static final int TITLE_RES_ID = R.string.txid_scan_t_originalsize_custom_title;
    /**
     * Compared with SystemDataHolder.getDisplayLengthUnit() in getView; any unit other than this
     * one takes the millimetre branch.
     */
    public static final String UNIT_INCH = "inch";
    public static final String UNIT_MM = "mm";

    private ScanApplication mScanAppliation;
    private ScanSetOperationManagerInterface mOpeManager;
    private View mRoot;
    private ScanSetCustomSizeAdapter mAdapter;
    /**
     * Holds one entry per configuration slot, 1 to 5, in slot order. The adapter wraps this same
     * list, so flags changed through adapter items are the flags stored here.
     */
    private List<UiData> mUiDataList;
    private SystemDataHolder mSystemDataHolder;
    private ScanSettingDataHolder mScanSettingDataHolder;

    final UiData[] SETTING_CANDIDATES_TABLE = {
        new UiData("user1"),
        new UiData("user2"),
        new UiData("user3"),
        new UiData("user4"),
        new UiData("user5") };


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // A ClassCastException from any cast in this block, including the application casts,
            // is rethrown with a message that names the interface.
            mOpeManager = (ScanSetOperationManagerInterface)activity;
            mScanSettingDataHolder = ((ScanApplication)activity.getApplication()).getScanSettingDataHolder();
            mScanAppliation = (ScanApplication)activity.getApplication();
            mSystemDataHolder = ((ScanApplication)activity.getApplication()).getSystemDataHolder();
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
        mRoot = inflater.inflate(R.layout.frg_scanset_scansize_custom, container, false);
        FrameLayout btn_back = (FrameLayout)mRoot.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                backKeyAction();
            }
        });

        Button btn_ok = (Button)mRoot.findViewById(R.id.btn_ok);
        // The OK button stays hidden, and the choice is committed only by the back button through
        // backKeyAction.
        btn_ok.setVisibility(Button.INVISIBLE);

        TextView txt_window_title = (TextView)mRoot.findViewById(R.id.txt_window_title);
        txt_window_title.setText(TITLE_RES_ID);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The instance is kept across configuration changes, but this method runs again for each
        // new view, so the list is rebuilt from the configuration every time.
        setRetainInstance(true);

        setListAdapter(null);

        View Header = LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.listview_header, null, false);
        // Adding the header before the adapter is set meets the ordering that older ListView
        // versions require. Passing false makes the header unselectable, but it still takes list
        // position 0.
        getListView().addHeaderView(Header, null, false);
        getListView().setOnScrollListener(new ListOnScrollListener());
        mUiDataList = new ArrayList<UiData>();

        // Build data list
        // カスタムサイズ１～５をRWSから取得し、設定済みリストとする

        Configuration config = mScanAppliation.getConfigurationDataHolder().getScanConfig();
        String customSizeName = mScanSettingDataHolder.getCustomSizeName();
        String customSizeWidth = mScanSettingDataHolder.getCustomSizeXRange();
        String customSizeHeight = mScanSettingDataHolder.getCustomSizeYRange();


        // Reads configuration slots 1 to 5. A slot with any of name, width or height null is kept
        // in the list but disabled.
        for (int i = 1; i < 6; i++) {
            UiData data = new UiData(config.getRegisterdScanSizeName(i));
            data.size_width = config.getRegisterdScanSizeX(i);
            data.size_height = config.getRegisterdScanSizeY(i);

            // 該当するカスタムサイズがなければ、このリストはマスクされ押下しても何も反応しない。
            if ((data.size_name == null) || (data.size_width == null) || (data.size_height == null)) {
                data.isEnabled = false;
            } else {
                // 設定画面から開く前に原稿設定サイズがカスタムサイズで、この原稿設定サイズリストになにか設定されていれば、
                // チェックをする。
                if ((data.size_name.equals(customSizeName))
                    && (data.size_width.equals(customSizeWidth))
                    && (data.size_height.equals(customSizeHeight))) {
                    // Matching uses plain string equality on all three values. For example, stored
                    // "210" matches a slot width of "210" but not "210.0".
                    data.isChecked = true;
                }
            }
            // Disabled slots are still added, so the list always has five rows in slot order.
            mUiDataList.add(data);
        }


        // 設定済みのカスタムサイズ名がなければ、名前のある最初の項目をカスタムサイズとして登録する。
        if (mUiDataList.size() > 0) {
            // The check uses only the name, so the first slot with a non-null name is chosen even
            // if its width or height is null.
            if (customSizeName == null) {
                for (UiData data:mUiDataList) {
                    if (data.size_name != null) {
                        data.isChecked = true;
                        // Switches the original size to the custom-size entry and stores the row's
                        // values. notifySettingChange then lets the operation manager react to the
                        // new values.
                        setMediaSizeName(MediaSizeName.CUSTOM_SIZE.toString());
                        mScanSettingDataHolder.setCustomSizeXRange(data.size_width);
                        mScanSettingDataHolder.setCustomSizeYRange(data.size_height);
                        mScanSettingDataHolder.setCustomSizeName(data.size_name);
                        mOpeManager.notifySettingChange();
                        break;
                    }
                }
            }
        }

        // The adapter is built only after the check flags are set, so the first draw already shows
        // the pre-selected row.
        mAdapter = new ScanSetCustomSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
        // Single-choice mode lets setItemChecked in the touch listener record one checked
        // position, which backKeyAction reads back.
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
        // Removes every pending callback and message on the handler before the view goes away.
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
     * Searches the holder's original-size labels for the first entry whose resource equals name
     * and selects it. If no entry matches, the current selection is left unchanged.
     */
    private void setMediaSizeName(String name) {
        List<ScanSettingData> list = mScanSettingDataHolder.getOriginalSizeLabelList();
        for (ScanSettingData setting_data : list) {
            if (setting_data.getResource().equals(name)) {
                mScanSettingDataHolder.setSelectedOriginalSize(setting_data);
                break;
            }
        }
    }

    // フラグメントの処理：戻るキーが押下された場合の処理
    public void backKeyAction()
    {
        // Presses that arrive while the fragment is not resumed are ignored, so no settings are
        // written and no navigation happens.
        if ( isResumed() )
        {
            // カスタムサイズの設定を行う
            int checked_index = getListView().getCheckedItemPosition();

            // チェックが入っているカスタムサイズを取得し、設定を行う
            if ((checked_index >= 0) && (checked_index < mAdapter.getCount())) {
                // getCheckedItemPosition returns a negative value when no row was checked on the
                // ListView in this session, for example when a row was only pre-marked from stored
                // settings. The range test then leaves the stored custom size as it was.
                UiData data = mAdapter.getItem(checked_index);
                if (data != null) {
                    // 親画面はメディアサイズから変更し、カスタムサイズに設定する
                    setMediaSizeName(MediaSizeName.CUSTOM_SIZE.toString());
                    mScanSettingDataHolder.setCustomSizeXRange(data.size_width);
                    mScanSettingDataHolder.setCustomSizeYRange(data.size_height);
                    mScanSettingDataHolder.setCustomSizeName(data.size_name);
                }
            }

            // 原稿サイズがADFの範囲内か確認し、範囲外ならダイアログを表示する
            Message msg = mScanSettingDataHolder.checkAdfRange(mSystemDataHolder.getDisplayLengthUnit());
            // The ADF check runs on whatever size is stored now, whether it was just written above
            // or left from before.
            if (msg != null) {
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                intent.putExtra("message_id", msg.getMessageId());
                intent.putExtra("additionalInfo", msg.getAdditionalInfo());
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing DialogActivity instance forward and
                // clears the activities above it instead of stacking a second dialog.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Runs whether or not a dialog was started, so the back navigation always continues
            // once the fragment is resumed.
            mOpeManager.notifyBackKeyPress();

        }
    }

    /**
     * Redraws all rows when the user starts a touch scroll; the other scroll states and onScroll
     * do nothing.
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    // ListView内の表示を更新する
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws rows from the UiData list. Touch handling lives on each row's background image, not in
     * the ListView click handling.
     */
    public class ScanSetCustomSizeAdapter extends ArrayAdapter<UiData>
    {
        private LayoutInflater inflater;

        public ScanSetCustomSizeAdapter(Context context, List<UiData> objects)
        {
            // The resource id 0 is never inflated, because getView is overridden and inflates its
            // own row layout.
            super(context, 0/*ResId*/, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View view = convertView;
            ViewHolder holder;
            // Inflation, holder lookup and listener setup happen only for new views. Recycled
            // views reuse the holder stored in their tag.
            if ( view == null )
            {
                view = inflater.inflate(R.layout.listview_row_scanset_custom_size, parent, false);

                holder = new ViewHolder();
                holder.img_back = (ImageView)view.findViewById(R.id.img_back);
                // The listener reads the position from the image's tag, which is set on every
                // call, so a recycled view acts on the row it currently shows.
                holder.img_back.setOnTouchListener( new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent ev) {
                        boolean handled = true;
                        // The position comes from the tag written on every bind, not from the
                        // captured getView argument, which may belong to an earlier row.
                        int position = (Integer)v.getTag();

                        int action = ev.getAction();
                        // Masking removes the pointer-index bits, so ACTION_DOWN and ACTION_UP
                        // compare correctly whichever pointer caused them.
                        int maskedAction = action & MotionEvent.ACTION_MASK;
                        ViewGroup v_par = (ViewGroup)(v.getParent());
                        // Every path returns true and consumes the event, so the ListView never
                        // receives it as a click.
                        if (v_par == null) return true;
                        else
                        if ( !v_par.isEnabled() )
                        {	// マスクされている状態
                            return handled;
                        }
                        // Touching the row that is already checked does nothing, so the buzzer and
                        // change notification fire only when the choice actually moves.
                        if (mAdapter.getItem(position).isChecked) {
                            Log.i(TAG,"listClick pos:"+position+" No slide ListItem was selected ");
                            return handled;
                        }
                        // DOWN only highlights the image; the selection is committed on UP.
                        if ( maskedAction == MotionEvent.ACTION_DOWN )
                        {
                            v.setSelected(true);
                        }
                        else
                        if ( maskedAction == MotionEvent.ACTION_UP )
                        {
                            // A release with more than one pointer on screen is ignored, so only
                            // single-finger taps change the choice.
                            if ( ev.getPointerCount() == 1 )
                            {
                                ScanBuzzer.play();
                                // Clears every other row's flag, so exactly one UiData is checked
                                // after a tap.
                                for (int i=0 ; i<mAdapter.getCount() ; i++) {
                                    UiData data = mAdapter.getItem(i);
                                    if (i == position) {
                                        data.isChecked = true;
                                    } else {
                                        data.isChecked = false;
                                    }
                                }
                                // Keeps the ListView's own checked position in step with the
                                // flags, because backKeyAction reads this position.
                                getListView().setItemChecked(position, true);
                                mOpeManager.notifySettingChange();
                                // Redraws all rows so the radio icons and highlight follow the new
                                // flags.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        return handled;
                    }});
                holder.img_radio = (ImageView)view.findViewById(R.id.img_radio);
                holder.text_custom = (TextView)view.findViewById(R.id.text_custom);
                holder.text_custom_feedback = (TextView)view.findViewById(R.id.text_custom_feedback);
                holder.img_color = (ImageView)view.findViewById(R.id.img_original_orientation);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }

            // Everything below runs on each bind, so recycled views are fully rewritten from the
            // current item.
            UiData data = mAdapter.getItem(position);
            holder.img_back.setTag(position);

            holder.text_custom.setText(data.size_name);

            // Missing sizes stay 0, so a disabled slot with no width and no height shows zeros and
            // no orientation icon.
            double size_x = 0;
            double size_y = 0;
            if (data.size_width != null) {
                size_x = Double.parseDouble (data.size_width);
            }
            if (data.size_height != null) {
                size_y = Double.parseDouble (data.size_height);
            }
            // In inch mode the converted strings are both shown and parsed back, so the
            // orientation check compares the displayed values.
            if ( mSystemDataHolder.getDisplayLengthUnit().equals(UNIT_INCH) )
            {
                String size_x_s = ScanSettingDataHolder.convertMM2INCH(data.size_width, 1);
                String size_y_s = ScanSettingDataHolder.convertMM2INCH(data.size_height, 1);
                size_x =Double.parseDouble(size_x_s);
                size_y =Double.parseDouble(size_y_s);
                String INCH = getContext().getResources().getText(R.string.txid_scan_f_originalsize_inch).toString();

                holder.text_custom_feedback.setText(size_x_s+ INCH + " X " + size_y_s+ INCH);
            }
            else
            {
                String MM = getContext().getResources().getText(R.string.txid_scan_f_originalsize_mm).toString();
                // Millimetre values are rounded to whole numbers for display. For example, 210.4
                // by 297.6 shows as 210 by 298.
                holder.text_custom_feedback.setText((int)Math.round(size_x) + MM + " X " + (int)Math.round(size_y) + MM);
            }

            // 縦横向きアイコン X軸 > Y軸 ｜ X軸 < Y軸
            if ( size_x > size_y )
            {
                // For example, 297 by 210 shows the landscape icon and 210 by 297 the portrait
                // icon.
                holder.img_color.setVisibility(View.VISIBLE);
                holder.img_color.setImageDrawable (ImageResource.getImageDrawable (getResources (), R.raw.com_icon_paperorient_oriinalland));
            }
            else
            if ( size_x < size_y )
            {
                holder.img_color.setVisibility(View.VISIBLE);
                holder.img_color.setImageDrawable (ImageResource.getImageDrawable (getResources (), R.raw.com_icon_paperorient_orijinalport));
            }
            else
            {
                // Equal sizes, including both left at 0, hide the icon. INVISIBLE keeps its space
                // so the row layout does not shift.
                holder.img_color.setVisibility(View.INVISIBLE);
            }

            // The selected state of the background mirrors the flag, which also resets the
            // highlight set on a touch-down.
            holder.img_back.setSelected(data.isChecked);
            if ( data.isChecked )
            {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
            }
            else
            {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
            }

            // Applies the row's enabled state to the view tree, so the touch listener's parent
            // check sees masked rows as disabled.
            KeyAvailability.setKeyAvailability(view, data.isEnabled );

            return view;
        }

        /**
         * Returning false makes the ListView ask isEnabled for each row instead of treating every
         * row as clickable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Disabled slots cannot be clicked or checked through the ListView.
         */
        @Override
        public boolean isEnabled(int position) {
            UiData data = getItem(position);
            return data.isEnabled;
        }
    }

    /**
     * Cached in the row view's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        ImageView img_back;
        ImageView img_radio;
        TextView text_custom;
        TextView text_custom_feedback;
        ImageView img_color;
    }

    /**
     * One configuration slot. Width and height are the strings read from the configuration, and
     * null marks a missing value.
     */
    private class UiData
    {
        String size_name;
        String size_width;
        String size_height;
        boolean isChecked = false;
        boolean isEnabled = true;

        /**
         * Only the name is set here; onActivityCreated fills in width and height after
         * construction.
         */
        public UiData(String name) { size_name = name; }
    }

}
