/*
 * Caches the scanner app's authentication picture in keyed maps: boolean on/off flags per
 * authentication type, string login and permission values, and a detail map holding the scanner
 * permission setting, plus fields for user code, last device and a deduplicated device list.
 * Callers push values in through the setters and read them back through the getters, but only keys
 * seeded when the maps were built are accepted, so unknown keys are logged and ignored on write
 * and read as false or null. The AuthSettingData methods derive their answers from these stored
 * values at call time, which is what AccessRoles reads when choosing its case number.
 */
package jp.co.velralio.advop.scanner.application;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * アプリの権限を保持するクラス<br />
 * スキャナーの有効状態、各種認証の有効状態、ログイン状態のユーザーの権限と機能についてを保持するクラス。<br />
 * 各種アプリ側のクラスからはこのクラスを参照して、現在のユーザーの状態、ユーザー所有権限の判定を行う。<br />
 * このクラスはイベントリスンしないので、他のクラスからgetterを呼び出すときに<br />
 * イベント通知と値の更新の前後で不整合がおきる可能性がある。<br />
 * このクラスのgetterを直接呼び出して値の動的な判定をしても正しく動作しない。<br />
 * また、getterやsetterの呼び出し直後の状態を保持するのみで、<br />
 * 内部でそれ以外の判定を行うクラスではない事に注意する。<br />
 * <br />
 */
public class AuthSettingDataHolder implements AuthSettingData {

    /** ログ出力用のタグ */
    private static final String TAG = "KS:AP:AuthDtHldr";

    /** ユーザー権限ALLと取得結果比較用【値:all】 */
    public static final String ALL_PERMISSION = "all";

    /** ユーザー権限NONEと取得結果比較用【値:none】 */
    public static final String NONE_PERMISSION = "none";

    /** 認証有効無効設定読み出し用定数【値:USER_AUTH】 */
    public static final String USER_AUTH = "USER_AUTH";

    /** 認証有効無効設定読み出し用定数【値:USER_ADMIN_AUTH】 */
    public static final String USER_ADMIN_AUTH = "USER_ADMIN_AUTH";

    /** 認証有効無効設定読み出し用定数【値:MACHINE_ADMIN_AUTH】 */
    public static final String MACHINE_ADMIN_AUTH = "MACHINE_ADMIN_AUTH";

    /** 認証有効無効設定読み出し用定数【値:DOCUMENT_ADMIN_AUTH】 */
    public static final String DOCUMENT_ADMIN_AUTH = "DOCUMENT_ADMIN_AUTH";

    /** 認証有効無効設定読み出し用定数【値:NETWORK_ADMIN_AUTH】 */
    public static final String NETWORK_ADMIN_AUTH = "NETWORK_ADMIN_AUTH";

    /** 認証有効無効設定読み出し用定数【値:SCANNER_AUTH】 */
    public static final String SCANNER_AUTH = "SCANNER_AUTH";

    /** ログイン済み判定用定数【値:LOGIN_STATUS】 */
    public static final String LOGIN_STATUS = "LOGIN_STATUS";

    /** ログインユーザーのユーザーID格納用定数【値:USER_ID】 */
    public static final String USER_ID = "USER_ID";

    /** ログインユーザーのユーザー名格納用定数【値:USER_NAME】 */
    public static final String USER_NAME = "USER_NAME";

    /** スキャナー使用可否状態格納用定数【値:IS_SCANNER_AVAILABLE】 */
    public static final String IS_SCANNER_AVAILABLE = "IS_SCANNER_AVAILABLE";

    /** コピー使用可否状態格納用定数【値:IS_COPIER_AVAILABLE】 */
    public static final String IS_COPIER_AVAILABLE = "IS_COPIER_AVAILABLE";

    /** プリンタ使用可否状態格納用定数【値:IS_PRINTER_AVAILABLE】 */
    public static final String IS_PRINTER_AVAILABLE = "IS_PRINTER_AVAILABLE";

    /** FAX使用可否状態格納用定数【値:IS_FAX_AVAILABLE】 */
    public static final String IS_FAX_AVAILABLE = "IS_FAX_AVAILABLE";

