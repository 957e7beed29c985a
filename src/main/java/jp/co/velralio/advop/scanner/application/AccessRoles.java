package jp.co.velralio.advop.scanner.application;

import android.util.Log;

/**
 * ロールチェッククラス
 */
public class AccessRoles {

    /** ログ出力用のタグ */
    private static final String TAG = "KS:AP:AcsRole";

    /** 0-12の処理可否テーブル */
    /** プログラムの編集処理可否テーブル */
    private static final boolean[] PROGRAM_EDIT_TABLE = new boolean[]{
            true, false, false, true, true, false, true, false, true, false, true, true,
            true
    };

    /** プログラムのホーム登録処理可否テーブル */
    private static final boolean[] PROGRAM_REGIST_HOME_TABLE = new boolean[]{
            true, false, false, true, true, false, true, false, true, false, true, false,
            true
    };

    /** プログラムの呼び出し処理可否テーブル */
    private static final boolean[] PROGRAM_CALL_TABLE = new boolean[]{
            true, true, false, true, true, false, true, false, true, true, true, true,
            true
    };

    /** SET修正のデフォルト設定処理。 処理可否テーブル */
    private static final boolean[] SET_DEFAULT_TABLE = new boolean[]{
            true, false, false, true, true, false, true, false, true, false, true, true,
            true
    };

    /** SET修正の出荷設定処理可否テーブル */
    private static final boolean[] SET_FACTORY_TABLE = new boolean[]{
            true, false, false, true, true, false, true, false, true, false, true, true,
            true
    };


    /**
     * プログラムの編集が実行可能かのチェック
     * @param authSetting 認証設定保持クラス
     * @param configData  コンフィグクラス
     * @return プログラムの編集が許可されている場合true
     */
    public static boolean canProgramEdit(final AuthSettingData authSetting,
                                         final ConfigurationData configData) {
        // getCase returns 0 to 12, so every table must keep exactly 13 entries in case order or
        // this index throws ArrayIndexOutOfBoundsException.
        int caseNo = getCase(authSetting, configData);
        // Unlike canSetDefault, there is no null check here, so a null authSetting makes getCase
        // throw NullPointerException.
        boolean isCan = PROGRAM_EDIT_TABLE[caseNo];

        outputLog("Check access role program edit", caseNo, isCan);
        return isCan;
    }

    /**
     * プログラムのホーム登録が実行可能かのチェック
     * ケース4の場合はUserCustomizeの設定に従う
     * @param authSetting 認証設定保持クラス
     * @param configData  コンフィグクラス
     * @return プログラムのホーム登録が許可されている場合true
     */
    public static boolean canProgramRegistHome(
            final AuthSettingData authSetting,
            final ConfigurationData configData) {
        // A null authSetting or configData is not guarded here and fails inside getCase or
        // getUserCustomize.
        int caseNo = getCase(authSetting, configData);
        boolean isCan = PROGRAM_REGIST_HOME_TABLE[caseNo];

        // Case 4 is a function-available user under a non-admin menu protect level, and the table
        // entry is replaced by the UserCustomize flag.
        if (caseNo == 4) {
            isCan = configData.getUserCustomize();
        }

        outputLog("Check access role program regist home", caseNo, isCan);
        return isCan;
    }

    /**
     * プログラムの呼び出しが実行可能かのチェック
     *
     * @param authSetting 認証設定保持クラス
     * @param configData  コンフィグクラス
     * @return プログラムの呼び出しが許可されている場合true
     */
    public static boolean canProgramCall(final AuthSettingData authSetting,
                                         final ConfigurationData configData) {
        // PROGRAM_CALL_TABLE differs from the edit table at cases 1 and 9, so call is allowed
        // where edit is not.
        int caseNo = getCase(authSetting, configData);
        boolean isCan = PROGRAM_CALL_TABLE[caseNo];

        outputLog("Check access role program call", caseNo, isCan);
        return isCan;
    }

    /**
     * デフォルト設定が可能化のチェック
     *
     * @param authSetting 認証設定保持クラス
     * @param configData  コンフィグクラス
     * @return デフォルト設定が許可されている場合true
     */
    public static boolean canSetDefault(final AuthSettingData authSetting,
                                        final ConfigurationData configData) {
        // Null inputs are denied rather than allowed, so a missing holder never grants the default
        // setting.
        boolean isCan = false;

        if (authSetting == null || configData == null) {
            return false;
        }
        int caseNo = getCase(authSetting, configData);

        isCan = SET_DEFAULT_TABLE[caseNo];

        outputLog("Check access role set default", caseNo, isCan);

        return isCan;
    }

    /**
     * 出荷設定が可能かのチェック
     *
     * @param authSetting 認証設定保持クラス
     * @param configData  コンフィグクラス
     * @return 出荷設定が許可されている場合true
     */
    public static boolean canSetFactory(final AuthSettingData authSetting,
                                        final ConfigurationData configData) {
        // Same null handling as canSetDefault; a missing holder denies the factory setting.
        boolean isCan = false;

        if (authSetting == null || configData == null) {
            return false;
        }
        int caseNo = getCase(authSetting, configData);

        isCan = SET_FACTORY_TABLE[caseNo];

        outputLog("Check access role set factory", caseNo, isCan);

        return isCan;
    }

