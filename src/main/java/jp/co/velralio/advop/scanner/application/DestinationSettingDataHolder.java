/*
 * Holds the scanner's destination choices in a DestinationSetting and keeps mEntryMap, a per-kind
 * count of the entry IDs behind each address-book item, in step with that list. getDestRegistCount
 * and checkDestinationLimit read these counts and compare them with the
 * MaxBroadcastNumberSupported limits. createDestinationSettingList turns the held items into maps
 * for encoding and can expand groups into their members through the address-book REST API.
 * loadDestinationSettingData goes the other way: it fetches the stored entry IDs and re-adds only
 * those that are still usable, returning an error ID for the rest. AsyncTask subclasses make the
 * network calls and retry on 401 and 404 responses; some callers block on their get(), and others
 * fill the tag and entry caches. When the current destination kind is MAIL or FOLDER,
 * checkDestinationLimit reads mMaxBroadcastNumber, so setMaxBroadcastNumber has to be called
 * before it.
 */
package jp.co.velralio.advop.scanner.application;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.co.velralio.advop.simpleapp.common.ArrayInfoAddress;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simpleapp.common.InfoAddress;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetGroupResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.TagArray;

/**
 *たくさんある変数を保持する。
 */

public class DestinationSettingDataHolder {
	private static final String TAG = "KS:AP:DestDtHldr";


	//メールアドレス抽出用
	public final static String DO_NOT_HAVE_ACCESS_PRIVILEGES = "DoNotHaveAccessPrivileges";

	/**
	 * These four kinds are the only keys addEntry ever writes into mEntryMap; ADDRESS_DESTKIND_ALL
	 * is never a key and only tells getDestRegistCount to count every kind plus the manual
	 * addresses.
	 */
	public final static String ADDRESS_DESTKIND_MAILTO 	= "mail_to";
	public final static String ADDRESS_DESTKIND_MAILCC 	= "mail_cc";
	public final static String ADDRESS_DESTKIND_MAILBCC = "mail_bcc";
	public final static String ADDRESS_DESTKIND_FOLDER 	= "folder";
	public final static String ADDRESS_DESTKIND_ALL 	= "all";

	/**
	 * Name of the query parameter that checkAddEntryList sets to "all" when it asks a mail group
	 * for encrypted members.
	 */
	private final static String ENCRYPTION = "encryption";

	//宛先情報保持
	private MaxBroadcastNumberSupported 										mMaxBroadcastNumber;							//同報可能数

	//選択アドレス保持用
	private String 																mTabName;										//タブ名
	/**
	 * The two values that checkDestinationLimit expects as its kind argument: address-book
	 * selection or direct entry.
	 */
	public final static String ADDRESS = "address";
	public final static String DIRECT = "direct";


	//直接入力画面入力値保持
	private AddressbookDestinationSetting.DestinationKind mDestinationKind;
	private AddressbookDestinationSetting.MailToCcBcc mMailToCcBcc;
	public final static String ADDRESS_CUR_MODE = "ADDRESS_CUR_MODE";
	public final static String ADDRESS_CUR_MODE_APPENDADDRESS = "MODE_APPEND";				//直接入力メール追加用
	public final static String ADDRESS_CUR_MODE_EDITMAILADDRESS = "MODE_EDIT";				//直接入力メール編集用

	//アドレス一覧 変数保持
	public final static String ADDRESS_CUR_TAB_ADDRESS = "TAB_ADDRESS";				    	//addressListPage　タブ名
	public final static String ADDRESS_CUR_TAB_DIRECT = "TAB_DIRECT";				    	//directPage 		タブ名

	/**
	 * Starts at DEFAULT_TAGID (1); the constant can be used here before its declaration because it
	 * is a static compile-time constant.
	 */
	private int mTagId = DEFAULT_TAGID;
	public static final int DEFAULT_TAGID = 1;
	/**
	 * Kept in the range 0 to 2 by countTagListIndex.
	 */
	private int mTabListIndex = 0;

	private DestinationSettingItem mSelectedItem = null;
	private int mBackKeyVisibility = View.VISIBLE;

