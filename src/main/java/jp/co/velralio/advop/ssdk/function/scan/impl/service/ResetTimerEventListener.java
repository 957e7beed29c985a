/*
 * Callback contract that delivers a changed scan reset timer value as a string.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

public interface ResetTimerEventListener {

    /**
     * ResetTimerEventListener を通知する。
     *
     * @param result
     */
    void onChangeScanResetTimer(String result);
}
