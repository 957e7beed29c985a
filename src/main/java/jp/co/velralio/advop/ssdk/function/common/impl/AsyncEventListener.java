/*
 * Declares one handler per kind of asynchronous event. An implementing class must supply all of
 * them, and each handler receives that event's data as a string, an int, a boolean, an ordered
 * map, or no argument.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import java.util.LinkedHashMap;

public interface AsyncEventListener {
	void onReceiveAppEvent(String eventString);

	void onReceiveFaxReceiveEvent(String faxEvent);

	void onReceiveConfigChangeEvent(int flag);

	void onReceivePanelStateResultEvent(int resultCode);

	void onReceiveResetTimerEvent(String timer);

	void onReceiveJobEvent(String jobState);

	void onReceiveResetSettingEvent(String settings);

	/**
	 * The parameter is typed as LinkedHashMap rather than Map, so iterating over settings follows
	 * the map's insertion order.
	 */
	void onReceiveAuthSettingDetailEvent(LinkedHashMap<String, Boolean> settings);

	void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> settings);

	void onReceiveAuthStateEvent(LinkedHashMap<String, String> state);

	void onReceiveConfigConnectState(int connectState);

	void onReceiveNotifyForegroundAppEvent(int processId);

	void onReceiveScanAsyncConnectionConnectState(boolean connectState);

	void onReceiveEnableBackKey(boolean enable);

	void onReceiveNetworkConnected(boolean used);

	void onReceiveShutDownReady();

	void onReceiveSysConfig(int sysConfig);

	void onReceiveSystemHddAvailabilityEvent(boolean availability);

	void onReceiveSystemOffLineModeEvent(int offLineMode);

	void onReceiveLocalChanged();

	/**
	 * This is the only handler that takes two values, so which and mode arrive together in one
	 * call.
	 */
	void onReceiveSystemPowerModeEvent(int which, int mode);
}
