/*
 * Callback contract for auto-reset timer notifications, offered both with an enable flag and with
 * no argument.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface AutoResetTimerEventListener {
    void onAutoResetTimer(boolean enable);

    void onAutoResetTimer();
}
