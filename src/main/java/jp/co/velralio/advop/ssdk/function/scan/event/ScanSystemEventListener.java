/*
 * Callback contract for system notifications: back-key enablement, user mode, shutdown readiness,
 * locale and network changes, power and offline modes, storage availability, panel state and
 * foreground-app results.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface ScanSystemEventListener {

    public void onReceiveEnableBackKey(boolean flag);

    public void onReceiveSysconfig(int usermode);

    public void onReceiveShutDownReady();

    public void onReceiveLocalChanged();

    public void onReceiveNetworkConnected(boolean connect);

    public void onReceiveScanAsyncConnectionConnectState(boolean connect);

    /**
     * Passes the previous power mode along with the current one, so a listener can react to the
     * transition and not just the new state.
     */
    public void onSystemPowerModeResultChange(int lastPowerMode, int powerMode);

    public void onSystemOffLineModeResultChange(int mode);

    public void onSystemHddAvailabilityEvent(boolean isHDDAvailable);

    public void onPanelStateResultEvent(int panelResult);

    public void onNotifyForegroundAppResultEvent(int foregroundResult);
}
