/*
 * Shows the device address book as a paged, selectable list of mail or folder destinations,
 * filtered by a tag that the user picks from a flipping caption area. On start it either rebuilds
 * the list from the cached "my entry" data for tag 1 or runs GetTagListTask, whose result selects
 * the tag and starts GetEntryListTask against the REST address book. Fetched entries are kept in
 * blocks of about 50 in mEntryBlockDataList. Scrolling calls updateNextEntry or updatePrevEntry,
 * which fetch neighbouring blocks while setBlockData empties blocks far from the visible one, and
 * actUpdateEntries then refills the adapter and restores the scroll position. Tapping a row adds
 * or removes that entry as a destination in DestinationSettingDataHolder, enforcing the
 * destination limit and, for groups with problems, showing a dialog first. Offsets, the entry
 * count and mGetEntryListTask are shared between the UI thread and the background task.
 */
package jp.co.velralio.advop.scanner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.scanner.activity.DialogActivity;
import jp.co.velralio.advop.scanner.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanBuzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.TagArray;

/**
 * Uses setRetainInstance, so the blocks, offsets and task reference survive activity recreation,
 * and the lifecycle methods reload only when no blocks are held.
 */
public class AddressFromAddressFragment extends ListFragment {
    private static final String TAG = "KS:FG:AFAd";
    /**
     * Fragment tag that onDestroy uses to find and remove a caption fragment.
     */
    private static final String TAG_CAPTION = "TAG_CAPTION";
    /**
     * Tag ids below 12, except tag 1, go on the first caption page; ids from 12 up to 21 go on the
     * second page (see actCreateCaptions).
     */
    private static final int TAG1_END_INDEX = 12;
    /**
     * Tag ids of 22 and above go on the third caption page.
     */
    private static final int TAG2_END_INDEX = 22;
    /**
     * Block size: a fresh load is split into blocks of 50, a fetch stops once it has kept at least
     * 50 entries, and the cache path turns paging on above 2 * 50 + 10 = 110 entries.
     */
    private static final int REQUEST_LIST_NUM = 50;
    /**
     * If the first response reports more than 150 entries in total, scroll-driven paging
     * (mIsNeedUpdate) is switched on.
     */
    private static final int DISPLAY_ENTRY_NUM = 150;
    /**
     * Width of the block window kept around the top block; paging only runs once at least this
     * many blocks exist.
     */
    private static final int DISPLAY_BLOCK_NUM = 3;
    /**
     * Value of mAddBlockData when a refetched block belongs before the top block.
     */
    private static final int PREV_BLOCK = 0;
    /**
     * Value of mAddBlockData for appending after the window; it is also used as the plain offset 1
     * in block-index arithmetic.
     */
    private static final int NEXT_BLOCK = 1;
    /**
     * Upper bound on attempts per REST call, with a 100 ms pause after each failed attempt.
     */
    private static final int API_RETRY_TIME = 100;

    /* entryデータ */
    private class UiData {
        /**
         * Adapter row payload; it only wraps the Entry so that rows can be rebuilt from blocks.
         */
        public Entry entry;

        public UiData(Entry entry) {
            this.entry = entry;
        }
    }

    /**
     * One fetched page of entries. block_num is its position when added, and the offsets are the
     * fetch range in force at that time. setBlockData empties entryList for blocks far from view
     * but keeps the object, so later block indexes stay stable and updatePrevEntry can spot an
     * empty block and refetch it.
     */
    private class EntryBlockData {
        private int start_offset;
        private int end_offset;
        private int block_num;
        private List<Entry> entryList = new CopyOnWriteArrayList<Entry>();
    }

    /* アドレス制操作用　画面／操作動作インターフェース */
    private AddressOperationManagerInterface mOpeManager = null;

    /* ライフサイクル */
    private View mRoot;
    /**
     * Backing list of mAdapter; adapter clear and add calls change this list.
     */
    private final List<UiData> mUiDataList = new ArrayList<UiData>();
    private AddressMailAddressAdapter mAdapter;
    private DestinationSettingDataHolder mDestinationSettingDataHolder;
    /**
     * Group destination held back while its warning dialog is open; onActivityResult adds it on
     * RESULT_OK.
     */
    private DestinationSettingItem mTempItem;
    /**
     * Row that goes with mTempItem, passed to changeSelectedStatus once the dialog is confirmed.
     */
    private UiData mTempData;
    private ScanApplication mScanApplication;
    /**
     * Second warning queued when a group has both problem flags; it is shown after the first
     * dialog returns RESULT_OK and is cleared on any other result.
     */
    private String mSaveMessageId = null;

    /* REST API */
    private Addressbook mAddressbook;

    /**
     * アドレス帳の宛先種別(送信／フォルダ)はアプリ起動中に変更されないものとする.
     */
    private AddressbookDestinationSetting.DestinationKind mDestinationKind = null;

    /**
     * アドレス帳の宛先(To/Cc/Bcc)はアプリ起動中に変更されないものとする.
     */
    private AddressbookDestinationSetting.MailToCcBcc mMailToCcBcc = null;


    /* 表示制御系 */
    /** タグエリアマネージャ */
    private TagAreaManager mCaptionAreaManager;

    /** タグIDリスト */
    private Map<Integer, Tag> mTagMap;

    /** 現在選択されているタグID */
    private int mSelectedTagId = -1;

    /** エントリのブロックリスト */
    private List<EntryBlockData> mEntryBlockDataList = new ArrayList<EntryBlockData>();
    
    /**
     * Created on the thread that builds the fragment and used to post the caption-key re-enable.
     * onDestroyView drops its pending posts.
     */
    protected android.os.Handler handler = new android.os.Handler();

    /** アドレス帳のアドレスリストを取得非同期タスク */
    private GetEntryListTask mGetEntryListTask;

    /** リストに項目が選択されているかチェックするフラグ */
    boolean mIsListKeyTouched = false;

    /** スムーススクロールパラメータ */
    private SmoothScrollParam mSmoothScrollParam = new SmoothScrollParam();

    /** ブロック更新が必要か */
    private boolean mIsNeedUpdate = false;
    /** 既存ブロックへの追加更新か */
    private boolean mUpdate = false;
    /** 表示先頭ブロックのインデックス */
    private int mCurrentTopBlockIndex = 0;
    
    /**
     * Set only when onStart loaded tag 1 from the cache. While it is set, changeTagId(1) reloads
     * from the cache, and a backward page into block 1 reuses the cached list instead of the
     * network.
     */
    private boolean mUseCache = false;

    /** 開始オフセット */
    private int mStartOffset = 0;