    /** ドキュメントサーバー使用可否状態格納用定数【値:IS_DOCUMENT_SERVER_AVAILABLE】 */
    public static final String IS_DOCUMENT_SERVER_AVAILABLE = "IS_DOCUMENT_SERVER_AVAILABLE";

    /** Browser使用可否状態格納用定数【値:IS_BROWSER_AVAILABLE】 */
    public static final String IS_BROWSER_AVAILABLE = "IS_BROWSER_AVAILABLE";

    /** アプリ使用可否状態格納用定数【値:IS_APPLICATION_AVAILABLE】 */
    public static final String VKEY_IS_APPLICATION_AVAILABLE = "IS_APPLICATION_AVAILABLE";

    /** 機種別管理者の権限【値:MACHINE_ADMIN_PERMISSION】 */
    public static final String MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";

    /** ネットワーク管理者の権限【値:NETWORK_ADMIN_PERMISSION】 */
    public static final String NETWORK_ADMIN_PERMISSION = "NETWORK_ADMIN_PERMISSION";

    /** ユーザー管理者の権限【値:USER_ADMIN_PERMISSION】 */
    public static final String USER_ADMIN_PERMISSION = "USER_ADMIN_PERMISSION";

    /** ファイル管理者の権限【値:DOCUMENT_ADMIN_PERMISSION】 */
    public static final String DOCUMENT_ADMIN_PERMISSION = "DOCUMENT_ADMIN_PERMISSION";

    /** 認証済みユーザーの権限【値:CERTIFICATE_USER_PERMISSION】 */
    public static final String CERTIFICATE_USER_PERMISSION = "CERTIFICATE_USER_PERMISSION";

    /** ログインユーザーが管理者以外【値:not_admin_user】 */
    public static final String NOT_ADMIN_USER = "not_admin_user";

    /** プリンタユーザーの権限【値:PRINTER_PERMISSION】 */
    public static final String PRINTER_PERMISSION = "PRINTER_PERMISSION";

    /** コピーユーザーの権限【値:COPIER_PERMISSION】 */
    public static final String COPIER_PERMISSION = "COPIER_PERMISSION";

    /** FAXユーザーの権限【値:FAX_PERMISSION】 */
    public static final String FAX_PERMISSION = "FAX_PERMISSION";

    /** ドキュメントサーバーの権限【値:DOCUMENT_SERVER_PERMISSION】 */
    public static final String DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";

    /** スキャナーの権限【値:SCANNER_PERMISSION】 */
    public static final String SCANNER_PERMISSION = "SCANNER_PERMISSION";

    /** ブラウザの権限【値:BROWSER_PERMISSION】 */
    public static final String BROWSER_PERMISSION = "BROWSER_PERMISSION";

    /** ログインユーザーがmachine_administrator【値:machine_administrator】 */
    public static final String MACHINE_ADMINISTRATOR = "machine_administrator";

    /** ログインユーザーがnetwork_administrator【値:network_administrator】 */
    public static final String NETWORK_ADMINISTRATOR = "network_administrator";

    /** ログインユーザーがuser_administrator【値:user_administrator】 */
    public static final String USER_ADMINISTRATOR = "user_administrator";

    /** ログインユーザーがfile_administrator【値:file_administrator】 */
    public static final String FILE_ADMINISTRATOR = "file_administrator";

    /** スーパーバイザーの権限【値:SUPERVISOR_PERMISSION】 */
    public static final String SUPERVISOR_PERMISSION = "SUPERVISOR_PERMISSION";

    /** ログインユーザーがsupervisor【値:supervisor】 */
    public static final String SUPERVISOR = "supervisor";

    /** ログインユーザーがthe others【値:the_others】 */
    public static final String THE_OTHERS = "the_others";

    /**ログイン者がAdministratorではない*/
    public static final String NOT_LOGIN_USER = "not_login_user";