	/**
	 * The held destination list; each add and delete should go through addDestinationSettingItem
	 * and deleteDestinationSettingItem so that mEntryMap stays in step with it.
	 */
	private DestinationSetting mDestSetting = new DestinationSetting();										//宛先情報
	/**
	 * Written only by GetCacheEntryListTask when it finishes uncancelled, and reset by
	 * clearCacheEntry; mCacheEntryNum and mCacheOffset follow the same rule.
	 */
	private ArrayList<Entry> mCacheEntryList;																//アドレス帳メールキャッシュ
	private int mCacheEntryNum;																				//アドレス帳メールキャッシュ
	private int mCacheOffset;																				//アドレス帳メールキャッシュ
	/**
	 * Single REST client shared by every request in this class, including those made on AsyncTask
	 * threads.
	 */
	private Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));;						//アドレス帳取得オブジェクト
	/**
	 * Destination kind, then entry ID, then the member ID list for a group, or null for a single
	 * entry; getEntryList flattens the inner map into countable IDs.
	 */
	private Map<String, Map<String, List<String>>> mEntryMap = new HashMap<String, Map<String, List<String>>>();	//登録宛先数

	/**
	 * Set to true when the cache task stores a result and to false by clearCacheEntry.
	 */
	private boolean mGetCacheFlag = false;																	//アドレス帳メールキャッシュ

	/**
	 * Query parameter names sent to the address-book API; HAS_FOLDER and HAS_EMAIL limit group
	 * members to those with a folder or mail destination.
	 */
	public final static String HAS_FOLDER = "hasFolder";
	public final static String HAS_EMAIL = "hasEmail";

	private final static String HAS_PROTECTION_CODE = "hasProtectionCode";
	private final static String EXPAND_GROUPS = "expandGroups";
	public final static String ENTRY_LIST = "entryList";
	private final static String ADDRESS_KIND = "addressKind";

	/**
	 * Value key set to true on a group Entry by checkAddEntryList when the group's entryNum and
	 * entryNumAcl differ.
	 */
	public final static String SOME_INVALID_DESTINATION = "someInvalidDestination";
	private String mErrorMessage;							// エラーメッセージ保持

	/**
	 * Error IDs returned by loadDestinationSettingData and used as keys into progErrMsgMap and
	 * histErrMsgMap.
	 */
	public final static int ERR_MSG_ID_NO_ERROR = 0;										//初期値（エラーなし）
	public final static int ERR_MSG_ID_CANNT_ADD_DELETED_DEST = 1;							//削除済みの宛先があり、追加出来ない
	public final static int ERR_MSG_ID_CANNT_ADD_UNACCESSED_DEST = 2;						//アクセス権のない宛先があり、追加ができない
	public final static int ERR_MSG_ID_CANNT_ADD_PROTECTED_FOLDER = 3;						//フォルダ保護された宛先がある
	public final static int ERR_MSG_ID_CANNT_ADD_SOME_SETTINGS = 4;							//複数宛先を追加出来ない
	public final static int ERR_MSG_ID_CANNT_ADD_SOME_DEST_SETTINGS = 5;					//複数宛先を追加出来ない

	/**
	 * Written by loadDestinationSettingData and also by GetEntryListTask on its background thread.
	 */
	private int mErrorMessageID;																//エラーメッセージid保持用

	/**
	 * Only IDs 1 to 3 have an entry here; looking up 4, 5 or 0 returns null.
	 */
	public static final HashMap<Integer, String> progErrMsgMap = new HashMap<Integer, String>();//プログラム時指定エラーメッセージ
	static {
		progErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_DELETED_DEST, "msg_call_program_cannt_add_some_dest");
		progErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_UNACCESSED_DEST,
				"msg_program_cannt_add_unaccessed_dest");
		progErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_PROTECTED_FOLDER,
				"msg_program_cannt_add_protected_folder");
	}

	/**
	 * IDs 1 to 3 all share one message name in the history map; IDs 4 and 5 exist only here.
	 */
	public static final HashMap<Integer, String> histErrMsgMap = new HashMap<Integer, String>();//履歴指定エラーメッセージ
	static {
		histErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_DELETED_DEST, "msg_history_cannt_add_some_dest");
		histErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_UNACCESSED_DEST, "msg_history_cannt_add_some_dest");
		histErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_PROTECTED_FOLDER, "msg_history_cannt_add_some_dest");
		histErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_SOME_SETTINGS,
				"msg_history_cannt_add_some_settings");
		histErrMsgMap.put(ERR_MSG_ID_CANNT_ADD_SOME_DEST_SETTINGS,
				"msg_history_cannt_add_some_dest_settings");
	}


	/**
	 * アドレス帳宛先
	 * @param destKind : 宛先種別
	 * @param entryId : エントリーID
	 * @param mailToCcBcc : 宛先種別（MAILの時のみ）
	 * @param keyDisplay : 表示用名前
	 * @param mailAddress : メールアドレス（MAILの時のみ）
	 * @param path : フォルダPATH（FOLDERの時のみ）
	 * @param serverName : サーバ名（FOLDERの時のみ）
	 * @param portNumber : ポート番号（FOLDERの時のみ）
	 * @param entryKind : エントリー種別
	 * @param entryList : エントリーリスト（エントリー種別がGroupの時のみ）
	 */
	public static DestinationSettingItem createAddressbookDestinationSetting(
			AddressbookDestinationSetting.DestinationKind destKind,
			String entryId,
			AddressbookDestinationSetting.MailToCcBcc mailToCcBcc,
			String keyDisplay,
			String mailAddress,
			String path,
			String serverName,
			Integer portNumber,
			Entry.EntryKind entryKind,
			List<String> entryList,
			int registNumber,
			String name) {
		// Copies every argument unchanged into a new item; the fields that do not apply to the
		// kind (path for mail, address for folder) are stored as given, often null.
		AddressbookDestinationSetting dest = new AddressbookDestinationSetting();
		dest.setDestinationKind(destKind);
		dest.setEntryId(entryId);
		dest.setMailToCcBcc(mailToCcBcc);
		dest.setKeyDisplay(keyDisplay);
		dest.setMailAddress(mailAddress);
		dest.setPath(path);
		dest.setServerName(serverName);
		dest.setPortNumber(portNumber);
		dest.setEntryKind(entryKind);
		dest.setEntryList(entryList);
		dest.setRegistrationNo(registNumber);
		dest.setName(name);

		return dest;
	}

	/**
	 * マニュアル宛先
	 * @param mailAddress : メールアドレス
	 * @param mailToCcBcc : メールアドレス宛先種別
	 */
	public static DestinationSettingItem createMailAddressManualDestinationSetting(String mailAddress,
			MailAddressManualDestinationSetting.MailToCcBcc mailToCcBcc) {
		// Builds a directly entered address item; it has no entry ID, so mEntryMap never counts
		// it.
		MailAddressManualDestinationSetting dest = new MailAddressManualDestinationSetting();
		dest.setMailAddress(mailAddress);
		dest.setMailToCcBcc(mailToCcBcc);

		return dest;
	}

	public void setDestinationKind(AddressbookDestinationSetting.DestinationKind destinationKind){
		mDestinationKind = destinationKind;
	}

	public AddressbookDestinationSetting.DestinationKind getDestinationKind() {
		return mDestinationKind;
	}



	public void setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc mailToCcBcc){
		mMailToCcBcc = mailToCcBcc;

	}
	public AddressbookDestinationSetting.MailToCcBcc getMailToCcBcc() {
		return mMailToCcBcc;
	}

	public void setTabName(String tabName) {
		mTabName = tabName;
	}

	public String getTabName() {
		return mTabName;
	}

	public void setTagId(int id){
		mTagId = id;

	}

	public int getTagid(){
		return mTagId;
	}

	/**
	 * Cycles the index 0 → 1 → 2 → 0: at 2 or above it resets to 0, otherwise it increments, so
	 * calling it three times from 0 returns to 0.
	 */
	public void countTagListIndex(){
		int i = 0;
		if(2<=mTabListIndex){
			i = 0;
			mTabListIndex = i;
		}else{
			mTabListIndex++;
			i = mTabListIndex;
			mTabListIndex = i;
		}
	}

	public void clearTagListIndex(){
		mTabListIndex = 0;
	}

	public int getTagListIndex(){
		return mTabListIndex;
	}


	//宛先情報保持
	public DestinationSetting getDestinationSetting() {
		// Returns the held instance itself; adding or removing through it skips the mEntryMap
		// bookkeeping done by the methods below.
		return mDestSetting;
	}

	/**
	 * FOLDER is checked first, so a folder item is always counted under "folder" whatever its
	 * mailToCcBcc; a mail item whose mailToCcBcc is null is not counted but is still added to the
	 * list.
	 */
	public void addDestinationSettingItem(DestinationSettingItem item) {
        if (item instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;

            //宛先種別毎に登録数を管理
            if (destItem.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
                addEntry(ADDRESS_DESTKIND_FOLDER,destItem.getEntryId(), destItem.getEntryList());
            } else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.TO) {
                addEntry(ADDRESS_DESTKIND_MAILTO,destItem.getEntryId(), destItem.getEntryList());
            } else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.CC) {
                addEntry(ADDRESS_DESTKIND_MAILCC,destItem.getEntryId(), destItem.getEntryList());
            } else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.BCC) {
                addEntry(ADDRESS_DESTKIND_MAILBCC,destItem.getEntryId(), destItem.getEntryList());
            }
        }

		// Runs for every item, counted or not, including manual items, which getDestRegistCount
		// and checkDestinationLimit count by scanning the list instead.
		mDestSetting.add(item);
	}

	/**
	 * Mirrors addDestinationSettingItem; the whole entry ID is dropped from its kind's map, so if
	 * the same ID was added twice under one kind, a single delete uncounts both.
	 */
	public void deleteDestinationSettingItem(DestinationSettingItem item) {
		if (item instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;

			//宛先種別毎の登録数から削除
			if (destItem.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
				deleteEntry(ADDRESS_DESTKIND_FOLDER,destItem.getEntryId());
			} else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.TO) {
				deleteEntry(ADDRESS_DESTKIND_MAILTO,destItem.getEntryId());
			} else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.CC) {
				deleteEntry(ADDRESS_DESTKIND_MAILCC,destItem.getEntryId());
			} else if (destItem.getMailToCcBcc() == AddressbookDestinationSetting.MailToCcBcc.BCC) {
				deleteEntry(ADDRESS_DESTKIND_MAILBCC,destItem.getEntryId());
			}
		}
		mDestSetting.remove(item);
	}

	public void setSelectedItem(DestinationSettingItem item) {
		mSelectedItem = item;
	}

	public DestinationSettingItem getSelectedItem() {
		return mSelectedItem;
	}

	public void setBackKeyVisibility(int v) {
		mBackKeyVisibility = v;
	}

	public int getBackKeyVisibility() {
		return mBackKeyVisibility;
	}

	public void setMaxBroadcastNumber(MaxBroadcastNumberSupported maxBroadcastNumber){
		mMaxBroadcastNumber = maxBroadcastNumber;
	}

	/**
	 * 宛先登録数数え上げ
	 * @param entryId 宛先追加用　エントリーID
	 * @param entryList 宛先追加用　宛先エントリーリスト
	 * @param mailKind :宛先種別（folder, mail_to, mail_cc, mail_bcc）
	 */

	private void addEntry(String mailKind,String entryId, List<String> entryList) {

		// put replaces an existing key, so adding the same entry ID twice under one kind keeps one
		// record holding the newer member list; the new map is stored only when the kind has no
		// map yet.
		Map<String, List<String>> entryListMap = new HashMap<String, List<String>>();
		entryListMap.put(entryId, entryList);
		if (mEntryMap.containsKey(mailKind)) {

			Map<String, List<String>> map = mEntryMap.get(mailKind);
			map.put(entryId, entryList);

		} else {
			mEntryMap.put(mailKind, entryListMap);
		}
	}

	/**
	 * 宛先登録数から削除
	 * @param entryId
	 * @param mailKind :宛先種別（folder, mail_to, mail_cc, mail_bcc）
	 */

	private void deleteEntry(String mailKind,String entryId) {

		// Does nothing when nothing was ever recorded for the kind.
		Map<String, List<String>> map = mEntryMap.get(mailKind);
		if(null != map){
			map.remove(entryId);
		}
	}

	/**
	 * Clears only the counts; mDestSetting keeps its items.
	 */
	public void deleteEntryMap() {
		mEntryMap.clear();
	}

	/**
	 * 登録宛先数の個数取得
	 * @param destKindFlg 宛先種別。"all"の場合は直接入力も含めた全件
	 * @return
	 */
	public int getDestRegistCount(String destKindFlg){
		// IDs are made unique only within each kind, so for "all" an entry chosen as both TO and
		// CC counts twice. Example: folder {A:null}, mail_to {G:[B,C], B:null} and one manual item
		// gives 1 + 2 + 1 = 4. A kind with no map counts 0.
		List<String> entryList = new ArrayList<String>();

		if(destKindFlg.equals(ADDRESS_DESTKIND_ALL)){
			for( String key : mEntryMap.keySet()){
				Map<String, List<String>> entryListMap = mEntryMap.get(key);

				entryList.addAll(getEntryList(entryListMap));
			}

			for (DestinationSettingItem item : getDestinationSetting().getItems()) {
				if (item instanceof MailAddressManualDestinationSetting) {
					entryList.add("manual");
				}
			}

		}else{
			Map<String, List<String>> entryListMap = mEntryMap.get(destKindFlg);
			entryList.addAll(getEntryList(entryListMap));
		}

		return entryList.size();
	}

	/**
	 * エントリー数取得
	 * @param entryListMap
	 * @return
	 */
	private List<String> getEntryList(Map<String, List<String>> entryListMap) {
		// A group contributes its member IDs and a single entry contributes its own key;
		// contains() makes repeats count once. Example: {G:[B,C], B:null} yields [B, C], size 2.
		List<String> entryList = new ArrayList<String>();
		if(entryListMap != null){
		for( String key : entryListMap.keySet()){
			List<String> list = null;
			list = entryListMap.get(key);
			if(list != null){
				for(String entryId :list){
					if(!entryList.contains(entryId))entryList.add(entryId);
				}
			}else{
				if(!entryList.contains(key))entryList.add(key);

			}
		}
		}
		return entryList;
	}

	//画面遷移時再選択用

	public DestinationSettingItem serchItem(AddressbookDestinationSetting.DestinationKind destKind,Entry entry,AddressbookDestinationSetting.MailToCcBcc mailToCcBcc){
		// Compares kind, entry ID and mailToCcBcc, and returns the last matching address-book
		// item, or null; manual items are never matched.
		DestinationSettingItem rtn = null;
		for (DestinationSettingItem item : getDestinationSetting().getItems()) {
			if (item instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting dest = (AddressbookDestinationSetting) item;
				if(dest.getDestinationKind() == destKind &&
						dest.getEntryId().equals(entry.getEntryId()) &&
						dest.getMailToCcBcc() == mailToCcBcc){
					rtn = dest;
				}
			}
		}
		return rtn;
	}

	/**
	 * 同報OVERチェック
	 * @param kind 入力種別（address または direct）
	 * @param eListSize 宛先個数
	 * @return true = OK NG = false
	 */
	public boolean checkDestinationLimit(String kind,int eListSize){
		// Returns true when adding eListSize more destinations stays within the limits. In MAIL
		// mode the first test uses Java precedence (&& before ||): the address-book mail limit
		// applies to "address" and the manual limit to "direct"; then all mail together is checked
		// against getSupportedMails, then everything against getSupportedTotals. Example:
		// supportedMails 100, addressMail 98, eListSize 3, kind "address" gives 101 > 100, so
		// false. Any other mode returns true without checks.
		boolean rtn = true;
		int manualMail = 0;

		// Folder and mail counts come from mEntryMap, so a group counts as its members, not as one
		// destination.
		int addressFolder = getDestRegistCount(ADDRESS_DESTKIND_FOLDER);
		int addressMail = getDestRegistCount(ADDRESS_DESTKIND_MAILTO) +
				getDestRegistCount(ADDRESS_DESTKIND_MAILCC) +
				getDestRegistCount(ADDRESS_DESTKIND_MAILBCC);
		//直接入力メールチェック
		for (DestinationSettingItem item : getDestinationSetting().getItems()) {
			if (item instanceof MailAddressManualDestinationSetting) {
				manualMail = manualMail + 1;
			}
		}
		//宛先種別毎にチェック
		if (getDestinationKind() == AddressbookDestinationSetting.DestinationKind.MAIL) {
			if(mMaxBroadcastNumber.getSupportedMails() < addressMail + eListSize && kind.equals(ADDRESS)||
					mMaxBroadcastNumber.getSupportedManualMails() < manualMail + eListSize && kind.equals(DIRECT)){
				rtn = false;
			}else if(mMaxBroadcastNumber.getSupportedMails() < manualMail + addressMail + eListSize){
				rtn = false;
			}else if(mMaxBroadcastNumber.getSupportedTotals() <
					addressMail + manualMail + addressFolder + eListSize){
				rtn = false;
			}
		} else if (getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
			if(mMaxBroadcastNumber.getSupportedFolders() < eListSize + addressFolder){
				rtn = false;
			}else if(mMaxBroadcastNumber.getSupportedTotals() <
					addressMail + manualMail + addressFolder + eListSize){
				rtn = false;
			}
		}
		return rtn;
	}