    /** 終了オフセット */
    private int mEndOffset = 0;

    /** エントリ数 */
    private int mEntryNum = 0;


    /** 
     * ブロック追加方向
     * 0の時、前データブロック新規追加
     * 0以外の時、後データブロック新規追加
     */
    private int mAddBlockData = NEXT_BLOCK;

    /**
     * 更新処理可否
     */
    private volatile boolean mIsUpdateEntryAvailable = true;
        

    /**
     * スクロール同期処理パラメータ
     */
    private class SmoothScrollParam {
        /** 処理実行中 */
        public boolean isScrollRunning = false;
        /** 対象項目 */
        public String scrollTargetEntryId = null;
        /** 項目の基準y座標 */
        public int scrollTargetBound = 0;
    }

    /**
     * Gets the operation manager and the application-wide destination holder. The destination kind
     * and To/Cc/Bcc target are read once here and reused for every lookup and request.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOpeManager = (AddressOperationManagerInterface) activity;
            mScanApplication = (ScanApplication) activity.getApplication();
            mDestinationSettingDataHolder = ((ScanApplication) activity.getApplication())
                    .getDestinationSettingDataHolder();
            mDestinationKind = mDestinationSettingDataHolder.getDestinationKind();
            mMailToCcBcc = mDestinationSettingDataHolder.getMailToCcBcc();
        } catch (ClassCastException e) {
            // Any failed cast, including the application cast, is reported as the activity not
            // implementing the interface.
            throw new ClassCastException(activity.toString() + " must implement AddressTypeFrgClient");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Address-book REST client shared by both tasks.
        mAddressbook = new Addressbook(new BasicRestContext("https"));
        // Only mail destinations start with the cached tag map. This lets setCacheData show
        // captions before any tag request has been made.
        if (mDestinationSettingDataHolder.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.MAIL) {
            mTagMap = mDestinationSettingDataHolder.getCacheTagMap();
        }
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.frg_address_from_address, container, false);
        ProgressBar pBar = (ProgressBar) mRoot.findViewById(android.R.id.progress);
        /* ListFragment内部のプログレスコンテナID */
        ((LinearLayout) pBar.getParent()).setId(0x00ff0002);
        ListView listView = (ListView) mRoot.findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setVerticalFadingEdgeEnabled(true);
        /* ListFragment内部のリストコンテナID */
        ((FrameLayout) listView.getParent()).setId(0x00ff0003);
        // Must run after mRoot is inflated, because the TagAreaManager constructor looks up its
        // views under mRoot.
        mCaptionAreaManager = new TagAreaManager();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Keeps the instance, with its blocks and running task, across recreation; the checks
        // below rebuild the view from the retained blocks.
        setRetainInstance(true);
        mAdapter = new AddressMailAddressAdapter(getActivity().getApplicationContext(), mUiDataList);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnScrollListener(new ListOnScrollListener());
        View header = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_header_8,
                null, false);
        // The header is added before setAdapter and counts as list position 0, which
        // onListItemClick subtracts.
        getListView().addHeaderView(header, null, true);
        getListView().setAdapter(mAdapter);
        // The progress indicator stays up until the first load completes, unless blocks were
        // retained from an earlier view.
        setListShown(mEntryBlockDataList.size() != 0);
        if (mEntryBlockDataList.size() != 0) {
            // Retained blocks also mean tags are known, so the caption buttons are redrawn for the
            // new view.
            onUpdateCaptionList();
        }
    }

    /**
     * Handles DialogActivity results (request 4000). With RESULT_OK and a queued second message,
     * the second dialog opens and the group stays unselected until that one is confirmed too. With
     * RESULT_OK and nothing queued, the held group is added. Any other result leaves it unselected
     * and refreshes the rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (mSaveMessageId != null) {
                mScanApplication.setMeesageId(mSaveMessageId);
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                intent.putExtra("message_id", mSaveMessageId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 4000);
                mSaveMessageId = null;
            } else {
                mDestinationSettingDataHolder.addDestinationSettingItem(mTempItem);
                mOpeManager.notifyDestChange();
                changeSelectedStatus(mTempData, mTempItem);
            }
        } else {
            mAdapter.notifyDataSetChanged();
            mSaveMessageId = null;
        }
    }

    /**
     * アドレス更新(NEXT)
     */
    public boolean updateNextEntry(int display_low_index) {
        boolean ret = false;
        // The check of mGetEntryListTask and the start of a new task happen under the lock on the
        // block list.
        synchronized (mEntryBlockDataList) {
            if (mGetEntryListTask != null) {
                return ret;
            }

            /* 表示中のエントリからAdapter上のindexを算出し、対応するブロックのindexを返す */
            int display_block_index = serchBlockIndex(display_low_index);

            if (display_block_index < DISPLAY_BLOCK_NUM - 1 || mCurrentTopBlockIndex == display_block_index) {
                return ret;
            }
            mCurrentTopBlockIndex = display_block_index;
            mAddBlockData = NEXT_BLOCK;
            mStartOffset = mEntryBlockDataList.get(display_block_index).end_offset;
            // Reset so that the background loop raises mEndOffset to its own offset after each
            // page.
            mEndOffset = 0;
            ret = true;
            mUpdate = true;
            /* マイナス値にならないようにバリデート */
            if (mCurrentTopBlockIndex < 0) {
                mCurrentTopBlockIndex = 0;
            }

            /* 同期のため別Task */
            if (mGetEntryListTask != null) {
                mGetEntryListTask.cancel(true);
            }
            mGetEntryListTask = new GetEntryListTask();
            mGetEntryListTask.execute();
        }
        return ret;
    }

    /**
     * アドレス更新(PREV)
     */
    public boolean updatePrevEntry(int display_low_index) {
        boolean ret = false;
        synchronized (mEntryBlockDataList) {
            if (mGetEntryListTask != null) {
                return ret;
            }

            /* 表示中のエントリからAdapter上のindexを算出し、対応するブロックのindexを返す */
            int display_block_index = serchBlockIndex(display_low_index);

            if (mCurrentTopBlockIndex <= NEXT_BLOCK) {
                return ret;
            }
            // Reads the block just before the visible one; the top-index check above keeps this
            // call from running at the start of the list.
            EntryBlockData blockData = mEntryBlockDataList.get(display_block_index - 1);

            if (blockData.entryList.size() == 0) {
                mCurrentTopBlockIndex = display_block_index;
                mAddBlockData = PREV_BLOCK;
                mStartOffset = blockData.start_offset;
                // Because mEndOffset is that block's old end, the fetch loop keeps paging until it
                // reaches the same range again.
                mEndOffset = blockData.end_offset;
                ret = true;
                mUpdate = true;
                /* マイナス値にならないようにバリデート */
                if (mCurrentTopBlockIndex < 0) {
                    mCurrentTopBlockIndex = 0;
                }

                // マイエントリ用処理(Index:0)
                if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL && display_block_index == 1
                        && mUseCache) {
                    ArrayList<Entry> list = new ArrayList<Entry>();
                    list.addAll(mDestinationSettingDataHolder.getCacheEntryList());
                    setBlockData(list, true);
                    actUpdateEntries();
                } else {
                    /* 同期のため別Task */
                    if (mGetEntryListTask != null) {
                        mGetEntryListTask.cancel(true);
                    }
                    mGetEntryListTask = new GetEntryListTask();
                    mGetEntryListTask.execute();
                }
            }
            return ret;
        }
    }

    /**
     * 現在のAdapter上のindexから表示中のentryがあるブロックのインデックを返す
     */
    private int serchBlockIndex(int display_low_index) {
        int ret = 0;
        outer: for (EntryBlockData blockData : mEntryBlockDataList) {
            for (Entry entry : blockData.entryList) {
                if (entry.getEntryId().equals(mAdapter.getItem(display_low_index).entry.getEntryId())) {
                    ret = blockData.block_num;
                    break outer;
                }
            }
        }
        return ret;
    }

    /**
     * ListViewに表示するアドレス一覧を取得する.
     * - 取得完了後にlistViewの更新を行う.
     * summary:アドレスの取得を行う
     */
    private void actGetEntryList() {
        setListShown(false);
        new GetEntryListTask().execute();
        mIsUpdateEntryAvailable = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Blocks survive in a retained instance, so a restart with data skips loading.
        if (mEntryBlockDataList.size() == 0) {
            // マイエントリの場合はキャッシュ。TODO: 要処理共通化
            if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL
                    && mDestinationSettingDataHolder.getCacheFlag()
                    && mDestinationSettingDataHolder.getTagid() == 1) {
                mUseCache = true;
                setCacheData();
            } else {
                new GetTagListTask().execute();
            }
        }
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
        // Stops the posted caption re-enable from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The caption fragment is removed only when the activity is not finishing.
        if (!getActivity().isFinishing()) {
            FragmentManager fm = getFragmentManager();
            Fragment frgCaption = fm.findFragmentByTag(TAG_CAPTION);
            if (frgCaption != null) {
                fm.beginTransaction().remove(frgCaption).commit();
            }
        }
        if (mGetEntryListTask != null) {
            // cancel(false) does not interrupt the worker; the fetch loop stops at its next
            // isCancelled check, and onPostExecute is then skipped.
            mGetEntryListTask.cancel(false);
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Toggles the tapped entry as a destination. If the holder has no matching item, one is
     * created, added and checked against the limit. If the limit is exceeded it is removed again
     * with an error tone. A group with problem flags is held back behind a dialog. An entry that
     * is already selected is removed. Each path that completes plays the tone and redraws the
     * rows.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        if (position < listView.getHeaderViewsCount()) {
            /** ヘッダまたはフッターの場合 */
            return;
        }
        // The list position is turned into an adapter position; with one header, list position 1
        // becomes item 0.
        position -= listView.getHeaderViewsCount();
        // Clears the row-touch flag set on ACTION_DOWN, so selection refreshes from the holder are
        // applied again.
        mIsListKeyTouched = false;
        Log.i(TAG, "listClick pos:" + position + " id:" + id);
        if (mAdapter == null) {
            return;
        }
        UiData select_data = mAdapter.getItem(position);
        if (select_data == null) {
            return;
        }
        // FIXME kind判定
        Entry.EntryKind eKind = null;
        // The first kind value that matches ADDRESS or GROUP decides the kind; a null list or no
        // match leaves eKind null.
        List<String> kindList = select_data.entry.getEntryKind();
        if (kindList != null) {
            for (String kind : kindList) {
                if (Entry.EntryKind.ADDRESS.getValue().equals(kind)) {
                    eKind = Entry.EntryKind.ADDRESS;
                    break;
                } else if (Entry.EntryKind.GROUP.getValue().equals(kind)) {
                    eKind = Entry.EntryKind.GROUP;
                    break;
                }

            }
        }
        // The holder lookup by kind, entry and To/Cc/Bcc decides which way the toggle goes.
        DestinationSettingItem item = mDestinationSettingDataHolder.serchItem(mDestinationKind, select_data.entry,
                mMailToCcBcc);
        if (item == null) {
            item = DestinationSettingDataHolder.createAddressbookDestinationSetting(mDestinationKind, select_data.entry
                    .getEntryId(), mMailToCcBcc, select_data.entry.getKeyDisplay(), select_data.entry.getMailData()
                            .getMailAddress(), select_data.entry.getFolderData().getPath(), select_data.entry
                                    .getFolderData().getServerName(), select_data.entry.getFolderData().getPortNumber(),
                    eKind, // kind
                    (List) select_data.entry.getValue("entryList"), // グループのentryList
                    select_data.entry.getRegistrationNumber(), select_data.entry.getName());
            mDestinationSettingDataHolder.addDestinationSettingItem(item);
            // The item is added before the check so the limit count includes it; when the check
            // fails, the removal below undoes the add.
            if ( !mDestinationSettingDataHolder.checkDestinationLimit("address", 0)) {
                // 件数超過
                mDestinationSettingDataHolder.deleteDestinationSettingItem(item);
                ScanBuzzer.play(1);
                mAdapter.notifyDataSetChanged();
                return;
            } else {
                // グループ内の宛先に問題がある場合はメッセージを表示する
                if(eKind == Entry.EntryKind.GROUP) {
                    // Both flags come from the entry's generic values and are unboxed with a
                    // boolean cast, so a stored value must be a Boolean.
                    Object someInvalidDest = select_data.entry.getValue("someInvalidDestination");
                    Object doNotHaveAccess = select_data.entry.getValue("DoNotHaveAccessPrivileges");
                    if (((someInvalidDest != null) && (boolean)someInvalidDest)
                            || ((doNotHaveAccess != null) && (boolean)doNotHaveAccess)) {
                        String messageId = null;
                        // With both flags set, the first dialog shows the invalid-destination
                        // message and the access message is queued in mSaveMessageId for
                        // onActivityResult.
                        if ((someInvalidDest != null) && (boolean)someInvalidDest) {
                            messageId = "msg_some_invalid_destination";
                        }
                        if ((doNotHaveAccess != null) && (boolean)doNotHaveAccess) {
                            if (messageId == null) {
                                messageId = "msg_do_not_have_access_privileges";
                            } else {
                                mSaveMessageId = "msg_do_not_have_access_privileges";
                            }
                        }
                        // Removed again so the group is not selected while the dialog is open;
                        // onActivityResult re-adds mTempItem on confirmation.
                        mDestinationSettingDataHolder.deleteDestinationSettingItem(item);
                        mTempItem = item;
                        mTempData = select_data;
                        mScanApplication.setMeesageId(messageId);
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("message_id", messageId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 4000);
                        return;
                    }
                }
            }
            mOpeManager.notifyDestChange();
        } else {
            mDestinationSettingDataHolder.deleteDestinationSettingItem(item);
            mOpeManager.notifyDestChange();
        }
        ScanBuzzer.play();
        changeSelectedStatus(select_data, item);
    }

    /**
     * アドレス選択/非選択時にチェックボックス、背景色を変更する
     * 
     */
    private void changeSelectedStatus(UiData selectData, DestinationSettingItem item) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * リストのタグ選択を変更する.
     * - 選択されたタグ(=フィルター)に従ったアドレスリストを取得する.
     * summary:選択されたタグに従ってアドレスの表示更新を行う
     */
    public void doNotifyChangeOfSelectedCaption() {
        actGetEntryList();
    }

    /**
     * 完了したアドレスリスト更新を表示に反映させる.
     * 
     * summary:listViewの更新
     */
    private void actUpdateEntries() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mUiDataList != null) {
            /*
             *--元々のスクロール位置を取得
             */
            
            /*
             * 1つ目の要素の現在の位置を取得
             */
            int old_pos = getListView().getFirstVisiblePosition();

            /*
             * 先頭に表示されているエントリを取得
             */
            UiData prev;
            // A first visible position past the adapter's end, such as an empty list, gives no
            // anchor.
            if (mAdapter.getCount() > old_pos) {
                prev = mAdapter.getItem(old_pos);
            } else {
                prev = null;
            }

            /*
             * スムーススクロール処理中の場合は処理待ちのデータを取得する
             * （未処理の可能性があるため上書き）
             */
            String scroll_target_entry_id;
            int old_y;
            if (prev != null) {
                scroll_target_entry_id = prev.entry.getEntryId();
            } else {
                scroll_target_entry_id = null;
            }

            if (getListView().getChildAt(0) != null) {
                old_y = getListView().getChildAt(0).getTop();
            } else {
                old_y = 0;
            }

            // The pending target is used so that two rebuilds in a row before the list scrolls
            // both aim at the same entry.
            if (mSmoothScrollParam.isScrollRunning) {
                scroll_target_entry_id = mSmoothScrollParam.scrollTargetEntryId;
                old_y = mSmoothScrollParam.scrollTargetBound;
            }

            /*
             *--データの書き込み
             */
            mAdapter.clear();
            for (EntryBlockData blockData : mEntryBlockDataList) {
                for (Entry entry : blockData.entryList) {
                    UiData data = new UiData(entry);
                    mAdapter.add(data);
                }
            }
            mAdapter.notifyDataSetChanged();

            /*
             *--データの更新後にスクロール位置を復元.
             */
            int new_pos = 0;
            int new_y = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // A null target id matches nothing, so the list goes to the top.
                if (mAdapter.getItem(i).entry.getEntryId().equals(scroll_target_entry_id)) {
                    new_pos = i;
                    new_y = old_y;
                    break;
                }
            }
            /*
             * スクロールバーを指定された位置で復元処理
             */
            getListView().setSelectionFromTop(new_pos, new_y);

            /*
             * スムーススクロール処理中でなければ、
             * 復元した位置を保持して処理中とする
             */
            if ( !mSmoothScrollParam.isScrollRunning) {
                // This restore is marked as pending; the next onScroll call clears the flag.
                mSmoothScrollParam.isScrollRunning = true;
                mSmoothScrollParam.scrollTargetBound = new_y;
                mSmoothScrollParam.scrollTargetEntryId = scroll_target_entry_id;
            }

            /*
             * リストの更新処理終了
             */
            Log.i(TAG, "[Performance LOG] setListShown()");
            setListShown(true);
            /** マイエントリデータ数が少ない場合 */
            int blockSize = mEntryBlockDataList.size();
            // A cached single block with a total between 11 and 50 entries gets one follow-up
            // fetch; for example, a total of 30 qualifies, but a total of 10 or 60 does not.
            if (mUseCache && blockSize == 1 && 10 < mEntryNum && mEntryNum < 51) {
                mUpdate = true;
                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            } else if (blockSize != 0 && mEntryNum > getEntryBlockDataNum() && blockSize < DISPLAY_BLOCK_NUM
                    && mEntryNum != mEndOffset) {
                mUpdate = true;
                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            } else {
                // Clearing the reference is what lets updateNextEntry and updatePrevEntry start a
                // fetch again.
                mGetEntryListTask = null;
            }
        } else {
            Log.i(TAG, "[Performance LOG] setListShown()");
            setListShown(false);
        }
    }

    /**
     * リストのアイテムの選択状態の更新のみ行う.
     */
    private void actUpdateEntrySelection() {
        /* チェックボックスの更新を行う */
        DestinationSetting destinations = mDestinationSettingDataHolder.getDestinationSetting();

        if (destinations == null) {
            Log.i(TAG, String.format("onUpDestLst destinations null!"));
        } else {
            if (mIsListKeyTouched) {
                Log.i(TAG, String.format("onUpDestLst mIsListKeyTouched!"));
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * タグエリアのアップデート.
     */
    public void onUpdateCaptionList() {
        // Delegates to the caption manager, which does nothing until a tag map exists.
        mCaptionAreaManager.onUpdateCaptionList();
    }

    /**
     * アドレスリストの受信完了.
     */
    public void onUpdateDestinationList() {
        // Only redraws selection state; entries are not refetched.
        Log.i(TAG, String.format("onUpDestLst"));
        actUpdateEntrySelection();
    }

    /**
     * タグ　の変更
     */
    private void changeTagId(int newTagId) {
        if (mSelectedTagId != newTagId) {
            mSelectedTagId = newTagId;
            mDestinationSettingDataHolder.setTagId(newTagId);
            clearSetting();
            if (mGetEntryListTask != null) {
                mGetEntryListTask.cancel(false);
            }
            // マイエントリの場合はキャッシュ。TODO: 要処理共通化
            if (mUseCache && newTagId == 1) {
                setCacheData();
            } else {
                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            }
        }

    }

    /**
     * Back to an empty state: the next fetch starts at offset 0 as a fresh load, and the next
     * response sets mEntryNum.
     */
    private void clearSetting() {
        mUpdate = false;
        mEntryBlockDataList.clear();
        mCurrentTopBlockIndex = 0;
        mStartOffset = 0;
        mEndOffset = 0;
        mEntryNum = 0;
    }

    /**
     * Builds a single block from the cached entries. The cached offset becomes both the start and
     * the end for the next fetch, so paging resumes after the cached part. Paging is switched on
     * when the cached total exceeds 110; for example, a total of 200 enables it and 100 does not.
     * The block is numbered 1 while sitting at index 0, tag 1 is selected, and the captions and
     * list are redrawn.
     */
    private void setCacheData() {
        mStartOffset = mDestinationSettingDataHolder.getCacheOffset();
        mEndOffset = mStartOffset;
        mEntryNum = mDestinationSettingDataHolder.getCacheEntryNum();
        if (mEntryNum > (REQUEST_LIST_NUM * 2) + 10) {
            mIsNeedUpdate = true;
        }
        EntryBlockData data = new EntryBlockData();
        data.block_num = 1;
        data.entryList.addAll(mDestinationSettingDataHolder.getCacheEntryList());
        data.start_offset = 0;
        data.end_offset = mStartOffset;
        mEntryBlockDataList.add(data);
        mSelectedTagId = 1;
        onUpdateCaptionList();
        actUpdateEntries();
    }

    /**
     * REST APIのレスポンスをもとに、EntryBlockDataを更新する
     * @param entryList
     * @param isUpdate
     */
    private void setBlockData(ArrayList<Entry> entryList, boolean isUpdate) {
        Log.i(TAG, "[DEBUG]start setBlockData()");
        if (isUpdate) {
            int i;
            /* 表示先頭ブロックの前後範囲外にあるブロックの生データは削除する */
            for (i = 0; i < mEntryBlockDataList.size(); i++) {
                if (i < mCurrentTopBlockIndex - NEXT_BLOCK
                        || ((i >= mCurrentTopBlockIndex + DISPLAY_BLOCK_NUM - 1) && mCurrentTopBlockIndex != 0)) {
                    mEntryBlockDataList.get(i).entryList.clear();
                }
            }

            EntryBlockData newData = new EntryBlockData();
            newData.entryList = entryList;

            int block_size = mEntryBlockDataList.size();
            
            /*
             * ブロック数が表示ブロック数以上ある場合は空きブロックにデータを入れ、
             * それ以外の場合は新規ブロックとして追加する
             */
            if (mEntryBlockDataList.size() >= DISPLAY_BLOCK_NUM
                    && block_size >= mCurrentTopBlockIndex + DISPLAY_BLOCK_NUM - 1) {
                if (mAddBlockData != PREV_BLOCK) {
                    // The scan has no end test; it relies on an emptied block existing at or after
                    // the top index.
                    for (i = 0; true; i++) {
                        List<Entry> checkList = mEntryBlockDataList.get(mCurrentTopBlockIndex + i).entryList;
                        if (checkList.size() == 0) {
                            mEntryBlockDataList.get(mCurrentTopBlockIndex + i).entryList = entryList;
                            break;
                        }
                    }
                } else {
                    mEntryBlockDataList.get(mCurrentTopBlockIndex - NEXT_BLOCK).entryList = entryList;
                }
            } else {
                // A new block is numbered by its index, which keeps block_num equal to its
                // position for appended blocks.
                newData.block_num = mEntryBlockDataList.size();
                newData.start_offset = mStartOffset;
                newData.end_offset = mEndOffset;
                mEntryBlockDataList.add(newData);
            }
        } else {
            // A fresh load splits the result into blocks of REQUEST_LIST_NUM (50). A trailing
            // remainder under 50 becomes a last, shorter block; if no full block was made, the whole
            // short list becomes block 0.
            mEntryBlockDataList.clear();
            int i = 0;
            List<Entry> list = new ArrayList<Entry>();
            for (Entry entry : entryList) {
                list.add(entry);
                i++;
                if (i >= REQUEST_LIST_NUM) {
                    EntryBlockData newData = new EntryBlockData();
                    newData.entryList = list;
                    newData.block_num = mEntryBlockDataList.size();
                    // Every block from one fresh load gets the same start and end offsets, those
                    // of the whole fetch.
                    newData.start_offset = mStartOffset;
                    newData.end_offset = mEndOffset;
                    mEntryBlockDataList.add(newData);
                    list = new ArrayList<Entry>();
                    i = 0;
                }
            }
            // An empty result still yields one empty block 0, so the block list is never left
            // empty after a load.
            if (mEntryBlockDataList.size() == 0 || list.size() > 0) {
                EntryBlockData newData = new EntryBlockData();
                newData.entryList = list;
                newData.block_num = mEntryBlockDataList.size();
                newData.start_offset = mStartOffset;
                newData.end_offset = mEndOffset;
                mEntryBlockDataList.add(newData);
            }
        }
    }

    /**
     * 現在メモリ上に持っているブロック上のEntry総数を返す
     * @return Entry総数
     */
    private int getEntryBlockDataNum() {
        int num = 0;
        for (EntryBlockData blockData : mEntryBlockDataList) {
            num += blockData.entryList.size();
        }
        return num;
    }

    /**
     * Fetches one batch of entries for the current tag and destination kind in the background,
     * starting at mStartOffset. It pages through responses until it has kept at least 50 entries,
     * has reached mEndOffset, or the address book is exhausted. onPostExecute then stores the
     * batch and redraws the list.
     */
    private class GetEntryListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only when the task was not cancelled; onPostExecute reads it.
         */
        private ArrayList<Entry> mResultList;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Entry> entryList = new ArrayList<Entry>();
            /** タグ選択モード時設定 */
            Request request = mDestinationSettingDataHolder.getAddressRequest();
            RequestQuery query = new RequestQuery();
            Log.i(TAG, "[debug]getEntryList() start");
            // Local page cursor; mStartOffset itself only advances in onPostExecute, to
            // mEndOffset.
            int offset = mStartOffset;
            /* タグIDのセット */
            query.put("tagId", String.valueOf(mDestinationSettingDataHolder.getTagid()));
            // Groups are always requested; the kind filter below limits results to folder or mail
            // destinations, and any other kind sends no filter.
            query.put("includeGroups", String.valueOf(1)); // グループも取得する
            if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
                query.put("hasFolder", String.valueOf(1)); // フォルダー宛先だけ取得する状態
            } else if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL) {
                query.put("hasEmail", String.valueOf(1)); // メール宛先だけ取得する状態
            }
            while (true) {
                // 接続状態になるまで待つ
                if ( !mScanApplication.getSystemDataHolder().getConnectState()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if ( !isCancelled()) {
                        continue;
                    }
                }
                if (isCancelled()) {
                    break;
                }
                // Offset 0 sends no offset parameter; the same query object is reused, so each
                // later page overwrites the value.
                if (offset != 0) {
                    query.put("offset", String.valueOf(offset));
                    Log.i(TAG, "[DEBUG]mOffset:" + offset);
                }
                request.setQuery(query);
                Response<GetEntryListResponseBody> response = null;
                // Retries the call up to 100 times with 100 ms between attempts. An IOException is
                // retried. A retryable InvalidResponseException falls through to the pause and is
                // retried. For non-retryable statuses: 404 resets the counter and retries at once;
                // 401 waits getWaitTime(i) while i is below API_UNAUTHORIZED_RETRY_COUNT; anything
                // else stops with no response.
                for (int i = 0; i < API_RETRY_TIME; i++) {
                    try {
                        if (isCancelled()) {
                            break;
                        }
                        response = mAddressbook.getEntryList(request);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                        if (e.isNotRetryStatus()) {
                            if (404 == e.getStatusCode()) {
                                i = 0;
                                continue;
                            } else if (401 == e.getStatusCode() && DestinationSettingDataHolder.API_UNAUTHORIZED_RETRY_COUNT > i) {
                                try {
                                    long time = DestinationSettingDataHolder.getWaitTime(i);
                                    Thread.sleep(time);
                                    continue;
                                } catch (InterruptedException e1) {
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A missing response ends paging with whatever entries were already kept.
                if (response != null) {
                    // request取得
                    EntryArray entryArray;
                    int entryNum = response.getBody().getEntryNum();
                    // The total count is taken only from the first response after clearSetting, so
                    // later pages cannot change it within one load.
                    if (mEntryNum == 0) {
                        mEntryNum = entryNum;
                        if (mEntryNum > DISPLAY_ENTRY_NUM) {
                            // Total entry count is latched from the first response after
                            // clearSetting resets it.
                            mIsNeedUpdate = true;
                        }
                    }
                    int acquiredNum = response.getBody().getAcquiredNumber();
                    entryArray = response.getBody().getEntriesData();
                    for (Entry tmpEntry : entryArray) {
                        if (isCancelled()) {
                            break;
                        }
                        // Entries rejected by the holder still count in acquiredNum, so the offset
                        // moves past them and filtered pages can hold fewer than they fetched.
                        if (mDestinationSettingDataHolder.checkAddEntryList(tmpEntry, mDestinationKind)) {
                            entryList.add(tmpEntry);
                        }
                    }
                    // The response's own count is covered by what it returned, so the end offset
                    // becomes the latched total and paging stops; for example, a total of 30 with
                    // 30 acquired gives mEndOffset 30.
                    if (entryNum <= acquiredNum) {
                        mEndOffset = mEntryNum;
                        break;
                    }
                    // For example, starting at 0 with 20 entries per page, 15 of which pass the
                    // filter, the loop stops after 4 pages with offset 80 and 60 kept. mEndOffset
                    // becomes 80 and is the next start.
                    offset += acquiredNum;
                    if (offset > mEndOffset) {
                        mEndOffset = offset;
                    }
                    // For a backward refetch, mEndOffset holds the block's old end, so the loop
                    // continues until it reaches that end even after 50 entries are kept.
                    if (entryList.size() >= REQUEST_LIST_NUM && offset >= mEndOffset) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // A cancelled fetch that is still the current task discards all block state instead of
            // storing a partial page, so the next fetch starts again from offset 0.
            if (isCancelled()) {
                if (mGetEntryListTask == this) {
                    clearSetting();
                }
            } else {
                // The result is handed to onPostExecute, where block data is written and the list
                // rebuilt on the UI thread.
                mResultList = entryList;
            }
            return null;
        }

        /**
         * Runs on the UI thread only for tasks that were not cancelled. The batch is stored as a
         * fresh load or as an update depending on mUpdate, and the next fetch will start where
         * this one ended.
         */
        @Override
        protected void onPostExecute(Void value) {
            setBlockData(mResultList, mUpdate);

            mStartOffset = mEndOffset;
            actUpdateEntries();
        }
    }

    /**
     * タグリストを取得する.
     */
    class GetTagListTask extends AsyncTask<Void, Void, Map<Integer, Tag>> {
        @Override
        protected Map<Integer, Tag> doInBackground(Void... ignore) {
            Map<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();

            /** タグ選択モード時設定 */
            Request request = mDestinationSettingDataHolder.getAddressRequest();

            for (int i = 0; i < API_RETRY_TIME; i++) {
                if (isCancelled()) {
                    tagMap = null;
                    break;
                }
                try {
                    Response<GetTagListResponseBody> response = mAddressbook.getTagList(request);

                    GetTagListResponseBody data = response.getBody();

                    TagArray tagArray = data.getTags();

                    for (int j = 0; j < tagArray.size(); j++) {
                        Tag tag = tagArray.get(j);
                        tagMap.put(tag.getTagId(), tag);
                    }
                    break;
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    if (e.isNotRetryStatus()) {
                        if (404 == e.getStatusCode()) {
                            i = 0;
                            continue;
                        } else if (401 == e.getStatusCode() && DestinationSettingDataHolder.API_UNAUTHORIZED_RETRY_COUNT > i) {
                            try {
                                long time = DestinationSettingDataHolder.getWaitTime(i);
                                Thread.sleep(time);
                                continue;
                            } catch (InterruptedException e1) {
                                continue;
                            }
                        }
                        return tagMap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return tagMap;
        }

        /**
         * Stores the tags and applies the holder's saved tag. Because mSelectedTagId starts at -1,
         * this first call normally triggers the entry fetch, and the captions are then drawn from
         * the new map.
         */
        @Override
        protected void onPostExecute(Map<Integer, Tag> result) {
            mTagMap = result;
            changeTagId(mDestinationSettingDataHolder.getTagid());
            onUpdateCaptionList();

        }
    }

    /**
     * 選択されたタグリストを保持しタグエリアの更新を行う.
     */
    private class TagAreaManager {
        private static final String TAG = "[KS:FG:AFAC]";
        /**
         * onClick needs this to be true; it is set to true after each page-enter animation ends,
         * by a post to the fragment handler.
         */
        private volatile boolean isCaptionKeyAvailable = true;

        /** 実機依存ViewへのIF */
        private class TagUiData {
            public Button view_obj;
            public Tag tag;

            public TagUiData(Button view_obj, Tag tag) {
                this.view_obj = view_obj;
                this.tag = tag;
            }
        }

        private View mCaptionRoot;
        private FrameLayout mBtSwitchCaption;
        private ViewFlipper mFlipper;
        private List<TagUiData> mData = new ArrayList<TagUiData>();
        private RelativeLayout mFlipperChild_1;
        private RelativeLayout mFlipperChild_2;
        private RelativeLayout mFlipperChild_3;

        /**
         * Tag選択の際にクリック処理
         */
        private class ClickListener implements View.OnClickListener {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                if ( ((RelativeLayout) v.getParent()).isShown() && ! v.isSelected() && isCaptionKeyAvailable) {
                    Button button = (Button) v;
                    ScanBuzzer.play();
                    for (TagUiData data : mData) {
                        if (button.toString().equals(data.view_obj.toString())) {
                            /* 現在と同じタグIDの時はスルー */
                            if (data.tag.getTagId() == mSelectedTagId) {
                                continue;
                            }
                            setListShown(false);
                            changeTagId(data.tag.getTagId());
                            actUpdateSelectedState();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Inflates three caption pages, orders them in the flipper by the saved tag-list index,
         * attaches a click listener to every button, and hides the area until tags exist.
         * ViewFlipper shows its first child first, so index 1 orders the pages 2, 3, 1 and index 2
         * orders them 3, 1, 2; any other value keeps 1, 2, 3.
         */
        public TagAreaManager() {
            mCaptionRoot = mRoot.findViewById(R.id.caption_area);
            mFlipper = (ViewFlipper) mCaptionRoot.findViewById(R.id.flipper_caption);
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.slide_vertical_open_enter));
            mFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isCaptionKeyAvailable = true;
                        }
                    });

                }
            });
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.slide_vertical_open_exit));

            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            ViewGroup tmp_view1 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
            ViewGroup tmp_view2 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
            // The third page uses a different caption layout from the first two.
            ViewGroup tmp_view3 = (ViewGroup) inflater.inflate(R.layout.view_address_caption5, null, false);

            mFlipperChild_1 = (RelativeLayout) tmp_view1.findViewById(R.id.container_captions);
            mFlipperChild_2 = (RelativeLayout) tmp_view2.findViewById(R.id.container_captions);
            mFlipperChild_3 = (RelativeLayout) tmp_view3.findViewById(R.id.container_captions);

            int index = mDestinationSettingDataHolder.getTagListIndex();
            switch (index) {
                case 1:
                    mFlipper.addView(tmp_view2);
                    mFlipper.addView(tmp_view3);
                    mFlipper.addView(tmp_view1);
                    break;
                case 2:
                    mFlipper.addView(tmp_view3);
                    mFlipper.addView(tmp_view1);
                    mFlipper.addView(tmp_view2);
                    break;
                default:
                    mFlipper.addView(tmp_view1);
                    mFlipper.addView(tmp_view2);
                    mFlipper.addView(tmp_view3);
                    break;
            }
            Button button;
            /* 一つ目 */
            int count = mFlipperChild_1.getChildCount();
            // Every child of a page container is cast to Button, so the layouts may hold buttons
            // only.
            for(int i = 0;i < count ; i++) {
                button = (Button) mFlipperChild_1.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }
            /* 二つ目 */
            count = mFlipperChild_2.getChildCount();
            for(int i = 0;i < count ; i++) {
                button = (Button) mFlipperChild_2.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }
            /* 三つ目 */
            count = mFlipperChild_3.getChildCount();
            for(int i = 0;i < count ; i++) {
                button = (Button) mFlipperChild_3.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }

            mBtSwitchCaption = (FrameLayout) mCaptionRoot.findViewById(R.id.btn_switch_caption);
            // Advances the flipper and the saved page index together, so a rebuilt TagAreaManager
            // opens on the same page. Switching pages resets the filter to tag 1 unless tag 1 is
            // already saved.
            mBtSwitchCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScanBuzzer.play();
                    mFlipper.showNext();
                    mDestinationSettingDataHolder.countTagListIndex();
                    // タグの表示を切り替えたらエントリー覧の表示を初期化する
                    if (mDestinationSettingDataHolder.getTagid() != 1) {
                        setListShown(false);
                        changeTagId(1);
                        actUpdateSelectedState();
                    }
                }
            });
            // Stays hidden until onUpdateCaptionList has a tag map to draw.
            mCaptionRoot.setVisibility(View.INVISIBLE);
        }

        /**
         * Marks the buttons linked to mSelectedTagId as selected and clears the others, touching
         * only buttons whose state differs.
         */
        private void actUpdateSelectedState() {
            Log.i(TAG, "actUpdateSelectedState");
            for (TagUiData data : mData) {
                if (data.tag.getTagId() == mSelectedTagId && ! data.view_obj.isSelected()) {
                    data.view_obj.setSelected(true);
                } else if (data.tag.getTagId() != mSelectedTagId && data.view_obj.isSelected()) {
                    data.view_obj.setSelected(false);
                }
            }
        }

        /**
         * アドレスのタグ変更を行う
         */
        public void onUpdateCaptionList() {
            if (mTagMap != null) {
                actCreateCaptions();
                actUpdateSelectedState();
                mCaptionRoot.setVisibility(View.VISIBLE);
            }
        }

        /**
         * タグ情報に対し、表示を更新する.
         */
        private void actCreateCaptions() {

            int tagset1_offset = 1;
            int tagset2_offset = 1;
            int tagset3_offset = 1;

            Button button = null;
            /* 画面上のボタンビューリンクと取得したタグ情報をリスト化 */
            Tag tag;
            Integer key;
            for (Iterator<Integer> it = mTagMap.keySet().iterator(); it.hasNext();) {
                key = it.next();
                tag = mTagMap.get(key);
                if (tag.getTagId() == 1) {
                    Button button_1 = (Button) mFlipperChild_1.getChildAt(0);
                    Button button_2 = (Button) mFlipperChild_2.getChildAt(0);
                    Button button_3 = (Button) mFlipperChild_3.getChildAt(0);
                    button_1.setText(R.string.txid_cmn_b_008);
                    button_2.setText(R.string.txid_cmn_b_008);
                    button_3.setText(R.string.txid_cmn_b_008);
                    mData.add(new TagUiData(button_1, tag));
                    mData.add(new TagUiData(button_2, tag));
                    mData.add(new TagUiData(button_3, tag));
                    continue;
                } else if (tag.getTagId() < TAG1_END_INDEX) {
                    button = (Button) mFlipperChild_1.getChildAt(tagset1_offset);
                    tagset1_offset++;
                } else if (TAG1_END_INDEX <= tag.getTagId() && tag.getTagId() < TAG2_END_INDEX) {
                    button = (Button) mFlipperChild_2.getChildAt(tagset2_offset);
                    tagset2_offset++;
                } else if (TAG2_END_INDEX <= tag.getTagId()) {
                    button = (Button) mFlipperChild_3.getChildAt(tagset3_offset);
                    tagset3_offset++;
                }
                if (button != null) {
                    button.setText(tag.getKeyDisplay());
                    mData.add(new TagUiData(button, tag));
                    button = null;
                }
            }

        }
    }

    /**
     * Binds each entry row, taking its checked state from the destination holder rather than from
     * the ListView's checked items, so redrawing rows is how selection changes show.
     */
    public class AddressMailAddressAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        @SuppressWarnings("deprecation")
        public AddressMailAddressAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each new row view is fitted with a ViewHolder and touch listener once; recycled
            // views reuse them from the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_address_address, parent, false);
                holder = new ViewHolder();
                holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
                // On ACTION_DOWN in an enabled row, the background shows as selected and
                // mIsListKeyTouched holds off selection refreshes until a click or a touch-scroll.
                // Returning false lets the list still handle the tap.
                holder.img_back.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        final int action = ev.getAction();
                        final int key_action = action & MotionEvent.ACTION_MASK;
                        if (v.getParent() != null && ((ViewGroup) v.getParent()).isEnabled()) {
                            if (key_action == MotionEvent.ACTION_DOWN) {
                                v.setSelected(true);
                                mIsListKeyTouched = true;
                            }
                        }
                        return false;
                    }
                });
                holder.img_checkbox = (ImageView) convertView.findViewById(R.id.img_checkbox);
                holder.text_number = (TextView) convertView.findViewById(R.id.text_number);
                holder.img_group = (ImageView) convertView.findViewById(R.id.img_group);
                holder.img_lock = (ImageView) convertView.findViewById(R.id.img_lock);
                holder.text_address = (TextView) convertView.findViewById(R.id.text_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // pos《ここ》のデータを取得
            UiData data = mAdapter.getItem(position);
            // A matching holder item means the entry is a chosen destination; it drives both the
            // background and the checkbox image.
            DestinationSettingItem item = mDestinationSettingDataHolder.serchItem(mDestinationKind, data.entry,
                    mMailToCcBcc);
            if (item != null) {
                Log.i(TAG, "[Performance LOG] img_back.setSelected() start");
            }
            holder.img_back.setSelected(item != null);
            if (item != null) {
                Log.i(TAG, "[Performance LOG] img_back.setSelected() finish");
            }

            if (item != null) {
                holder.img_checkbox.setImageResource(R.drawable.com_icon_check_w);
            } else {
                holder.img_checkbox.setImageResource(R.drawable.com_icon_check_n);
            }
            // isEnabled returns true for every position, so key availability is set to enabled for
            // every row.
            KeyAvailability.setKeyAvailability(convertView,isEnabled(position));
            // The registration number is zero-padded to five digits, for example 42 shows as
            // 00042.
            holder.text_number.setText(String.format("%05d", data.entry.getRegistrationNumber().intValue()));
            List<String> kindList = data.entry.getEntryKind();
            if (kindList != null && kindList.contains(Entry.EntryKind.GROUP.getValue())) {
                holder.img_group.setVisibility(View.VISIBLE);
            } else {
                holder.img_group.setVisibility(View.INVISIBLE);
            }
            // The comparison is by reference with Boolean.TRUE, so the lock icon shows only when
            // getLockOut returns that object.
            holder.img_lock.setVisibility(data.entry.getLockOut() == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE);
            // Label fallback order: key display, then name, then the folder path for folder
            // destinations or the mail address otherwise.
            if (data.entry.getKeyDisplay() != null && !data.entry.getKeyDisplay().isEmpty()) {
                holder.text_address.setText(String.format("%s", data.entry.getKeyDisplay()));
            } else {
                if(data.entry.getName()!= null && ! data.entry.getName().isEmpty()) {
                    holder.text_address.setText(String.format("%s", data.entry.getName()));
                } else {
                    if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
                        holder.text_address.setText(String.format("%s", data.entry.getFolderData().getPath()));
                    } else {
                        holder.text_address.setText(String.format("%s", data.entry.getMailData().getMailAddress()));
                    }
                }
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }

    /**
     * Cached child views of one row, stored as the row's view tag.
     */
    private class ViewHolder {
        ImageView img_back;
        ImageView img_checkbox;
        TextView text_number;
        ImageView img_group;
        ImageView img_lock;
        TextView text_address;
    }

    /**
     * リストとそのスクロールイベント用リスナ.
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {
        int mFirstItemIndex = 0;
        boolean mIsListScrollDown = true;

        @SuppressLint("DefaultLocale")
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mIsNeedUpdate) {
                /** 表示blockが少ない場合は処理を行わない */
                if (mEntryBlockDataList.size() >= DISPLAY_BLOCK_NUM) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            if (mIsListScrollDown) {
                                if (mIsUpdateEntryAvailable) {
                                    updateNextEntry(mFirstItemIndex);
                                }
                            } else {
                                if (mIsUpdateEntryAvailable) {
                                    updatePrevEntry(mFirstItemIndex);
                                }
                            }
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            mIsListKeyTouched = false;
                            // Starting a drag drops the pressed-row state and redraws rows from
                            // the holder.
                            mAdapter.notifyDataSetChanged();
                            if (mIsListScrollDown) {
                                if (mIsUpdateEntryAvailable) {
                                    updateNextEntry(mFirstItemIndex);
                                }
                            } else {
                                if (mIsUpdateEntryAvailable) {
                                    updatePrevEntry(mFirstItemIndex);
                                }
                            }
                            break;
                        case SCROLL_STATE_FLING:
                            break;
                    }
                }
            } else {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mIsListKeyTouched = false;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Direction comes from comparing the first visible position with the last one seen; an
            // unchanged position keeps the previous direction.
            if (mFirstItemIndex > firstVisibleItem) {
                mIsListScrollDown = false;
            } else if (mFirstItemIndex < firstVisibleItem) {
                mIsListScrollDown = true;
            }
            mFirstItemIndex = firstVisibleItem;

            /*
             * スクロールが走っている場合に、処理済みになったので
             * フラグを落とす
             */
            if (mSmoothScrollParam.isScrollRunning) {
                mSmoothScrollParam.isScrollRunning = false;
            }
        }
    }
}
