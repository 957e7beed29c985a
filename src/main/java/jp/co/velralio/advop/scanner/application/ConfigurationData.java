package jp.co.velralio.advop.scanner.application;

/**
 * コンフィグデータを参照する際に参照先を隠蔽するためのインターフェース
 */
public interface ConfigurationData {

    /**
     * menuProtectの設定値
     *
     * GET :exports.ricoh.scanner.configuration.menuProtect
     */
    public static final String MENU_PROTECT_NONE = "none";

    /**
     * AccessRoles treats level1 and level2 alike as the machine-admin protect level; none and any
     * other value fall into the non-admin cases.
     */
    public static final String MENU_PROTECT_LEVEL1 = "level1";

    public static final String MENU_PROTECT_LEVEL2 = "level2";

    /**
     * GET :exports.ricoh.scanner.configuration.menuProtect
     * @return exports.ricoh.scanner.configuration.menuProtectの値
     */
    String getMenuProtect();

    /**
     * GET :exports.ricoh.scanner.configuration.compressionMonochrome
     * @return exports.ricoh.scanner.configuration.compressionMonochromeの値
     */
    String getCompressionMonochrome();

    /**
     * UserCustomizeの有効無効状態
     * @return UserCustomizeが有効ならtrue
     */
    boolean getUserCustomize();

    /**
     * コネクター設定, Authentication Required, bool型
     * @return Authentication Requiredの値
     */
    boolean getAuthenticationRequired();

}