//	 設定時データ作成



	/**
	 * 保持しているデータをプログラム登録用にエンコードする
	 * @param registGroup falseの場合、グループは内包するアドレスに展開する
	 * @return
	 */
	public String createRegistDestinationSettingData(boolean registGroup){
		//宛先セッティングリスト作成
		List<Map<String,Object>> listMap = createDestinationSettingList("program", registGroup);
		// Always uses "program" mode, so entry names are left out of the encoded data.
		ArrayInfoAddress arrayInfoAddress = new ArrayInfoAddress(listMap);
		return arrayInfoAddress.toEncode();
	}

	/**
	 * 保持している宛先データをListに格納する
	 * @param mode : プログラムには必要ない属性情報はjobHistoryモードの場合に追加する
	 * @param registGroup falseの場合、グループは内包するアドレスに展開する
	 * @return
	 */
	public List<Map<String,Object>> createDestinationSettingList(String mode, boolean registGroup){
		// Address-book items become maps with destinationType "addressbook" and the getValue()
		// strings of entryKind, mailToCcBcc and destinationKind. checkAddData drops repeats of the
		// same entry ID, mailToCcBcc and destination kind. With registGroup false, a group is
		// replaced by one ADDRESS map per member fetched from the server. Any item that is not
		// address-book is cast to the manual type.
		List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();
		//宛先セッティングリスト作成
		for (DestinationSettingItem item : mDestSetting.getItems()) {
			Map<String, Object> mapDest = new HashMap<String,Object>();
			Map<String, Object> mapObject = new HashMap<String,Object>();
			EntryData entryData;
			if(item instanceof AddressbookDestinationSetting){
				AddressbookDestinationSetting addressDest = (AddressbookDestinationSetting)item;
				if (registGroup ||
						addressDest.getEntryKind() != Entry.EntryKind.GROUP) {
					entryData =
							new EntryData(addressDest.getEntryId(),
									addressDest.getMailToCcBcc(),
									addressDest.getDestinationKind(),
									addressDest.getEntryKind());

					if (checkAddData(listMap, entryData)) {

						mapDest.put("destinationType", "addressbook");
						mapDest.put("entryKind", addressDest.getEntryKind().getValue());
						mapDest.put("mailToCcBcc",
								addressDest.getMailToCcBcc().getValue());
						mapDest.put("destinationKind",
								addressDest.getDestinationKind()
										.getValue());
						// The name is added only in "jobHistory" mode; for a group kept whole it
						// is the group's own name.
						if (mode.equals("jobHistory")) {
							mapDest.put("name", addressDest.getName());
						}
						mapObject.put("entryId", addressDest.getEntryId());
						InfoAddress.InfoAddressbookDestinationSetting infoAddressDest =
								new InfoAddress.InfoAddressbookDestinationSetting(
										mapObject);

						mapDest.put("addressbookDestinationSetting",
								infoAddressDest);

						listMap.add(mapDest);
					}
				} else {
					List<Entry> entryReturnlist = new ArrayList<Entry>();
					// GetGroupEntryTask reads this field to decide whether to filter members by
					// folder or by mail, so it must be set before the task starts.
					mDestinationKind = addressDest.getDestinationKind();

					// Blocks until both lookup tasks finish; if they fail, the list is empty and
					// the group adds nothing.
					List<Entry> getGroupEntryList = getGroupEntryList(
							addressDest.getEntryId(), entryReturnlist);

					for (Entry entry : getGroupEntryList) {
						entryData =
								new EntryData(entry.getEntryId(),
										addressDest.getMailToCcBcc(),
										addressDest.getDestinationKind(),
										Entry.EntryKind.ADDRESS);

						//データ重複確認
						if (checkAddData(listMap, entryData)) {
							// Fresh maps for each member, so each list element is a separate map
							// rather than one map shared and overwritten.
							mapDest = new HashMap<String, Object>();
							mapObject = new HashMap<String, Object>();
							mapDest.put("destinationType", "addressbook");
							mapDest.put("entryKind", Entry.EntryKind.ADDRESS.getValue());
							mapDest.put("mailToCcBcc",
									addressDest.getMailToCcBcc().getValue());
							mapDest.put("destinationKind",
									addressDest.getDestinationKind()
											.getValue());
							if (mode.equals("jobHistory")) {
								mapDest.put("name", entry.getName());
							}
							mapObject.put("entryId", entry.getEntryId());
							InfoAddress.InfoAddressbookDestinationSetting infoAddressDest =
									new InfoAddress.InfoAddressbookDestinationSetting(
											mapObject);

							mapDest.put("addressbookDestinationSetting",
									infoAddressDest);
							listMap.add(mapDest);
						}
					}
				}
			}else{
				MailAddressManualDestinationSetting manualDest = (MailAddressManualDestinationSetting)item;
				mapDest.put("destinationType", "manual");
				// Stores the enum object itself, not its getValue() string as the address-book
				// branch does.
				mapDest.put("mailToCcBcc", manualDest.getMailToCcBcc());
				mapObject.put("mailAddress", manualDest.getMailAddress());
				InfoAddress.InfoManualDestinationSetting infoManualDest =
						new InfoAddress.InfoManualDestinationSetting(mapObject);
				mapDest.put("manualDestinationSetting", infoManualDest);
				listMap.add(mapDest);
			}
		}

		return listMap;
	}

	/**
	 * entryId & 宛先種別・送信種別の重複チェック
	 * @param listMap エントリーのリスト
	 * @param entryData 重複チェックするエントリー
	 * @return false→重複あり true→重複なし
	 */
	private boolean checkAddData(List<Map<String, Object>> listMap, EntryData entryData) {
		// Only address-book maps are compared, and matching ignores entryKind. Example: group G
		// kept whole as TO mail blocks a later ADDRESS entry G as TO mail, but not G as CC.
		boolean rtn = true;
		for (Map<String, Object> dest : listMap) {
			InfoAddress.InfoAddressbookDestinationSetting infoAddressDest =
					(InfoAddress.InfoAddressbookDestinationSetting)dest.get("addressbookDestinationSetting");
			if(infoAddressDest == null){
				continue;
			}
			Object getMail = dest.get("mailToCcBcc");

			Object getDestKind = dest.get("destinationKind");
			if (infoAddressDest.getEntryId().equals(entryData.mEntryId) &&		//entryId
					entryData.mMailToCcBcc.getValue().equals(getMail) &&		//送信種別
					entryData.mDestinationKind.getValue().equals(getDestKind)) {//宛先種別
				rtn = false;
			}
		}
		return rtn;
	}


	/**
	 * Runs GetGroupEntryTask to get the member IDs, then GetEntryListTask to fetch those entries,
	 * waiting on each with get(); an interrupt or execution failure is only printed, so a failure
	 * leaves the result without entries.
	 */
	private List<Entry> getGroupEntryList(String entryId, List<Entry> entryReturnlist) {
		//エントリーID取得
		GetGroupEntryTask groupTask = new GetGroupEntryTask();
		CompatUtils.executeTask(groupTask, entryId);

		List<String> groupEntryList = null;

		try {
			groupEntryList = groupTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		//エントリーリスト取得
		GetEntryListTask entryTask = new GetEntryListTask();
		CompatUtils.executeTask(entryTask, groupEntryList);

		List<Entry> tmpEntryList = new ArrayList<Entry>();
		try {
			tmpEntryList = entryTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		for (Entry tmpEntry : tmpEntryList) {
			entryReturnlist.add(tmpEntry);
		}
		return entryReturnlist;
	}


	/**
	 * プログラム、履歴から呼び出された時に宛先情報を読み込む
	 * @param destDataList プログラムから登録された時の情報
	 * @return errorMessageID 失敗時にエラーメッセージを返す
	 */
	@SuppressWarnings("unchecked")
	public int loadDestinationSettingData(List<Map<String, Object>> destDataList) {
		//（送信種別・宛先種別・エントリIdを保持）
		List<EntryData> entryDataList = new ArrayList<DestinationSettingDataHolder.EntryData>();

		// Reset before loading; GetEntryListTask, started below, may set it again to
		// ERR_MSG_ID_CANNT_ADD_DELETED_DEST from its thread.
		mErrorMessageID = ERR_MSG_ID_NO_ERROR;

		Map<String, Object> map;
		for (Iterator<Map<String, Object>> iterator = destDataList.iterator(); iterator
				.hasNext();) {
			map = iterator.next();
			//アドレス帳設定の時
			if(map.containsKey("addressbookDestinationSetting")){
				InfoAddress.InfoAddressbookDestinationSetting address =
			    		new InfoAddress.InfoAddressbookDestinationSetting((Map<String, Object>) map.get("addressbookDestinationSetting"));

			    AddressbookDestinationSetting.MailToCcBcc mailToCcBcc = null;	//送信種別
			    Object getMailToCcBcc = map.get("mailToCcBcc");						//取得した送信種別
			    // Any value that is not the TO or CC value, including an unknown one, becomes BCC;
			    // getValue() strings are compared here.
			    if(getMailToCcBcc.equals(AddressbookDestinationSetting.MailToCcBcc.TO.getValue())){
			    	mailToCcBcc = AddressbookDestinationSetting.MailToCcBcc.TO;
			    }else if(getMailToCcBcc.equals(AddressbookDestinationSetting.MailToCcBcc.CC.getValue())){
			    	mailToCcBcc = AddressbookDestinationSetting.MailToCcBcc.CC;
			    }else{
			    	mailToCcBcc = AddressbookDestinationSetting.MailToCcBcc.BCC;
			    }

			    AddressbookDestinationSetting.DestinationKind destKind = null;	//宛先種別
			    Object getDestKind = map.get("destinationKind");					//取得した宛先種別
			    // Anything other than the folder value is read as MAIL.
			    if(getDestKind.equals(AddressbookDestinationSetting.DestinationKind.FOLDER.getValue())){
			    	destKind = AddressbookDestinationSetting.DestinationKind.FOLDER;
			    }else{
			    	destKind = AddressbookDestinationSetting.DestinationKind.MAIL;
			    }

			    Entry.EntryKind entryKind = null;      //エントリータイプ
			    Object getEntryKind = map.get("entryKind");           //エントリータイプ種別
                if (getEntryKind.equals(Entry.EntryKind.ADDRESS.getValue())) {
                    entryKind = Entry.EntryKind.ADDRESS;
                } else if (getEntryKind.equals(Entry.EntryKind.GROUP.getValue())) {
                    entryKind = Entry.EntryKind.GROUP;
                } else {
                    // ADDRESS/GROUP以外のエントリータイプはEntry.EntryKind.SENDERとして処理する
                    entryKind = Entry.EntryKind.SENDER;
                }

			    entryDataList.add(new DestinationSettingDataHolder.EntryData(address.getEntryId(), mailToCcBcc, destKind,entryKind));
			}else if(map.containsKey("manualDestinationSetting") ){
				InfoAddress.InfoManualDestinationSetting manual =  new InfoAddress.InfoManualDestinationSetting((Map<String, Object>) map.get("manualDestinationSetting"));

 			    MailAddressManualDestinationSetting.MailToCcBcc mailToCcBcc = null;	//送信種別
			    String getMailToCcBcc = (String)map.get("mailToCcBcc");						//取得した送信種別
			    // Manual records are matched against the address-book enum's toString(), not
			    // getValue(); an unmatched value leaves mailToCcBcc null, and the item is still
			    // added.
			    if(AddressbookDestinationSetting.MailToCcBcc.TO.toString().equals(getMailToCcBcc)){
			    	mailToCcBcc = MailAddressManualDestinationSetting.MailToCcBcc.TO;
			    }else if(AddressbookDestinationSetting.MailToCcBcc.CC.toString().equals(getMailToCcBcc)){
			    	mailToCcBcc = MailAddressManualDestinationSetting.MailToCcBcc.CC;
			    }else if(AddressbookDestinationSetting.MailToCcBcc.BCC.toString().equals(getMailToCcBcc)){
			    	mailToCcBcc = MailAddressManualDestinationSetting.MailToCcBcc.BCC;
			    }
			    addDestinationSettingItem(createMailAddressManualDestinationSetting(manual.getMailAddress(), mailToCcBcc));
			}
		}
		// One task fetches all the collected IDs; it splits them into batches itself and flags
		// ERR_MSG_ID_CANNT_ADD_DELETED_DEST when a batch returns fewer entries than requested.
		if(entryDataList.size() != 0){
			GetEntryListTask task = new GetEntryListTask();
			List<String> entryIdList = new ArrayList<String>();
			for(Iterator<EntryData> iterator = entryDataList.iterator(); iterator.hasNext();){
				EntryData entryIdData = iterator.next();
				entryIdList.add(entryIdData.mEntryId);
			}

			CompatUtils.executeTask(task, entryIdList);
			List<Entry> entryList = null;

			try {
				entryList = task.get();
			}catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

			// If the fetch failed completely, entryList is null and nothing address-based is
			// added. An ID missing from the response, or an entry with empty values, is skipped
			// here without its own error.
			if(entryList != null){
				for(Iterator<DestinationSettingDataHolder.EntryData> iterator = entryDataList.iterator(); iterator.hasNext();){
					EntryData data = iterator.next();
					Entry entry = null;

					for(Iterator<Entry> iterator1 = entryList.iterator(); iterator1.hasNext();){
						Entry tmpEntry = iterator1.next();
						if(data.mEntryId.equals(tmpEntry.getEntryId())){
							entry = tmpEntry;
						}
					}
					if(entry != null && entry.getValues().size() !=0){
						Entry.ProtectionObjectData protectionData = entry.getProtectionData().getProtectionObjectData();
						//フォルダ保護有のフォルダ宛先はNG
						if(data.mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER && protectionData.getValues().size() !=0 && protectionData.getFolderDestination()){
							mErrorMessageID = ERR_MSG_ID_CANNT_ADD_PROTECTED_FOLDER;
							Log.i(TAG, "[HISTORY]mErrorMessageID:" + mErrorMessageID );
						} else {
							List<String> kindList = entry.getEntryKind();
							//エントリー種別アドレスの宛先のみOK
							if(kindList == null || !kindList.contains(Entry.EntryKind.ADDRESS.getValue())) {
								mErrorMessageID = ERR_MSG_ID_CANNT_ADD_DELETED_DEST;
								Log.i(TAG, "[HISTORY]mErrorMessageID:" + mErrorMessageID );
								continue;
							}

							String encryption = entry.getCertificateData().getEncryption();
							// A mail destination whose certificate encryption is ALL is rejected
							// with the same ID 1.
							if(data.mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL && Entry.EncryptionKind.ALL.getValue().equals(encryption)){
								mErrorMessageID = ERR_MSG_ID_CANNT_ADD_DELETED_DEST;
								Log.i(TAG, "[HISTORY]mErrorMessageID:" + mErrorMessageID );
							} else {
								// entryList is passed as null, so the restored item counts as its
								// own ID in mEntryMap; a restored GROUP kind cannot reach here
								// because of the kind check above.
								addDestinationSettingItem(createAddressbookDestinationSetting(
										data.mDestinationKind, // 宛先種別
										entry.getEntryId(), // エントリーID
										data.mMailToCcBcc, // メールtoccbcc
										entry.getKeyDisplay(), // キー名称
										entry.getMailData()
											.getMailAddress(), // メールアドレス
										entry.getFolderData().getPath(), // フォルダパス
										entry.getFolderData().getServerName(), // サーバ名
										entry.getFolderData().getPortNumber(), // ポート番号
										data.mEntryKind, 	// エントリータイプ
										null, 	// エントリーリスト
										entry.getRegistrationNumber(), // 登録番号
										entry.getName() 	// 名称
										));
							}
						}
					}
				}
			}
		}
		// Only the last error set survives. Example: a protected folder (3) followed by an
		// encrypted mail entry (1) returns 1.
		return mErrorMessageID;
	}


	/**
	 * Backoff for 401 retries: attempts 0 to 4 wait 400 ms, and from 5 on they wait 2000 ms, so
	 * getWaitTime(4) is 400 and getWaitTime(5) is 2000.
	 */
	public static int getWaitTime(int retryCount) {
		int rtn = 2000;
		if ( retryCount < 5 ) rtn = 400;
		return rtn;
	}


	/**
	 * Key of a destination while it is loaded or de-duplicated: entry ID, mailToCcBcc, destination
	 * kind and entry kind.
	 */
	private class EntryData {
		private String mEntryId;
		private AddressbookDestinationSetting.MailToCcBcc mMailToCcBcc;
		private AddressbookDestinationSetting.DestinationKind mDestinationKind;
		private Entry.EntryKind mEntryKind;

		public EntryData(String entryId,
				AddressbookDestinationSetting.MailToCcBcc mailToCcBcc,
				AddressbookDestinationSetting.DestinationKind destKind,
				Entry.EntryKind entryKind) {
			mEntryId = entryId;
			mMailToCcBcc = mailToCcBcc;
			mDestinationKind = destKind;
			mEntryKind = entryKind;
		}
	}

//	ADD時エントリチェック用ソースここから


	/**
	 * 宛先を選択しようとしたエントリーが、宛先として使えるかチェック
	 * @param entry 対象
	 * @param destKind 宛先種別
	 * @return true=アドレス帳選択、false=宛先として使えない
	 */
	public boolean checkAddEntryList(Entry entry, AddressbookDestinationSetting.DestinationKind destKind) {
		//判定用フラグ
		boolean ret = false;
		// destUseFlg is set when the kind list holds the address value, and groupFlg when it holds
		// the group value; if both are present, the address branch is taken.
		boolean destUseFlg = false;
		boolean groupFlg = false;

		//エントリーの中身が「アドレス」であるかどうかチェック
		List<String> kindList = entry.getEntryKind();
		if (kindList != null) {
			for (Iterator<String> iterator = kindList.iterator(); iterator.hasNext();) {
				String kind = iterator.next();
				//アドレス種別
				if(Entry.EntryKind.ADDRESS.getValue().equals(kind)){
					destUseFlg = true;
				}else if(Entry.EntryKind.GROUP.getValue().equals(kind)){
					groupFlg = true;
				}
			}
		}

		//Entrykindがaddress
		if(destUseFlg){
			//現在モードFLDの場合チェック
			if(destKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
				// Usable as a folder when folder-destination protection is null or false.
				Boolean folderProtection = false;//フォルダ保護にチェックを入れる[フォルダを宛先にできない場合]があるかないか
				folderProtection = entry.getProtectionData().getProtectionObjectData().getFolderDestination();
				if (folderProtection == null || (folderProtection != null && !folderProtection)) {
					ret = true;
				}
			//現在モードMAILの場合チェック
			}else{

				// Usable as mail unless the certificate encryption equals the ALL value.
				String encryption = entry.getCertificateData().getEncryption();

				//デバイスアドレス帳から取得したメール宛先は暗号化設定が有の場合は設定できない
				if (encryption == null || !encryption.equals(Entry.EncryptionKind.ALL.getValue())){
					ret = true;
				}else{
					Log.i(TAG, "encryption = ALL");
				}
			}
		//Entrykindがgroup
		}else if(groupFlg){
			//現在モードFLDの場合チェック
			if(destKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
				Boolean folderProtection = false;//フォルダ保護にチェックを入れる[フォルダを宛先にできない場合]があるかないか
				folderProtection = entry.getProtectionData().getProtectionObjectData().getFolderDestination();
				if (folderProtection == null || (folderProtection != null && !folderProtection)) {
					ret = true;
				}else{
					ret = false;
					return ret;
				}
			}else{
				//デバイスアドレス帳から取得したメール宛先は暗号化設定が有の場合は設定できない
				String encryption = entry.getCertificateData().getEncryption();

				if (encryption != null && encryption.equals(Entry.EncryptionKind.ALL.getValue())){
					ret = false;
					Log.i(TAG, "encryption = ALL");
					return ret;
				}else{
					ret = true;
				}
			}

			// Each pass builds a new request with expandGroups=1 plus hasProtectionCode=1 for
			// folders or encryption=all for mail, to find members that cannot be used; a 401
			// retries with backoff, and any other failure leaves a null response and returns
			// false.
			for (int i = 0; i < 100; i++) {
				//グループの内包エントリーリスト取得

				Request reqGetGrp = getAddressRequest();
				RequestQuery query = new RequestQuery();
				query.put(EXPAND_GROUPS, String.valueOf(1));
				reqGetGrp.setQuery(query);

				Response<GetGroupResponseBody> resGetGrp = null;

				if(destKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
					query.put(HAS_PROTECTION_CODE, String.valueOf(1));
				}else{
					query.put(ENCRYPTION, ADDRESS_DESTKIND_ALL);
				}

				try {
					resGetGrp = mAddressbook.getGroup(reqGetGrp, entry.getEntryId());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					if (401 == e.getStatusCode()) {
						// i counts passes of this loop, so a 401 is retried on passes 0 to 34 with
						// getWaitTime(i) between them.
						if ( API_UNAUTHORIZED_RETRY_COUNT > i ){
							try { Thread.sleep(getWaitTime(i)); }
							catch (InterruptedException e1) { }
							continue;
						}
						else break;
					}
				}
				// Zero matching members means no member is protected or encrypted, so the group is
				// queried again with the usability filters; a positive count returns false.
				if (resGetGrp != null && resGetGrp.getBody().getEntryNum() <= 0) {

					GetGroupResponseBody getGroup;

					// Swaps the blocking filter for hasFolder or hasEmail and adds
					// addressKind=address, so the second count covers address members that have
					// the needed destination.
					if(destKind == AddressbookDestinationSetting.DestinationKind.FOLDER){
						query.remove(HAS_PROTECTION_CODE);
						query.put(HAS_FOLDER, String.valueOf(1));
					}else{
						query.remove(ENCRYPTION);
						query.put(HAS_EMAIL, String.valueOf(1));
					}
					//宛先を持つアドレスエントリーがあるかチェック
					query.put(ADDRESS_KIND, "address");

					Response<GetGroupResponseBody> resGetGrp1 = null;

					try {
						resGetGrp1 = mAddressbook.getGroup(reqGetGrp, entry.getEntryId());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						e.printStackTrace();
						if (401 == e.getStatusCode()) {
							if ( API_UNAUTHORIZED_RETRY_COUNT > i ){
								try { Thread.sleep(getWaitTime(i)); }
								catch (InterruptedException e1) { }
								continue;
							}
							else break;
						}
					}
					// A failed second query makes the group unusable.
					if(resGetGrp1 == null){
						ret = false;
						return ret;
					}
					getGroup = resGetGrp1.getBody();
					// Example: entryNum 3, entryNumAcl 4 and entryNumAll 5 set both
					// SOME_INVALID_DESTINATION and DO_NOT_HAVE_ACCESS_PRIVILEGES; equal counts set
					// neither.
					if(!getGroup.getEntryNum().equals(getGroup.getEntryNumAcl())){
						entry.setValue(SOME_INVALID_DESTINATION, true);
					}
					if(!getGroup.getEntryNumAcl().equals(getGroup.getEntryNumAll())){
						entry.setValue(DO_NOT_HAVE_ACCESS_PRIVILEGES, true);
					}

					// Stores the member list on the Entry itself, where a caller can read it under
					// ENTRY_LIST.
					entry.setValue(ENTRY_LIST, getGroup.getEntryList());

					ret = true;
					break;

				} else {
					ret = false;
					return ret;
				}
			}
		}

		return ret;
	}

	/**
	 * エントリー取得タスク
	 * @param entryId 取得エントリーID
	 * @return
	 */
	private class GetGroupEntryTask extends AsyncTask<String, Void, List<String>> {

		/**
		 * Fetches a group's expanded member IDs filtered by the outer mDestinationKind, trying up
		 * to API_RETRY_COUNT times. It returns an empty list when every attempt fails, and null
		 * only when cancelled.
		 */
		@Override
		protected List<String> doInBackground(String... params) {

			Request reqGetGrp = getAddressRequest();
			RequestQuery query = new RequestQuery();
			query.put(EXPAND_GROUPS, String.valueOf(1));
			if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.FOLDER) {
				query.put(HAS_FOLDER, "1");
			} else {
				query.put(HAS_EMAIL, "1");
			}
			reqGetGrp.setQuery(query);

			Response<GetGroupResponseBody> resGetGrp = null;
			for (int i = 0; i < API_RETRY_COUNT; i++) {
				if (isCancelled()) return null;
				try {
					resGetGrp = mAddressbook.getGroup(reqGetGrp, params[0]);
					break;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					if (e.isNotRetryStatus()) {
						// A 404 is retried but counts against the retry budget, so repeated 404s
						// end when the budget runs out.
						if ( 404 == e.getStatusCode() ) { continue; }
						// A 401 is retried while i is below API_UNAUTHORIZED_RETRY_COUNT; i counts
						// all attempts so far.
						if ( 401 == e.getStatusCode() && API_UNAUTHORIZED_RETRY_COUNT > i ){
							try { Thread.sleep(getWaitTime(i)); }
							catch (InterruptedException e1) { }
							continue;
						}
						// Any other non-retryable status stops the attempts, leaving resGetGrp
						// null.
						break;
					}
				}
				// The 100 ms pause follows IOExceptions and retryable statuses; the 404 and 401
				// branches skip it through continue.
				try { Thread.sleep(API_RETRY_TIME); }
				catch (InterruptedException e) { e.printStackTrace(); }
			}
			List<String> list = new ArrayList<String>();
			if (resGetGrp != null) {
				list = resGetGrp.getBody().getEntryList();
			}
			return list;
		}
	}

	/**
	 * エントリーリスト取得タスク
	 * @param entryIdList 取得対象エントリーIDリスト
	 * @return
	 */
	private class GetEntryListTask extends AsyncTask<List<String>, Void, ArrayList<Entry>> {

		@Override
		protected ArrayList<Entry> doInBackground(List<String>... params) {

			// Collects entry IDs into queries that are closed once they report ten or more
			// parameters, and sends each one with up to API_RETRY_COUNT attempts. When cancelled,
			// it returns whatever was already collected.
			ArrayList<Entry> entryList = new ArrayList<Entry>();

			RequestQuery query = new RequestQuery();
			List<RequestQuery> listQuery = new ArrayList<RequestQuery>();

			for (String entryId : params[0]) {
				query.add("entryIds", entryId);

				if (10 <= query.getQueries().size()) {
					listQuery.add(query);
					query = new RequestQuery();
				}
			}
			if (query.getQueries().size() != 0) {
				listQuery.add(query);
			}

			for (RequestQuery reqQuery : listQuery) {
				Request request = getAddressRequest();
				request.setQuery(reqQuery);

				for(int i = 0; i < API_RETRY_COUNT; i++) {
					if (isCancelled()) return entryList;
					try {
						GetEntryListResponseBody body = mAddressbook.getEntryList(request).getBody();
						EntryArray entryArray = body.getEntriesData();
						for (Entry tmpEntry : entryArray) {
							entryList.add(tmpEntry);
						}
						Log.i(TAG, "[HISTORY]reqQuery.getQueries().size():" + reqQuery.getQueries().size() );
						Log.i(TAG, "[HISTORY]entryArray.size():" + entryArray.size() );
						//履歴登録の際にエントリーがすべて存在していない場合エラーとする
						if(reqQuery.getQueries().size() != entryArray.size()) {
							mErrorMessageID = ERR_MSG_ID_CANNT_ADD_DELETED_DEST;
							Log.i(TAG, "[HISTORY]mErrorMessageID:" + mErrorMessageID );
						}
						break;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						e.printStackTrace();
						if (e.isNotRetryStatus()) {
							if ( 404 == e.getStatusCode() ) { continue; }
							if ( 401 == e.getStatusCode() && API_UNAUTHORIZED_RETRY_COUNT > i ){
								try { Thread.sleep(getWaitTime(i)); }
								catch (InterruptedException e1) { }
								continue;
							}
							break;
						}
					}
					try { Thread.sleep(API_RETRY_TIME); }
					catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
			return entryList;

		}
	}

	/**
	 * Attempt limits shared by the tasks: 100 tries in general, 35 for 401 responses, and a 100 ms
	 * pause between ordinary retries.
	 */
	public final static int API_RETRY_COUNT = 100;
	public final static int API_UNAUTHORIZED_RETRY_COUNT = 35;
	private final static int API_RETRY_TIME = 100;

	/** New Cache MethodここからV */

	public Map<Integer, Tag> getCacheTagMap() {
		return mCacheTagMap;
	}

	public ArrayList<Entry> getCacheEntryList() {
		return mCacheEntryList;
	}


	public int getCacheEntryNum() {
		return mCacheEntryNum;
	}

	public int getCacheOffset() {
		return mCacheOffset;
	}

	public void setCacheFlag(boolean flag) {
		mGetCacheFlag = flag;
	}

	public boolean getCacheFlag() {
		return mGetCacheFlag;
	}

	/**
	 * Tag ID to Tag, in the order the API returned the tags; replaced whole by setCacheTagMap or
	 * GetCacheTagListTask.
	 */
	private Map<Integer, Tag> mCacheTagMap;

	/**
	 * タグリストキャッシュ
	 * @param tabList タグリストレスポンス
	 */
	public void setCacheTagMap(GetTagListResponseBody tabList) {
		// A null response leaves the previous cache in place.
		if (tabList != null) {
			Map<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();
			TagArray tagArray = tabList.getTags();
			for (int i = 0; i < tagArray.size(); i++) {
				Tag tag = tagArray.get(i);
				tagMap.put(tag.getTagId(), tag);
			}
			mCacheTagMap = tagMap;
		}
	}

	/**
	 * A response received beforehand is used once as the first page, then cleared, so a later run
	 * of the cache task starts with a request.
	 */
	GetEntryListResponseBody mFirstBootEntryList = null;

	public void setFirstBootEntryList (GetEntryListResponseBody entryList) {
		mFirstBootEntryList = entryList;
	}

	/**
	 * Pages through mail-capable entries and keeps those that checkAddEntryList accepts for MAIL,
	 * which may make extra network calls for groups. It stops on the last page or once ten usable
	 * entries are held, then stores the list, the total count and the next offset.
	 */
	public class GetCacheEntryListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<Entry> entryList = new ArrayList<Entry>();

			Request request = getAddressRequest();
			RequestQuery query = getMailQuery();

			int entryNum = 0;
			int acquiredNum = 0;
			int entryNumAll = 0;
			int offset = 0;
			int retryCount = 0;

			while(true) {
				if (isCancelled()) { clearCacheEntry(); break; }

				GetEntryListResponseBody body ;
				if ( mFirstBootEntryList != null ) {
					body = mFirstBootEntryList;
					mFirstBootEntryList = null;
				}
				else {
					// The offset is sent only after the first page. Example: a first page of 20
					// gives offset 20 on the next request.
					if (0 != offset) query.put("offset", String.valueOf(offset));

					request.setQuery(query);

					try {
						Response<GetEntryListResponseBody> response = mAddressbook.getEntryList(request);
						body = response.getBody();

					}catch(InvalidResponseException e) {
						// Retryable statuses and 404 loop straight back with no limit and no
						// pause; other exceptions do the same below.
						if ( !e.isNotRetryStatus() || 404 == e.getStatusCode() ) {
							continue;
						}
						// retryCount is incremented first, so a 401 is retried up to 34 times,
						// waiting 400 ms for counts 1 to 4 and 2000 ms after that; any other
						// failure returns without touching the cache.
						if ( 401 == e.getStatusCode()  && API_UNAUTHORIZED_RETRY_COUNT > ++retryCount ) {
							try { Thread.sleep(getWaitTime(retryCount)); }
							catch (InterruptedException e1) { }
							continue;
						}
						return null;

					} catch(Exception e) {
						e.printStackTrace();
						continue;
					}
				}

				entryNum = body.getEntryNum();
				acquiredNum = body.getAcquiredNumber();
				EntryArray entryArray = body.getEntriesData();
				// The total is taken from the first response with a non-zero entryNum and is not
				// updated by later pages.
				if (0 == entryNumAll)  entryNumAll = entryNum;

				for (Entry tmpEntry : entryArray) {
					if (isCancelled()) break;
					if(checkAddEntryList(tmpEntry,
							AddressbookDestinationSetting.DestinationKind.MAIL)){
						entryList.add(tmpEntry);
					}
				}
				// Ends when the response's entryNum does not exceed acquiredNum; the offset still
				// moves past this page so mCacheOffset points after everything read.
				if (entryNum <= acquiredNum) {
					offset = offset + acquiredNum;
					break;
				}
				offset = offset + acquiredNum;
				// Stops early once ten usable entries are held; the stored offset marks where a
				// later fetch can continue.
				if (10 <= entryList.size()) break;
			}

			// A cancelled run stores nothing; if the cancel was noticed at the top of the loop,
			// clearCacheEntry has already emptied the cache.
			if (!isCancelled()) {
				mCacheEntryList = entryList;
				mCacheEntryNum = entryNumAll;
				mCacheOffset = offset;
				setCacheFlag(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Replaces the list with an empty one rather than null, so getCacheEntryList never returns
	 * null after a clear.
	 */
	public void clearCacheEntry() {
		mCacheEntryList = new ArrayList<Entry>();
		mCacheEntryNum = 0;
		mCacheOffset = 0;
		setCacheFlag(false);
	}


	/**
	 * Every address-book call uses a new Request carrying the header X-SS-ApplicationType:
	 * Scanner; callers attach their own query.
	 */
	public Request getAddressRequest() {
		Request request = new Request();
		RequestHeader header = new RequestHeader();
		header.put("X-SS-ApplicationType", "Scanner");
		request.setHeader(header);

		return request;
	}

	/**
	 * メール一覧を取得する為のクエリ
	 * @return 実行に使うクエリ
	 */
	public RequestQuery getMailQuery() {
		// Filters by tag DEFAULT_TAGID, includes groups and asks only for entries with mail, which
		// is the listing GetCacheEntryListTask pages through.
		RequestQuery query = new RequestQuery();
		query.put("tagId", String.valueOf(DEFAULT_TAGID));
		query.put("includeGroups", String.valueOf(1));
		query.put(HAS_EMAIL, String.valueOf(1));
		return query;
	}

	/**
	 * 宛先アイテムを複製する
	 * @param item 複製元
	 * @return 複製した宛先（対象外の種別の場合はnull）
	 */
	public static DestinationSettingItem copyDestinationSettingItem(DestinationSettingItem item) {
		// Builds a new item of the same type from the source's fields; any other subtype gives
		// null.
		DestinationSettingItem newItem = null;
		if (item instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting cacheItem = (AddressbookDestinationSetting) item;
			newItem = createAddressbookDestinationSetting(
					cacheItem.getDestinationKind(),
					cacheItem.getEntryId(),
					cacheItem.getMailToCcBcc(),
					cacheItem.getKeyDisplay(),
					cacheItem.getMailAddress(),
					cacheItem.getPath(),
					cacheItem.getServerName(),
					cacheItem.getPortNumber(),
					cacheItem.getEntryKind(),
					cacheItem.getEntryList(),
					cacheItem.getRegistrationNo(),
					cacheItem.getName());
		} else if (item instanceof MailAddressManualDestinationSetting) {
			MailAddressManualDestinationSetting cacheItem = (MailAddressManualDestinationSetting) item;
			newItem = createMailAddressManualDestinationSetting(cacheItem.getMailAddress(),
					cacheItem.getMailToCcBcc());
		}
		return newItem;
	}
//	ADD時エントリチェック用ソースここまで



	// タグリストのキャッシュを最新化するタスク
	public class GetCacheTagListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... ignore) {
			// Loads all tags and replaces mCacheTagMap on the first success; if every attempt
			// fails, the old cache stays.
			LinkedHashMap<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();

			Request request = getAddressRequest();

			for (int i = 0; i < API_RETRY_COUNT; i++) {
				if (isCancelled()) return null;
				try {
					Response<GetTagListResponseBody> response = mAddressbook.getTagList(request);

					TagArray tagArray = response.getBody().getTags();
					for (int j = 0; j < tagArray.size(); j++) {
						Tag tag = tagArray.get(j);
						tagMap.put(tag.getTagId(), tag);
					}
					// Assigned from the background thread before returning, so onPostExecute has
					// no work to do.
					mCacheTagMap = tagMap;
					return null;

				} catch (InvalidResponseException e) {
					e.printStackTrace();
					if (e.isNotRetryStatus()) {
						// Here 404 restarts the retry budget and 401 is retried with growing
						// waits up to the unauthorized limit.
						if ( 404 == e.getStatusCode() ) { i = 0; continue; }
						if ( 401 == e.getStatusCode() && API_UNAUTHORIZED_RETRY_COUNT > i ){
							try { Thread.sleep(getWaitTime(i)); }
							catch (InterruptedException e1) { }
							continue;
						}

						break;
					}
				} catch (Exception e) {
					// Other exceptions, such as IOException, fall through to the 100 ms pause and
					// count as one attempt.
					e.printStackTrace();
				}
				try { Thread.sleep(API_RETRY_TIME); }
				catch (InterruptedException e) { e.printStackTrace(); }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}


}
