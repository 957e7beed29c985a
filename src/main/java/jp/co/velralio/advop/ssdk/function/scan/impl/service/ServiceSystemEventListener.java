package jp.co.velralio.advop.ssdk.function.scan.impl.service;

public interface ServiceSystemEventListener {

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param viewControl Boolean
     */

    void onReceiveEnableBackKey(boolean viewControl);

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param powerMode
     * @param hddMode
     */

    void onSystemPowerModeResultChange(int powerMode, int hddMode);

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param mode
     */
    void onSystemOffLineModeResultChange(int mode);

    /**
     * Called without arguments when shutdown is ready.
     */
    void onReceiveShutDownReady();

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param panelInputType
     */
    void onPanelStateResultEvent(int panelInputType);

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param displayRegion
     */

    void onNotifyForegroundAppResultEvent(int displayRegion);

    /**
     * ServiceSystemEventListener を通知する。
     *
     * @param available
     */
    void onSystemHddAvailabilityEvent(boolean available);

    /**
     * Reports whether the scan asynchronous connection is connected, as scanEnable.
     */
    void onReceiveScanAsyncConnectionConnectState(boolean scanEnable);

    /**
     * Delivers the system configuration as a raw int.
     */
    void onReceiveSysconfig(int sysconfig);

    /**
     * Reports network connection state through the viewControl flag.
     */
    void onReceiveNetworkConnected(boolean viewControl);

    void onReceiveLocalChanged();
}
