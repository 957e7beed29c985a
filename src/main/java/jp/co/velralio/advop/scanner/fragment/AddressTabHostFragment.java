/*
 * Hosts a two-tab screen for choosing destinations: tab 0 shows an address-book fragment and tab 1
 * a direct-entry fragment. Each tab's content view holds its child fragment, placed there through
 * the fragment manager. onAttach takes the shared data holders from the application and uses the
 * activity as the operation manager, and onCreateView builds the tabs, the back and OK buttons and
 * the title. onActivityCreated then picks the current tab and which tabs show, from the
 * destination kind, the allowed destination types and an admin limit. Back and OK both store
 * "TAB_ADDRESS" as the tab name before notifying the manager, and each tab change plays the buzzer
 * unless it was muted once beforehand.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.scanner.application.ScanSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;

public class AddressTabHostFragment extends Fragment implements
        TabHost.OnTabChangeListener {
  private static final String TAG = "KS:FG:ATab";

  /**
   * Per-tab settings: tabNo is the tab's index in the tab widget, and tabviewTag is both the
   * TabSpec tag and the child fragment's tag. tabviewId is the content container, and the other
   * ints are string and drawable resource ids. fragment is set in onCreateView.
   */
  class AddressTabViewInfo {
    private final int tabNo;
    private final String tabviewTag;
    private final int tabviewId;
    private final int stridTitle;
    private final int bgimgNormal;
    private final int bgimgSelected;
    private Fragment fragment;

    public AddressTabViewInfo(int tabNo, String tabviewTag, int tabviewId,
        int stridTitle, int bgimgNormal, int bgimgSelected) {
      this.tabNo = tabNo;
      this.tabviewTag = tabviewTag;
      this.tabviewId = tabviewId;
      this.stridTitle = stridTitle;
      this.bgimgNormal = bgimgNormal;
      this.bgimgSelected = bgimgSelected;
      this.fragment = null;
    }

  }

  /**
   * Keyed by tab tag and filled with both entries in the constructor, so lookups by "TAB_ADDRESS"
   * or "TAB_DIRECT" in later callbacks do not return null.
   */
  private final HashMap<String, AddressTabViewInfo> mTabInfo = new HashMap<String, AddressTabViewInfo>();

  private View mRoot;
  private TabHost mTabHost;
  private ScanApplication mScanApplication;
  private DestinationSettingDataHolder mDestinationSettingDataHolder;
  private ScanSettingDataHolder mScanSettingDataHolder;
  private AddressOperationManagerInterface mOpeManager = null;

  /**
   * One-shot mute for the next tab-change sound; onTabChanged sets it back to true after skipping
   * a sound.
   */
  private boolean tabChangedBuzzer = true;

  public AddressTabHostFragment() {
    mTabInfo.put("TAB_ADDRESS", new AddressTabViewInfo(0, "TAB_ADDRESS",
        R.id.tabview_address, R.string.txid_scan_b_address_address_book,
        R.drawable.sim_bt_tabaddress_n, R.drawable.sim_bt_tabaddress_w));
    mTabInfo.put(
        "TAB_DIRECT",
        new AddressTabViewInfo(1, "TAB_DIRECT", R.id.tabview_direct,
            R.string.txid_scan_b_address_direct,
            R.drawable.sim_bt_tabtenkey_n, R.drawable.sim_bt_tabtenkey_w));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both casts sit inside the try, so an application that is not a ScanApplication is reported
    // with the same interface message as a wrong activity.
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
    mRoot = inflater.inflate(R.layout.frg_address_tabhost, container, false);

    mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
    // A TabHost found by id must have setup() called before addTab, or adding tabs fails.
    mTabHost.setup();

    AddressTabViewInfo info;
    AddressFromAddressFragment address_fragment;
    AddressFromMailDirectFragment direct_fragment;

    info = mTabInfo.get("TAB_ADDRESS");
    address_fragment = new AddressFromAddressFragment();
    info.fragment = address_fragment;

    // The child goes into the tab's content container under the tab tag; onDestroy later finds it
    // by that same tag.
    getFragmentManager().beginTransaction()
        .replace(info.tabviewId, info.fragment, "TAB_ADDRESS").commit();
    mTabHost.addTab(this.actCreateTabSpec(info));

    info = mTabInfo.get("TAB_DIRECT");
    direct_fragment = new AddressFromMailDirectFragment();
    info.fragment = direct_fragment;

    getFragmentManager().beginTransaction()
        .replace(info.tabviewId, info.fragment, "TAB_DIRECT").commit();
    // Tabs are added address first, then direct, so widget indices 0 and 1 match each entry's
    // tabNo.
    mTabHost.addTab(this.actCreateTabSpec(mTabInfo.get("TAB_DIRECT")));

    FrameLayout btn_back = (FrameLayout) mRoot.findViewById(R.id.btn_back);
    btn_back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Ignored while the direct fragment reports its soft keyboard showing or its view
        // changing, or while a popup is open. The stored tab name is reset so the screen next
        // opens on the address tab.
        if (!direct_fragment.isSkbShowingorisViewChanging()
            && !mOpeManager.isPopupShowing()) {
          mDestinationSettingDataHolder.setTabName("TAB_ADDRESS");
          mOpeManager.notifyBackKeyPress();
        }
      }
    });

    Button btn_ok = (Button) mRoot.findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!direct_fragment.isSkbShowingorisViewChanging()
            && !mOpeManager.isPopupShowing()) {
          mDestinationSettingDataHolder.setTabName("TAB_ADDRESS");
          mOpeManager.notifyOkKeyPress();
        }
      }
    });

    AddressbookDestinationSetting.DestinationKind kind = this.mDestinationSettingDataHolder
        .getDestinationKind();
    AddressbookDestinationSetting.MailToCcBcc mail = this.mDestinationSettingDataHolder.getMailToCcBcc();
    TextView txt_title = (TextView) mRoot.findViewById(R.id.txt_window_title);

    // Folder takes precedence over the mail field; if the mail field is none of To, Cc or Bcc, the
    // layout's own title text stays.
    if (kind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
      txt_title.setText(R.string.txid_scan_t_address_title_folder);
    } else if (mail == AddressbookDestinationSetting.MailToCcBcc.TO) {
      txt_title.setText(R.string.txid_scan_b_kind_to);
    } else if (mail == AddressbookDestinationSetting.MailToCcBcc.CC) {
      txt_title.setText(R.string.txid_scan_b_kind_cc);
    } else if (mail == AddressbookDestinationSetting.MailToCcBcc.BCC) {
      txt_title.setText(R.string.txid_scan_b_kind_bcc);
    }

    return mRoot;
  }

  /**
   * Builds the tab indicator: a title plus a background that shows the selected image when the tab
   * is selected or pressed, and the normal image otherwise.
   */
  private TabHost.TabSpec actCreateTabSpec(AddressTabViewInfo info) {
    Log.i(TAG, "actCreTab :" + info.tabviewTag);
    View indicator = LayoutInflater.from(
        getActivity().getApplicationContext()).inflate(
        R.layout.key_address_tab,
        (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
    TextView view_tabtext = (TextView) indicator.findViewById(R.id.title);
    view_tabtext.setText(info.stridTitle);
    FrameLayout title_bg = (FrameLayout) indicator.findViewById(R.id.title_bg);
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] { android.R.attr.state_selected },
        getResources().getDrawable(info.bgimgSelected));
    states.addState(new int[] { android.R.attr.state_pressed },
        getResources().getDrawable(info.bgimgSelected));
    // StateListDrawable uses the first matching state, and an empty state set matches everything,
    // so this fallback must be added last.
    states.addState(new int[] {}, getResources().getDrawable(info.bgimgNormal));
    title_bg.setBackgroundDrawable(states);

    // Only the first tab (tabNo 0) keeps its left separator.
    if (info.tabNo != 0) {
      indicator.findViewById(R.id.separator_left).setVisibility(View.GONE);
    }

    TabHost.TabSpec tabSpec = mTabHost.newTabSpec(info.tabviewTag);
    tabSpec.setIndicator(indicator);
    // The tab shows the view with this id, which is the container holding the child fragment.
    tabSpec.setContent(info.tabviewId);
    return tabSpec;
  }

  @Override
  public void onTabChanged(String tagName) {
    Log.i(TAG, "onTabChg :" + tagName);

    // When muted, one change passes silently and the mute is cleared, so only the very next change
    // is skipped.
    if (tabChangedBuzzer) {
      ScanBuzzer.play();
    } else {
      tabChangedBuzzer = true;
    }
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    this.setRetainInstance(true);
    // The listener is registered only after onCreateView added the tabs, so adding the first tab
    // does not reach onTabChanged; the setCurrentTabByTag calls below can.
    mTabHost.setOnTabChangedListener(this);
    AddressTabViewInfo direct = mTabInfo.get("TAB_DIRECT");
    // The direct tab is made visible again first, because the admin-limit branch below may have
    // hidden it on an earlier pass.
    mTabHost.getTabWidget().getChildTabViewAt(direct.tabNo)
        .setVisibility(View.VISIBLE);
    String cur_tab;
    // Folder destinations always use the address tab; mail destinations return to the tab name
    // saved in the data holder.
    if (this.mDestinationSettingDataHolder.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
      cur_tab = "TAB_ADDRESS";
    } else {
      cur_tab = this.mDestinationSettingDataHolder.getTabName();
    }
    mTabHost.setCurrentTabByTag(cur_tab);
    if (this.mDestinationSettingDataHolder.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
      // GONE hides the tab strip and frees its space, so folder selection shows only the
      // address-book content.
      mTabHost.getTabWidget().setVisibility(View.GONE);
    } else {
      // Without "addressbook" among the allowed destination types, the direct tab is forced and
      // the strip is made INVISIBLE, which keeps its space.
      if (!this.mScanSettingDataHolder.getDestinationTypeList().contains(
          "addressbook")) {
        mTabHost.setCurrentTabByTag("TAB_DIRECT");
        mTabHost.getTabWidget().setVisibility(View.INVISIBLE);
      } else {
        // When the scan address limit and the "USER_ADMIN_AUTH" setting are both true, only the
        // direct tab's indicator is hidden, leaving the address tab.
        if (this.mScanApplication.getSystemDataHolder().getDestAddressUseLimitScan()
            && this.mScanApplication.getAuthSettingDataHolder().getDataAuthSetting("USER_ADMIN_AUTH")) {
          mTabHost.getTabWidget().getChildTabViewAt(direct.tabNo)
              .setVisibility(View.INVISIBLE);
        }
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
      }
    }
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
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Unless the activity is finishing, each child fragment still found by tag is removed, using
    // the references kept in mTabInfo.
    if (!getActivity().isFinishing()) {
      FragmentManager fm = getFragmentManager();
      if (fm.findFragmentByTag("TAB_ADDRESS") != null) {
        fm.beginTransaction().remove(mTabInfo.get("TAB_ADDRESS").fragment)
            .commit();
      }
      if (fm.findFragmentByTag("TAB_DIRECT") != null) {
        fm.beginTransaction().remove(mTabInfo.get("TAB_DIRECT").fragment)
            .commit();
      }
    }

    super.onDestroy();
    Log.i(TAG, "onDestroy");
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Passes a caption-change notice on to the address-book child fragment created in onCreateView.
   */
  public void doNotifyChangeOfSelectedCaption() {
    AddressTabViewInfo info = mTabInfo.get("TAB_ADDRESS");
    if (info != null) {
      AddressFromAddressFragment fragment = (AddressFromAddressFragment) info.fragment;
      fragment.doNotifyChangeOfSelectedCaption();
    }
  }

  /**
   * Back-key path with the same guard as the back button, except that a missing direct fragment
   * does not block it. Returns true when the press was handled and false when a keyboard, view
   * change or popup blocked it.
   */
  public boolean backKeyAction() {
    AddressTabViewInfo info = mTabInfo.get("TAB_DIRECT");
    AddressFromMailDirectFragment direct_fragment = null;
    if (info != null) {
      direct_fragment = (AddressFromMailDirectFragment) info.fragment;
    }
    if ((direct_fragment == null
        || !direct_fragment.isSkbShowingorisViewChanging())
        && !mOpeManager.isPopupShowing()) {
      mDestinationSettingDataHolder.setTabName("TAB_ADDRESS");
      mOpeManager.notifyBackKeyPress();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Pass false just before changing tabs from code to silence that one change.
   */
  public void setTabChangedBuzzer(boolean buzzer) {
    this.tabChangedBuzzer = buzzer;
  }

}
