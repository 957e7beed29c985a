/*
 * Lists four destination types (folder, To, Cc, Bcc), each with the number of destinations already
 * set for it. Tapping a row stores the matching destination kind and To/Cc/Bcc value in the shared
 * DestinationSettingDataHolder, then tells the operation manager. Each row's count adds manual
 * mail entries in the current destination setting to the holder's registered count for that type.
 * Only the first tap after each onResume is acted on. While drawing, the folder row is hidden and
 * disabled when the address book is not an allowed destination type, and this also stores
 * "TAB_DIRECT" as the tab name.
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
import jp.co.velralio.advop.scanner.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ImageResource;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;

public class AddressTypeFragment extends ListFragment {
  private static final String TAG = "KS:FG:AType";

  /**
   * TYPES, TITLES_STR_ID and the count array in onActivityCreated are parallel: index i in each
   * describes the same row. For example, index 2 is "mail_cc" with the Cc title and count.
   */
  public static final String[] TYPES = { "folder", "mail_to", "mail_cc",
      "mail_bcc" };
  public static final int[] TITLES_STR_ID = {
      R.string.txid_scan_b_kind_folder, R.string.txid_scan_b_kind_to,
      R.string.txid_scan_b_kind_cc, R.string.txid_scan_b_kind_bcc };

  private AddressOperationManagerInterface mOpeManager = null;
  private DestinationSettingDataHolder mDestinationSettingDataHolder;
  private ScanSettingDataHolder mScanSettingDataHolder;
  private ScanApplication mScanApplication;

  /**
   * Tap gate: the first handled tap clears it and onResume sets it again, so repeated taps before
   * the screen resumes are ignored.
   */
  private boolean mIsButtonClick = true;
  private AddressTypeAdapter mAdapter;

  /**
   * One list row: the type key from TYPES, the title text and the destination count shown beside
   * it.
   */
  private class UiData {
    String type;
    String title;
    int num;

    public UiData(String type, String title, int num) {
      this.type = type;
      this.title = title;
      this.num = num;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      this.mScanApplication = (ScanApplication) activity.getApplication();
      this.mOpeManager = (AddressOperationManagerInterface) activity;
      this.mDestinationSettingDataHolder = ((ScanApplication) activity
          .getApplication()).getDestinationSettingDataHolder();
      this.mScanSettingDataHolder = ((ScanApplication) activity
          .getApplication()).getScanSettingDataHolder();
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement AddressOperationManagerInterface");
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
    Log.i(TAG, "[Performance LOG] onCreateView()");
    View view = inflater.inflate(R.layout.frg_address_type, container, false);

    FrameLayout btn_back = (FrameLayout) view.findViewById(R.id.btn_back);
    btn_back.setVisibility(View.INVISIBLE);

    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mOpeManager.notifyOkKeyPress();
      }
    });

    TextView txt_title = (TextView) view.findViewById(R.id.txt_window_title);
    txt_title.setText(R.string.txid_scan_t_kind_title);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    this.setRetainInstance(true);
    // The adapter is cleared first because older list views refuse a header once an adapter is
    // set; the adapter is set again at the end.
    this.setListAdapter(null);
    View Header = LayoutInflater.from(
        this.getActivity().getApplicationContext()).inflate(
        R.layout.listview_header, null, false);
    // The header is not selectable and takes list position 0, which onListItemClick subtracts
    // before indexing the adapter.
    this.getListView().addHeaderView(Header, null, false);
    // Index 0 is folder, 1 To, 2 Cc and 3 Bcc, matching TYPES.
    int[] destinationCount = { 0, 0, 0, 0 };

    // Only manual mail entries are counted here, by their To/Cc/Bcc field; other items add
    // nothing. Example: two manual Cc entries plus a registered count of 3 for "mail_cc" show 5 on
    // the Cc row.
    for (DestinationSettingItem item : mDestinationSettingDataHolder
        .getDestinationSetting().getItems()) {
      if (item instanceof MailAddressManualDestinationSetting) {
        MailAddressManualDestinationSetting.MailToCcBcc mail = ((MailAddressManualDestinationSetting) item)
            .getMailToCcBcc();
        if (mail == MailAddressManualDestinationSetting.MailToCcBcc.TO) {
          destinationCount[1]++;
        } else if (mail == MailAddressManualDestinationSetting.MailToCcBcc.CC) {
          destinationCount[2]++;
        } else if (mail == MailAddressManualDestinationSetting.MailToCcBcc.BCC) {
          destinationCount[3]++;
        }
      }
    }
    destinationCount[0] += mDestinationSettingDataHolder
        .getDestRegistCount("folder");
    destinationCount[1] += mDestinationSettingDataHolder
        .getDestRegistCount("mail_to");
    destinationCount[2] += mDestinationSettingDataHolder
        .getDestRegistCount("mail_cc");
    destinationCount[3] += mDestinationSettingDataHolder
        .getDestRegistCount("mail_bcc");

    mAdapter = new AddressTypeAdapter(this.getActivity()
        .getApplicationContext(), new ArrayList<UiData>());
    // Bounded by both arrays, so a length mismatch drops the extra entries instead of going out of
    // range.
    for (int i = 0; i < TYPES.length && i < TITLES_STR_ID.length; i++) {
      mAdapter.add(new UiData(TYPES[i], this.getString(TITLES_STR_ID[i]),
          destinationCount[i]));
    }
    this.setListAdapter(mAdapter);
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
    Log.i(TAG, "onDestroy");
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    if (mIsButtonClick) {
      // the list has a header row at position 0
      position--;
      Log.i(TAG, "listClick pos:" + position + " id:" + id);

      // The gate is closed before any work, so a second tap arriving during this handling is
      // dropped.
      if (position < TYPES.length && null != mOpeManager) {
        mIsButtonClick = false;
        ScanBuzzer.play();

        UiData uiData = mAdapter.getItem(position);
        // Choosing folder also resets the mail field to To, so a mail choice left from earlier
        // does not stay stored.
        if ("folder".equals(uiData.type)) {
          mDestinationSettingDataHolder
              .setDestinationKind(AddressbookDestinationSetting.DestinationKind.FOLDER);
          mDestinationSettingDataHolder.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.TO);
        } else if ("mail_to".equals(uiData.type)) {
          mDestinationSettingDataHolder.setDestinationKind(AddressbookDestinationSetting.DestinationKind.MAIL);
          mDestinationSettingDataHolder.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.TO);
        } else if ("mail_cc".equals(uiData.type)) {
          mDestinationSettingDataHolder.setDestinationKind(AddressbookDestinationSetting.DestinationKind.MAIL);
          mDestinationSettingDataHolder.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.CC);
        } else if ("mail_bcc".equals(uiData.type)) {
          mDestinationSettingDataHolder.setDestinationKind(AddressbookDestinationSetting.DestinationKind.MAIL);
          mDestinationSettingDataHolder.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.BCC);
        }

        // Called after the holder is updated, so the manager reads the new kind and mail field.
        mOpeManager.notifyChangeOfSelectedEntryType();
      }
    }
  }

  /**
   * Resource id 0 is passed because getView inflates its own row layout and never uses
   * ArrayAdapter's default view.
   */
  public class AddressTypeAdapter extends ArrayAdapter<UiData> {
    private LayoutInflater inflater;

    public AddressTypeAdapter(Context context, List<UiData> objects) {
      super(context, 0, objects);
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      // Row views are reused: one is inflated only when none is given, with its child views cached
      // in a ViewHolder tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.listview_row_address_type,
            parent, false);
        holder = new ViewHolder();
        holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
        holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
        holder.text_num = (TextView) convertView.findViewById(R.id.text_num);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      UiData data = mAdapter.getItem(position);
      holder.text_title.setText(data.title);
      holder.text_num.setText(Integer.toString(data.num));
      // A zero count is hidden with INVISIBLE, which keeps its space so titles stay aligned.
      holder.text_num.setVisibility(data.num > 0 ? View.VISIBLE
          : View.INVISIBLE);
      // Availability and visibility are reset on every bind, because a reused view may come from a
      // folder row that was disabled and hidden.
      KeyAvailability.setKeyAvailability(convertView, true);
      convertView.setVisibility(View.VISIBLE);
      if ("folder".equals(data.type)) {
        holder.img_type.setImageDrawable(ImageResource.getImageDrawable(
            getResources(), R.raw.sim_icon_sendtype_folder));
        // Without the address book, the folder row is disabled and hidden. The tab name is also
        // set to "TAB_DIRECT", so the tab host later opens on the direct tab.
        if (!mScanSettingDataHolder.getDestinationTypeList().contains(
            "addressbook")) {
          KeyAvailability.setKeyAvailability(convertView, false);
          mDestinationSettingDataHolder.setTabName("TAB_DIRECT");
          convertView.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.img_type.setImageDrawable(ImageResource.getImageDrawable(
            getResources(), R.raw.sim_icon_sendtype_mail));
      }
      return convertView;
    }
  }

  private class ViewHolder {
    ImageView img_type;
    TextView text_title;
    TextView text_num;
  }
}
