/*
 * Callback contract that delivers a changed scan reset setting as a string.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

public interface ResetSettingEventListener {

    /**
     * ResetSettingEventListener を通知する。
     *
     * @param result
     */
    void onChangeScanResetSetting(String result);
}
