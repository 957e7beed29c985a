/*
 * Callback contract that reports changes to the scan reset timer as a string value.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface ScanResetTimerEventListener {
    public void onChangeScanResetTimer(String value);
}
