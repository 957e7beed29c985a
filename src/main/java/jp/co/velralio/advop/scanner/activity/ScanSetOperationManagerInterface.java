package jp.co.velralio.advop.scanner.activity;

/**
 * SET画面のUIで起きたイベント
 */
public interface ScanSetOperationManagerInterface {

    // setting操作
    // scansize
    void notifyAskOpenScansizeSetting();

    // Open RegularSize Setting
    void notifyAskOpenRegularSizeSetting();

    // Open Custom Size Setting
    void notifyAskOpenCustomSizeSetting();

    // Open FileType Setting
    void notifyAskOpenFileTypeSetting();

    // resolution
    void notifyAskOpenResolutionSetting();

    // original side
    void notifyAskOpenOriginalSideSetting();

    // original orientation
    void notifyAskOpenOriginalOrientationSetting();

    // Open SinglePdf Setting
    void notifyAskOpenSinglePdfSetting();

    // Open MultiPdf Setting
    void notifyAskOpenMultiPdfSetting();

    /**
     * Asks to open a setting screen identified by the two int codes; their meaning is defined by
     * the implementing manager.
     */
    void notifyAskOpenOtherSetting(int settingType, int settingProgramtype);

    /**
     * Notifies that the reject mode should be cleared on the SET screen.
     */
    void notifySetRejectModeClear();

    /**
     * Notifies that a setting value on the SET screen has changed.
     */
    void notifySettingChange();

    // ok
    void notifyOkKeyPress();

    // 戻る
    void notifyBackKeyPress();

    // 画面キャンセル
    void notifyCloseWindow();

}