    /**
     * 現在の状態からケースの切り出し
     *  0 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルmachineadm && machineadmログイン
     *  1 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルmachineadm && 機能利用可存在ユーザーログイン
     *  2 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルmachineadm && 非admin非機能利用可存在ユーザーログイン
     *  3 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルnotmachineadm && machineadmログイン
     *  4 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルnotmachineadm && 機能利用可存在ユーザーログイン
     *  5 : ユーザー認証有効&スキャナー有効 && 管理者有効 && セキュリティレベルnotmachineadm && 非admin非機能利用可存在ユーザーログイン
     *  6 : ユーザー認証有効&スキャナー有効&& 管理者無効 && 機能利用可存在ユーザーログイン
     *  7 : ユーザー認証有効&スキャナー有効&& 管理者無効 && 非admin非機能利用可存在ユーザーログイン
     *  8 : ユーザー認証無効orスキャナー無効 && 管理者有効 && セキュリティレベルmachineadm && machineadmログイン
     *  9 : ユーザー認証無効orスキャナー無効 && 管理者有効 && セキュリティレベルmachineadm && 非machineadmログイン
     * 10 : ユーザー認証無効orスキャナー無効 && 管理者有効 && セキュリティレベルnotmachineadm && machineadmログイン
     * 11 : ユーザー認証無効orスキャナー無効 && 管理者有効 && セキュリティレベルnotmachineadm && 非machineadmログイン
     * 12 : ユーザー認証無効orスキャナー無効 && 管理者無効
     * @param authSetting 認証状態保持クラス
     * @param configData コンフィグデータ保持クラス
     * @return ケースの番号
     */
    private static int getCase(final AuthSettingData authSetting,
                               final ConfigurationData configData) {
        // Each branch below assigns a value, so this initial 0 never survives; the result is
        // always in 0 to 12.
        int caseNo = 0;
        // Both user authentication and scanner permission must hold to reach cases 0 to 7; if
        // either is false the result falls into 8 to 12.
        if (authSetting.isUserAuthSetting() && authSetting.isScannerAuth()) {
            // ユーザー有効&スキャナー有効
            if (authSetting.isMachineAdminAuthSetting()) {
                // 管理者有効
                if (ConfigurationData.MENU_PROTECT_LEVEL1.equals(configData.getMenuProtect()) ||
                        ConfigurationData.MENU_PROTECT_LEVEL2.equals(configData.getMenuProtect())) {
                    // Menu Protectがmachine admin
                    if (authSetting.isMachineAdminLogin()) {
                        // machine admin
                        caseNo = 0;
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        // function available
                        caseNo = 1;
                    } else {
                        // 非機能利用可
                        caseNo = 2;
                    }
                } else {
                    // menu protect notmachineadm
                    if (authSetting.isMachineAdminLogin()) {
                        // machine admin
                        caseNo = 3;
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        // function available
                        caseNo = 4;
                    } else {
                        // 非機能利用可
                        caseNo = 5;
                    }
                }
            } else {
                // 管理者無効
                if (authSetting.isFunctionAvailableUserLogin()) {
                    // function available
                    caseNo = 6;
                } else {
                    // 非機能利用可
                    caseNo = 7;
                }
            }
        } else {
            // ユーザー無効orスキャナー無効
            if (authSetting.isMachineAdminAuthSetting()) {
                // 管理者有効
                if (ConfigurationData.MENU_PROTECT_LEVEL1.equals(configData.getMenuProtect()) ||
                        ConfigurationData.MENU_PROTECT_LEVEL2.equals(configData.getMenuProtect())) {
                    // Menu Protectがmachine admin
                    if (authSetting.isMachineAdminLogin()) {
                        // machine admin
                        caseNo = 8;
                    } else {
                        // not machine admin
                        caseNo = 9;
                    }
                } else {
                    // Menu Protectがnot machine admin
                    if (authSetting.isMachineAdminLogin()) {
                        // machine admin
                        caseNo = 10;
                    } else {
                        // not machine admin
                        caseNo = 11;
                    }

                }
            } else {
                // 管理者無効
                caseNo = 12;
            }
        }
        // A null menuProtect matches neither level, so it is treated as the non-admin protect
        // level.
        return caseNo;
    }

    /**
     * ログ出力
     * @param message 識別用文字列
     * @param caseNo ケース番号
     * @param isCan アクセス許可
     */
    private static void outputLog(String message, int caseNo, boolean isCan) {
        // Builds a single line such as "Check access role program call caseNo:3 isCan:true".
        StringBuffer buf = new StringBuffer();
        buf.append(message);
        buf.append(" caseNo:").append(caseNo);
        buf.append(" isCan:").append(isCan);
        Log.i(TAG, buf.toString());
    }
}
