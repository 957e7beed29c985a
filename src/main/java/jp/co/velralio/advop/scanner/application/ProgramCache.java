/*
 * Holds one program's saved state: its name, generation number, scan settings map, destination
 * settings and a message for saving after an edit. The constructor keeps the caller's scan
 * settings map as given but copies each destination item into its own DestinationSetting. Adding
 * or removing items on the passed-in setting later does not change this cache, though the item
 * objects are shared. Getters return the stored objects directly, so edits made through them
 * change the cache.
 */
package jp.co.velralio.advop.scanner.application;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;

/**
 * プログラムキャッシュ構造を持つクラスです。
 *
 */
public class ProgramCache {
    /**
     * 編集後にプログラムを保存しようとしたときのメッセージ
     */
    String mMessage;
    /**
     * スキャン設定
     */
    Map<String, Object> mScanSetting = new HashMap<String, Object>();
    /**
     * 宛先設定
     */
    DestinationSetting mDestSetting = new DestinationSetting();
    /**
     * プログラム名
     */
    String mProgramName;
    /**
     * プログラム世代番号
     */
    String mGenerationNum;

    /**
     * コンストラクタ
     *
     * @param programName
     *            プログラム名
     * @param generationNum
     *            プログラム世代番号
     * @param scanSetting
     *            スキャン設定
     * @param destSetting
     *            宛先設定
     * @param message
     *            編集後にプログラムを保存しようとしたときのメッセージ
     */
    public ProgramCache(String programName, String generationNum,
            Map<String, Object> scanSetting, DestinationSetting destSetting,
            String message) {
        mProgramName = programName;
        mGenerationNum = generationNum;

        // Stored by reference, so later changes the caller makes to this map show up here.
        mScanSetting = scanSetting;

        // destSetting must be non-null; its items are appended to the empty instance created at
        // the field declaration.
        for (DestinationSettingItem item : destSetting.getItems()) {
            mDestSetting.add(item);
        }
        mMessage = message;
    }

    /**
     * プログラム名の設定
     *
     * @param programName
     *            プログラム名
     */
    public void setProgramName(String programName) {
        mProgramName = programName;
    }

    /**
     * プログラム名の取得
     *
     * @return プログラム名
     */
    public String getProgramName() {
        return mProgramName;
    }

    /**
     * プログラム世代番号の設定
     *
     * @param generationNum
     *            プログラム世代番号
     */
    public void setGenerationNum(String generationNum) {
        mGenerationNum = generationNum;
    }

    /**
     * プログラム世代番号の取得
     *
     * @return プログラム世代番号
     */
    public String getGenerationNum() {
        return mGenerationNum;
    }

    /**
     * スキャン設定の取得
     *
     * @return スキャン設定
     */
    public Map<String, Object> getScanSetting() {
        return mScanSetting;
    }

    /**
     * 宛先設定の取得
     *
     * @return 宛先設定
     */
    public DestinationSetting getDestSetting() {
        return mDestSetting;
    }

    /**
     * 編集後にプログラムを保存しようとしたときのメッセージの取得
     *
     * @return 編集後にプログラムを保存しようとしたときのメッセージ
     */
    public String getMessage() {
        return mMessage;
    }
}
