package jp.co.velralio.advop.scanner.application;

/**
 * 認証の設定のうちのboolean部分の読み出しインターフェース
 */
public interface AuthSettingData {
    /**
     * ユーザー認証の有効状態
     * @return ユーザー認証の有効状態
     */
    boolean isUserAuthSetting();

    /**
     * 管理者認証の有効状態
     * @return 管理者認証の有効状態
     */
    boolean isMachineAdminAuthSetting();

    /**
     * 現在のログイン状態が管理者権限保持状態か
     * @return 現在のログイン状態が管理者権限保持状態か
     */
    boolean isMachineAdminLogin();

    /**
     * ログインユーザーがmachine_administratorか
     * @return ログインユーザーがmachine_administratorならtrue
     */
    boolean isMachineAdministrator();

    /**
     * 現在の状態が機能利用可のユーザーでログインしているかどうか
     * @return 現在の状態が機能利用可のユーザーでログインしているかどうか
     */
    boolean isFunctionAvailableUserLogin();

    /**
     * スキャナーアプリ権限保持か
     * @return スキャナーアプリ権限保持ならtrue
     */
    boolean isScannerAuth();
}