    /** userコード登録リストキー名 */
    public static final String USER_CODE = "user_code";
    /** userコード登録リストキー名 Function利用可否Key名 */
    public static final String USER_CODE_FUNC = "user_code_func";
    /** key counter登録リストキー名 */
    public static final String KEY_COUNTER = "key_counter";
    /** key counter登録リストキー名 Function利用可否Key名 */
    public static final String KEY_COUNTER_FUNC = "key_counter_func";
    /** key card登録リストキー名 */
    public static final String KEY_CARD = "key_card";
    /** key card登録リストキー名 Function利用可否Key名 */
    public static final String KEY_CARD_FUNC = "key_card_func";
    /** coin box登録リストキー名 */
    public static final String COIN_BOX = "coin_box";
    /** coin box登録リストキー名 Function利用可否Key名 */
    public static final String COIN_BOX_FUNC = "coin_box_func";
    /** coin box paper size登録リストキー名 */
    public static final String COIN_BOX_PAPER_SIZE = "coin_box_paper_size";
    /** coin box paper size登録リストキー名 Function利用可否Key名 */
    public static final String COIN_BOX_PAPER_SIZE_FUNC = "coin_box_paper_size_func";
    /** スキャナー利用制限デバイスのキー名一覧 */
    public static final String[] SCANNER_USE_RESTRICT_DEVICE_ARRAY = {
            KEY_COUNTER, KEY_COUNTER_FUNC, KEY_CARD, KEY_CARD_FUNC,
            USER_CODE, USER_CODE_FUNC, COIN_BOX, COIN_BOX_FUNC
    };
    /** scanner activityの取得結果key名 */
    public static final String RESULT = "RESULT";
    /** ユーザ認証方式: 個人認証 */
    public static final String PERSONAL_AUTHENTICATION = "personal_authentication";
    /** scanner activityの取得失敗結果key名 */
    public static final String KEY_DISAVLE_APP_LIST = "DISABLE_APP_LIST";
    /** 認証可能なdevice登録上限数 */
    public static final int MAX_RESTRICT_DEVICE_NUM = 4;
    /** userコード登録リストからfunction利用可能なリスト */
    private List<String> mRestrictDeviceList = new ArrayList<String>();
    /** 認証の有効無効情報保持 */
    private LinkedHashMap<String, Boolean> mAuthSettingMap =
            new LinkedHashMap<String, Boolean>() {{
                // The seeded keys are the full set setDataAuthSetting will accept; SCANNER_AUTH is
                // not among them, so it must go through setDataAuthSettingDetail instead. Every
                // flag starts false, so before any update isUserAuthSetting and
                // isMachineAdminAuthSetting both report false and AccessRoles lands in case 12.
                put(USER_ADMIN_AUTH, false);
                put(MACHINE_ADMIN_AUTH, false);
                put(DOCUMENT_ADMIN_AUTH, false);
                put(NETWORK_ADMIN_AUTH, false);
                put(USER_AUTH, false);
            }};
    /** ログイン状態、ユーザーの権限の保持 */
    private LinkedHashMap<String, String> mAuthStateMap =
            new LinkedHashMap<String, String>() {{
                // USER_ID and USER_NAME start as null, so getDataAuthState returns null for them
                // both when nothing has been stored yet and when a key is outside the map.
                put(USER_ID, null); // ユーザーID
                put(USER_NAME, null); // ユーザー名
                // Booleans are kept as the strings String.valueOf produces, and the readers
                // compare against the literal "true" or "false", so a caller must store exactly
                // those spellings for the checks to match.
                put(LOGIN_STATUS, String.valueOf(false)); // ログイン状態(true or false)
                put(IS_COPIER_AVAILABLE, String.valueOf(false)); // コピーアプリ有効状態
                put(IS_DOCUMENT_SERVER_AVAILABLE, String.valueOf(false));
                // ドキュメントサーバーアプリ有効状態
                put(IS_FAX_AVAILABLE, String.valueOf(false)); // ファックスアプリ有効状態
                put(IS_SCANNER_AVAILABLE, String.valueOf(false)); // スキャナーアプリ有効状態
                put(IS_PRINTER_AVAILABLE, String.valueOf(false)); // プリンターアプリ有効状態
                put(IS_BROWSER_AVAILABLE, String.valueOf(false)); // ブラウザアプリ有効状態
                // Each permission starts as NONE_PERMISSION; only the exact value ALL_PERMISSION
                // counts as held in getRestrictRoleName, isMachineAdminLogin and the login-name
                // getters. The application-available entry below is the one state seeded as
                // "true".
                put(MACHINE_ADMIN_PERMISSION, NONE_PERMISSION); // マシン管理者権限
                put(USER_ADMIN_PERMISSION, NONE_PERMISSION); // ユーザー管理者権限
                put(DOCUMENT_ADMIN_PERMISSION, NONE_PERMISSION); // ドキュメント管理者権限
                put(NETWORK_ADMIN_PERMISSION, NONE_PERMISSION); // ネットワーク管理者権限
                put(CERTIFICATE_USER_PERMISSION, NONE_PERMISSION); // 認証済みユーザー権限
                put(SUPERVISOR_PERMISSION, NONE_PERMISSION); // スーパーバイザー権限
                // アプリが有効(機能利用可)ならtrueで無効ならfalse
                put(VKEY_IS_APPLICATION_AVAILABLE, String.valueOf(true));
            }};
    /** 権限設定詳細を保持後、権限所有チェックに利用する */
    private LinkedHashMap<String, Boolean> mAuthSettingDetailMap =
            new LinkedHashMap<String, Boolean>() {{
                // スキャナーの権限設定
                put(SCANNER_AUTH, false);
            }};
    /** 権限設定(有効/無効)と権限保持状態の関連付け用 */
    private LinkedHashMap<String, String> mRestrictRoleAuthMap =
            new LinkedHashMap<String, String>() {{
                // マシン管理者
                put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMIN_AUTH);
                // ネットワーク管理者
                put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMIN_AUTH);
                // ユーザー管理者
                put(USER_ADMIN_PERMISSION, USER_ADMIN_AUTH);
                // ドキュメント管理者
                put(DOCUMENT_ADMIN_PERMISSION, DOCUMENT_ADMIN_AUTH);
            }};
    /** 保持している権限のkey名と、実際に認証の有効・無効設定保持する権限名との関連付け用 */
    private LinkedHashMap<String, String> mRestrictRoleNameMap =
            new LinkedHashMap<String, String>() {{
                // マシン管理者
                put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMINISTRATOR);
                // ネットワーク管理者
                put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMINISTRATOR);
                // ユーザー管理者
                put(USER_ADMIN_PERMISSION, USER_ADMINISTRATOR);
                // ドキュメント管理者
                put(DOCUMENT_ADMIN_PERMISSION, FILE_ADMINISTRATOR);
            }};
    /** 現在ログインユーザコード */
    private String mUserCode = null;
    /** 最後に操作した端末の情報 */
    private String mCurRestrictDevice = null;
    /** 端末数の情報が１つの場合true */
    public boolean isOnlyOneAuthDevice = false;
    /** 認証設定が更新されているか */
    public boolean isAuthUpdated = false;
    /** 認証状態を確認済であるか */
    public boolean isAuthChecked = false;
    /** 権限の再チェックが必要か */
    public boolean isAuthRestrictChecked = false;
    /** 端末の最終操作情報が存在するか */
    private boolean isRestrictDeviceGet = false;
    /** ユーザコードで認証済か否か */
    public boolean mUserCodeAuth = false;

    /**
     * 認証の有効無効状態の保存
     * init modeの場合のみ各種アクティビティから呼び出されることを考慮
     * @param key 認証名
     * @param auth trueなら有効
     */
    public void setDataAuthSetting(String key, boolean auth) {
        // Only keys seeded in mAuthSettingMap are updated; any other key, null included, is logged
        // and dropped, so the map never grows past its initial five entries.
        if (mAuthSettingMap.containsKey(key)) {
            mAuthSettingMap.put(key, auth);
        } else {
            Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
        }
    }

    /**
     * 認証状態の保存
     *
     * init modeの場合のみ各種アクティビティから呼び出されることを考慮
     * @param key state名
     * @param auth stateの状態
     */
    public void setDataAuthState(String key, String auth) {
        // Same rule as setDataAuthSetting: a write to an unseeded key is ignored, while a seeded
        // key may be set to null, which getDataAuthState then hands back.
        if (mAuthStateMap.containsKey(key)) {
            mAuthStateMap.put(key, auth);
        } else {
            Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
        }
    }

    /**
     * 権限設定詳細を保持
     * @param key state名
     * @param setting stateの状態
     */
    public void setDataAuthSettingDetail(String key, boolean setting) {
        // The detail map is seeded with SCANNER_AUTH alone, so that is the only key this setter
        // stores.
        if (mAuthSettingDetailMap.containsKey(key)) {
            mAuthSettingDetailMap.put(key, setting);
        } else {
            Log.i(TAG, "AuthSettingDetailMap contains no mapping [" + key + "]");
        }
    }

    /**
     * ログインユーザのユーザコードを保持
     * @param userCode 現在ログインユーザのユーザコード
     */
    public void setUserCode(String userCode) {
        // Stored as given, null included; getUserCode returns it unchanged.
        mUserCode = userCode;
    }

    /**
     * 端末の最終操作情報を設定
     * @param restrictDevice 端末の最終操作情報
     */
    public void setCurRestrictDevice(String restrictDevice) {
        mCurRestrictDevice = restrictDevice;
    }

    /**
     * ユーザコードで認証済か否か
     * @param userCodeAuth ユーザコードで認証済であればtrue
     */
    public void setUserCodeAuth(boolean userCodeAuth) {
        mUserCodeAuth = userCodeAuth;
    }

    /**
     * dataAuthSettingに格納されたkeyが存在するか
     * @param key 判定対象のkey
     */
    public boolean isDataAuthSetting(String key) {
        // Reports whether the key is one of the seeded ones, not whether its flag is true;
        // getDataAuthSetting gives the value.
        boolean res = false;
        if (mAuthSettingMap.containsKey(key)) {
            res = true;
        }
        return res;
    }

    /**
     * dataAuthStateに格納されたkeyが存在するか
     * @param key 判定対象のkey
     */
    public boolean isDataAuthState(String key) {
        // Key membership only; a seeded key whose value is null still returns true here.
        boolean res = false;
        if (mAuthStateMap.containsKey(key)) {
            res = true;
        }
        return res;
    }

    /**
     * dataAuthSettingDetailに格納されたkeyが存在するか
     * @param key 判定対象のkey
     */
    public boolean isDataAuthSettingDetail(String key) {
        boolean res = false;
        if (mAuthSettingDetailMap.containsKey(key)) {
            res = true;
        }
        return res;
    }

    /**
     * 認証設定をAuthSettingMapから取得する。
     *
     * @param key 認証名
     * @return 指定認証(key)の設定有効状態。trueは有効、falseは無効。
     */
    public boolean getDataAuthSetting(String key) {
        // Unknown keys and stored nulls both read as false, so a false result does not tell an
        // unset flag from a disabled one.
        boolean result = false;

        if (mAuthSettingMap.containsKey(key)) {
            // Unboxing a null Boolean would throw, so a null entry is treated as false.
            Boolean authSetting = mAuthSettingMap.get(key);
            if (authSetting != null) {
                result = authSetting;
            }
        } else {
            Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
        }
        return result;
    }

    /**
     * 認証の現在の状態をAuthStateMapから取得する。
     *
     * @param key state名
     * @return 指定認証(key)の設定情報を表す文字列。設定処理中にはnullが返る可能性がある。
     * 設定されていないstateを取得しようとするとnullが返る。
     * 表す文字列は、String or allなど。
     */
    public String getDataAuthState(String key) {
        // Null comes back both for keys outside the seeded set and for seeded keys whose value is
        // null, such as USER_ID before a login is stored.
        String result = null;

        if (mAuthStateMap.containsKey(key)) {
            result = mAuthStateMap.get(key);
        } else {
            Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
        }
        return result;
    }

    /**
     * authSettingDetailからの状態取得
     * @param key 認証項目名
     * @return authSettingDetailで保持したそのkey名に対する状態
     */
    public boolean getDataAuthSettingDetail(String key) {
        // Reads as false when the key is unseeded or its entry is null; with the seeded map only
        // SCANNER_AUTH can yield true.
        boolean result = false;

        if (mAuthSettingDetailMap.containsKey(key)) {
            Boolean data = mAuthSettingDetailMap.get(key);
            if (data != null) {
                result = data;
            }
        } else {
            Log.i(TAG, "AuthSettingDetailMap contains no mapping [" + key + "]");
        }

        return result;
    }

    /**
     * 管理者権限チェック<br />
     * 以下のいずれかの権限がallであれば、その管理者名を返す。<br />
     * machine_administrator<br />
     * user_administrator<br />
     * network_administrator<br />
     * file_administrator<br />
     * スーパーバイザー権限がallであればsupervisorを返す。
     *
     * @return 管理者権限名。管理者でなければnot_admin_user
     */
    public String getRestrictRoleName() {
        // Example: if NETWORK_ADMIN_PERMISSION and USER_ADMIN_PERMISSION are both "all", the loop
        // meets NETWORK first and returns network_administrator; if SUPERVISOR_PERMISSION is also
        // "all", the later check replaces that with supervisor.
        String result = NOT_ADMIN_USER;

        // Only the keys of mRestrictRoleAuthMap are read, so its insertion order (machine,
        // network, user, document) decides which administrator wins when several hold "all"; the
        // returned name is looked up in mRestrictRoleNameMap under the same key.
        for (Map.Entry<String, String> entry : mRestrictRoleAuthMap.entrySet()) {
            if (getDataAuthState(entry.getKey()) != null &&
                    ALL_PERMISSION.equals(getDataAuthState(entry.getKey()))) {
                result = mRestrictRoleNameMap.get(entry.getKey());
                break;
            }
        }
        // Checked after the loop, so supervisor overrides any administrator name found above.
        if (getDataAuthState(SUPERVISOR_PERMISSION) != null &&
                ALL_PERMISSION.equals(getDataAuthState(SUPERVISOR_PERMISSION))) {
            result = SUPERVISOR;
        }

        return result;
    }

    /**
     * 現在ログイン中のユーザー名を取得
     * isLogin==trueかつ認証済みユーザー権限がallのユーザー名
     * 無い可能性もある
     * @return ログイン中のユーザー無いならnull
     */
    public String getLoginUserName() {
        String result = null;
        // Both conditions must hold: LOGIN_STATUS is the string "true" and the certified-user
        // permission is "all"; a logged-in state whose certified-user permission is still none
        // gives null even if USER_NAME holds a value.
        if (getDataAuthState(LOGIN_STATUS) != null &&
                getDataAuthState(CERTIFICATE_USER_PERMISSION) != null &&
                "true".equals(getDataAuthState(LOGIN_STATUS)) &&
                ALL_PERMISSION.equals(getDataAuthState(CERTIFICATE_USER_PERMISSION))) {
            result = getDataAuthState(USER_NAME);
        }
        return result;
    }

    /**
     * 現在ログイン中のユーザーIDを取得
     * isLogin==trueかつ認証済みユーザー権限がallのユーザーID
     * 無い可能性もある
     * @return ログイン中のユーザー無いならnull
     */
    public String getLoginUserID() {
        String result = null;
        // Same gate as getLoginUserName, returning USER_ID instead of USER_NAME.
        if (getDataAuthState(LOGIN_STATUS) != null &&
                getDataAuthState(CERTIFICATE_USER_PERMISSION) != null &&
                "true".equals(getDataAuthState(LOGIN_STATUS)) &&
                ALL_PERMISSION.equals(getDataAuthState(CERTIFICATE_USER_PERMISSION))) {
            result = getDataAuthState(USER_ID);
        }
        return result;
    }

    /**
     * ログインユーザのユーザコードを取得
     * @return ログイン中のユーザーコード
     */
    public String getUserCode() {
        return mUserCode;
    }

    /**
     * 端末の最終操作情報を取得
     * @return 端末の最終操作情報
     */
    public String getCurRestrictDevice() {
        return mCurRestrictDevice;
    }

    /**
     * 現在ユーザコードでログインしているか否か
     * @return ユーザコードでログインしていればtrue
     */
    public boolean getUserCodeAuth() {
        return mUserCodeAuth;
    }

    /**
     * ログイン済みかどうかの状態の判定
     *
     * @return ログイン済みの場合true
     */
    public boolean isLoginStatus() {
        // A null or any value other than the exact string "true" counts as not logged in.
        return "true".equals(getDataAuthState(LOGIN_STATUS));
    }

    @Override
    public boolean isUserAuthSetting() {
        // AccessRoles combines this USER_AUTH flag with isScannerAuth to pick between cases 0-7
        // and cases 8-12.
        return getDataAuthSetting(USER_AUTH);
    }

    @Override
    public boolean isMachineAdminAuthSetting() {
        // When false, AccessRoles skips the menu-protect and admin-login checks and falls to case
        // 6/7 or case 12.
        return getDataAuthSetting(MACHINE_ADMIN_AUTH);
    }

    @Override
    public boolean isMachineAdminLogin() {
        // True whenever MACHINE_ADMIN_PERMISSION is "all", without looking at LOGIN_STATUS;
        // AccessRoles uses it to choose cases 0, 3, 8 and 10.
        return ALL_PERMISSION.equals(getDataAuthState(MACHINE_ADMIN_PERMISSION));
    }

    @Override
    public boolean isMachineAdministrator() {
        // Only the exact string "false" short-circuits to false; a null or other LOGIN_STATUS goes
        // on to the role check, which is true only when getRestrictRoleName returns
        // machine_administrator, so a machine admin who also holds supervisor "all" gets false.
        boolean ret = true;
        // 未ログインなら機種別管理者ではない
        if("false".equals(getDataAuthState(LOGIN_STATUS))) {
            ret = false;
        } else {
            String roleName = getRestrictRoleName();
            ret = MACHINE_ADMINISTRATOR.equals(roleName);
        }
        return ret;
    }

    /**
     * Both strings must be exactly "true"; with the seeded defaults the scanner flag is "false",
     * so the result stays false until scanner availability is stored. AccessRoles uses it to
     * separate cases 1, 4 and 6 from 2, 5 and 7.
     */
    @Override
    public boolean isFunctionAvailableUserLogin() {
        // Scanner利用可能かチェック(STATUS)
        return "true".equals(getDataAuthState(IS_SCANNER_AVAILABLE)) &&
                "true".equals(getDataAuthState(VKEY_IS_APPLICATION_AVAILABLE));

    }

    @Override
    public boolean isScannerAuth() {
        // Comes from the detail map, not mAuthSettingMap, so it is set only through
        // setDataAuthSettingDetail with SCANNER_AUTH.
        return getDataAuthSettingDetail(SCANNER_AUTH);
    }

    /**
     * FunctionKey有効リストへ追加<br />
     * 既に含まれている場合は追加しない
     * @param value 追加するkey名
     */
    public void addRestrictDevice(String value) {
        // The contains check keeps entries unique and in first-added order; adding the same name
        // twice leaves one entry. The list is not limited to MAX_RESTRICT_DEVICE_NUM here.
        if (!mRestrictDeviceList.contains(value)) {
            mRestrictDeviceList.add(value);
        }
    }

    /**
     * FunctionKey有効リストを取得
     * @return FunctionKey有効リスト
     */
    public List<String> getRestrictDevice() {
        // Returns the holder's own list object, so changes a caller makes to it, and later
        // clearRestrictDeviceValues calls, show through every reference.
        return mRestrictDeviceList;
    }

    /**
     * Userコードで認証した権限リストをクリア
     */
    public void clearRestrictDeviceValues() {
        // Empties the same list object that getRestrictDevice hands out rather than replacing it.
        mRestrictDeviceList.clear();
    }

    /**
     * Scanner Appのデータ保管領域(AppSharedStorage)における、
     * 最終使用端末の情報をを取得済みか否か
     * @param value trueなら取得済み
     */
    public void setIsRestrictDeviceGet(boolean value) {
        isRestrictDeviceGet = value;
    }

    /**
     * Scanner Appのデータ保管領域(AppSharedStorage)における、
     * 最終使用端末の情報をを取得済みか否か
     * @return true:取得済み、false:未取得
     */
    public boolean getIsRestrictDevaiceGet() {
        return isRestrictDeviceGet;
    }

}
