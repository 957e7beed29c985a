/*
 * Callback contract that reports changes to the scan reset setting as a status string.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface ScanResetSettingEventListener {
    public void onChangeScanResetSetting(String status);
}
