/*
 * Caches the scanner configuration fetched from ScanService together with a user-customize flag,
 * so that other code such as AccessRoles can read menu protection, compression settings, user
 * customize and the authentication-required setting without calling the service again. init must
 * run first: until it stores a configuration, every string getter returns null and
 * getAuthenticationRequired returns false. The two enums supply the string forms to compare the
 * compression getters' results with.
 */
package jp.co.velralio.advop.scanner.application;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetConfigurationResponseBody;

/**
 * Configurationクラスの情報を保持するクラス。<br />
 * <br />
 * アプリの開始時にConfigを取得しておき、使用するときはこのクラスが保持しているConfigデータを参照して使用する。
 */
public class ConfigurationDataHolder implements ConfigurationData {

    /** ログ出力用のタグ */
    private static final String TAG = "KS:AP:CnfDtHldr";

    /** アプリケーション */
    private final ScanApplication mApplication;

    /** スキャナーConfiguration */
    private Configuration mScanConfiguration;

    /** UserCustomize有効無効状態。各アクティビティからgetterを使い参照 */
    private boolean mUserCustomize = false;

    /**
     * Configurationのmonochromeの圧縮設定
     *
     * GET :exports.ricoh.scanner.configuration.compressionMonochrome
     */
    public enum CompressionMono {
        /**
         * getValue returns the lowercase text, for example MMR gives "mmr", for comparison with
         * getCompressionMonochrome.
         */
        NONE("none"),
        MH("mh"),
        MR("mr"),
        MMR("mmr"),
        JBIG2("jbig2");

        private final String value;

        private CompressionMono(final String text) {
            this.value = text;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Configurationのfullcolor/grayscaleの圧縮設定
     *
     * GET :exports.ricoh.scanner.configuration.compressionGrayscaleFullcolor
     */
    public enum CompressionGrayFullcolor {
        /**
         * For example LEVEL3 gives "level3", matching the form returned by
         * getCompressionGrayscaleFullcolor.
         */
        NONE("none"),
        LEVEL1("level1"),
        LEVEL2("level2"),
        LEVEL3("level3"),
        LEVEL4("level4"),
        LEVEL5("level5");

        private final String value;

        private CompressionGrayFullcolor(final String text) {
            this.value = text;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * コンストラクタ.
     *
     * @param application
     *            アプリケーション
     */
    public ConfigurationDataHolder(ScanApplication application) {
        mApplication = application;
    }

    /**
     * Init処理のためのConfigurationの初期化
     *
     * @param service
     *            以前に取得されているservice
     * @param startupConfig
     *            起動時に取得済みのConfiguration。nullの場合はserviceから取得する
     * @throws InvalidResponseException
     */
    public void init(ScanService service, GetConfigurationResponseBody startupConfig)
            throws InvalidResponseException {
        // A null startupConfig makes the service fetch the configuration itself; a non-null one is
        // passed to the overload so the body already obtained at startup is used.
        if (startupConfig == null) {
            mScanConfiguration = service.getScanConfig();
        } else {
            mScanConfiguration = service.getScanConfig(startupConfig);
        }

        // On a null result only an error is logged: mUserCustomize keeps its previous value and
        // the getters fall back to null or false.
        if (mScanConfiguration == null) {
            Log.e(TAG, "Can't get configuration");
        } else {
            // ユーザーカスタマイズの設定取得
            Bundle userCustomize = mApplication.getUserCustomize();

            if (userCustomize != null) {
                // A missing "ENABLE" entry reads as false; a null Bundle leaves the flag
                // unchanged, so an earlier setUserCustomize value survives.
                mUserCustomize = userCustomize.getBoolean("ENABLE", false);
            }
        }
    }

    /**
     * スキャンコンフィグの取得
     *
     * @return スキャンコンフィグ
     */
    public Configuration getScanConfig() {
        return mScanConfiguration;
    }

    /** menuProtect 認証時のみ有効情報 */
    @Override
    public String getMenuProtect() {
        // Null before init succeeds; AccessRoles treats null like any value other than level1 or
        // level2, so it takes the non-machine-admin branch (cases 3-5 or 10-11).
        String rtn = null;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getMenuProtect();
        }
        return rtn;
    }

    /**
     * 圧縮設定圧縮/単色の取得<br/>
     * 使い方例: CompressionMono.NONE.getValue()
     */
    @Override
    public String getCompressionMonochrome() {
        String rtn = null;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getCompressionMonochrome();
        }
        return rtn;
    }

    /**
     * 圧縮設定グレースケール/フルカラーの取得<br/>
     * 使い方例: CompressionGrayFullcolor.NONE.getValue()
     */
    public String getCompressionGrayscaleFullcolor() {
        String rtn = null;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getCompressionGrayscaleFullcolor();
        }
        return rtn;
    }

    /**
     * 高圧縮PDF設定圧縮方式の取得<br/>
     */
    public String getCompressionMethodHighCompressionPdf() {
        String rtn = null;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getCompressionMethodHighCompressionPdf();
        }
        return rtn;
    }

    /**
     * 高圧縮PDF設定高圧縮PDFファイル容量/解像度優先レベルの取得<br/>
     */
    public String getCompressionLevelHighCompressionPdf() {
        String rtn = null;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getCompressionLevelHighCompressionPdf();
        }
        return rtn;
    }

    /** UserCustomize状態の取得。 */
    @Override
    public boolean getUserCustomize() {
        // AccessRoles uses this value directly as the program home-registration answer in its case
        // 4.
        return mUserCustomize;
    }


    /** UserCustomize有効無効状態の設定。 */
    public void setUserCustomize(boolean enable) {
        mUserCustomize = enable;
    }

    /**
     * コネクター設定, Authentication Required 取得
     */
    @Override
    public boolean getAuthenticationRequired() {
        // False until init stores a configuration.
        boolean rtn = false;
        if (mScanConfiguration != null) {
            rtn = mScanConfiguration.getAuthenticationRequired();
        }
        return rtn;
    }

}
