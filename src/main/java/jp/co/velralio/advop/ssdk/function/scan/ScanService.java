/*
 * Acts as the single application-side entry point for scanner status, capabilities, device
 * information and asynchronous device events, forwarding every query and request to the
 * FunctionMessageDispatcher singleton. For most event kinds it keeps its own listener list and
 * registers one bridge callback with the dispatcher when the list goes from empty to non-empty,
 * then drops that callback just before the last listener is removed. Each bridge callback lands in
 * a private notify method that copies the list under the list's own lock and calls the listeners
 * outside it. The system and auth event registrations differ: each new registration replaces the
 * previous one, so at most one listener is held. Supported capabilities are cached in a map that
 * getStartUpInfo fills directly, the getSupported methods build lazily under a dedicated lock, and
 * initCapability clears. Device info is fetched once and reused.
 */
package jp.co.velralio.advop.ssdk.function.scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanSystemEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ResetSettingEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ServiceAuthEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ServiceListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.ServiceSystemEventListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.SupportedAttributeBuilder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetConfigurationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;

/**
 * Final with only a private constructor, so the instance created in the static initializer is the
 * only one and callers reach it through getService.
 */
public final class ScanService {
	/**
	 * Assigned once by the static initializer and never reassigned here, so getService never
	 * returns null.
	 */
	private static ScanService mServiceInstance = null;

	/**
	 * Attribute listeners; the list object is also the monitor for every read and change of it.
	 * While it is non-empty, the dispatcher holds one bridge ServiceListener that feeds
	 * changeScanServiceAttributes.
	 */
	private final List<ScanServiceAttributeListener> mScanServiceListeners = new ArrayList<ScanServiceAttributeListener>();

	/**
	 * Reset-timer listeners, guarded by the list itself; the dispatcher bridge exists only while
	 * at least one entry is present.
	 */
	private List<ScanResetTimerEventListener> mScanResetTimerEventListeners = new ArrayList<ScanResetTimerEventListener>();;

	private List<ScanResetSettingEventListener> mScanResetSettingEventListeners = new ArrayList<ScanResetSettingEventListener>();;

	/**
	 * Category-to-supported-values map; null means not yet loaded. The getSupported methods build
	 * it under mLockCapability, getStartUpInfo replaces it and initCapability sets it back to
	 * null.
	 */
	private Map<Class<? extends ScanRequestAttribute>, Object> mCapabilitiesMap = null;

	/**
	 * Monitor held by the three getSupported methods so that only one of them builds the
	 * capability map at a time.
	 */
	private final Object mLockCapability = new Object();

	/**
	 * Holds at most one listener, because registScanSystemEventListener empties it before every
	 * add.
	 */
	private List<ScanSystemEventListener> mScanSystemEventListeners = new ArrayList<ScanSystemEventListener>();;

	/**
	 * Holds at most one listener, because registScanAuthEventListener empties it before every add.
	 */
	private List<ScanAuthEventListener> mScanAuthEventListeners = new ArrayList<ScanAuthEventListener>();;

	/**
	 * Send-job listeners; one AsyncJobEventHandler bridge is registered with the dispatcher when
	 * the first entry is added.
	 */
	private List<ScanJobAttributeListener> mScanSendJobEventListeners = new ArrayList<ScanJobAttributeListener>();

	private List<ConfigChangeEventListener> mConfigChangeEventListeners = new ArrayList<ConfigChangeEventListener>();

	/**
	 * Device info cached by the first successful getDeviceDescription or getScanner call; nothing
	 * here refreshes it afterwards.
	 */
	private GetDeviceInfoResponseBody mDeviceInfoResponseBody = null;
	static {
		mServiceInstance = new ScanService();
	}

	private ScanService() {
	}

	public static ScanService getService() {
		return mServiceInstance;
	}

	/**
	 * Returns a connection state instead of a boolean. A listener that is already registered gets
	 * CONNECTED with NO_ERROR and the list is left unchanged.
	 */
	public AsyncConnectState addScanServiceAttributeListener(
			ScanServiceAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanServiceListeners) {
			AsyncConnectState ret = null;

			if (mScanServiceListeners.contains(listener)) {
				ret = AsyncConnectState
						.valueOf(AsyncConnectState.STATE.CONNECTED,
								AsyncConnectState.ERROR_CODE.NO_ERROR);
				return ret;
			}

			// The first listener triggers the dispatcher registration. If that yields null or any
			// state other than CONNECTED, the listener is not stored and the list stays empty, so
			// the next add tries the registration again.
			if (mScanServiceListeners.size() == 0) {
				ret = FunctionMessageDispatcher.getInstance()
						.addServiceListener(new ServiceListener() {

							@Override
							public void onChangeScanServiceAttributes(
									ScanServiceAttributeSet attributes) {
								// Every attribute change from the dispatcher goes through
								// changeScanServiceAttributes, which drops empty sets before
								// fanning out.
								changeScanServiceAttributes(attributes);
							}
						});
				if (ret == null
						|| ret.getState() != AsyncConnectState.STATE.CONNECTED) {
					return ret;
				}
			} else {
				// Later listeners share the bridge that is already registered, so no dispatcher
				// call is made and success is reported directly.
				ret = AsyncConnectState
						.valueOf(AsyncConnectState.STATE.CONNECTED,
								AsyncConnectState.ERROR_CODE.NO_ERROR);
			}
			mScanServiceListeners.add(listener);

			return ret;

		}
	}

	/**
	 * Pushes a current snapshot to a listener that is already registered, typically right after
	 * adding it. It returns false when the listener is unknown or when there is nothing to send.
	 * The lock is released before the fetch and the callback, so the listener can be removed
	 * concurrently and still receive this one event.
	 */
	public boolean addScanServiceAttributeListener(
			ScanServiceAttributeListener listener,
			GetScannerStatusResponseBody scanStatus) {
		boolean ret = false;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanServiceListeners) {
			if (!mScanServiceListeners.contains(listener)) {
				return ret;
			}

		}
		ScanServiceAttributeSet notifySet = null;
		// A status body from the caller is converted locally. Otherwise the device is queried, and
		// an InvalidResponseException is printed and treated as an empty result, so the method
		// returns false instead of throwing.
		if (scanStatus != null) {
			notifySet = getAttributes(scanStatus);
		} else {
			try {
				notifySet = getAttributes();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
			}
		}

		// True only when a non-empty set was actually delivered. A null set, or a response that
		// produced no attributes, leaves ret false.
		if (notifySet != null && notifySet.size() > 0) {
			listener.attributeUpdate(new ScanServiceAttributeEvent(notifySet));
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns false for a listener that was never added, without touching the dispatcher.
	 */
	public boolean removeScanServiceAttributeListener(
			ScanServiceAttributeListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanServiceListeners) {
			if (!mScanServiceListeners.contains(listener)) {
				ret = false;
			} else {
				// The last remaining listener also takes the dispatcher bridge down. A later add
				// then finds size 0 and registers a fresh bridge.
				if (mScanServiceListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeServiceListener();
				}
				mScanServiceListeners.remove(listener);
			}
			return ret;
		}
	}

	/**
	 * Returns 0 on success and also for a duplicate. A non-zero value is the dispatcher's result
	 * from the first registration. For example, if the first add gets 5 back, the listener is not
	 * stored and a retry calls the dispatcher again.
	 */
	public int addScanResetTimerEventListener(
			ScanResetTimerEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		int ret = 0;

		synchronized (mScanResetTimerEventListeners) {
			if (mScanResetTimerEventListeners.contains(listener)) {
				return ret;
			}

			if (mScanResetTimerEventListeners.size() == 0) {
				ret = FunctionMessageDispatcher.getInstance()
						.addResetTimerEventListener(new ResetTimerEventListener() {

							@Override
							public void onChangeScanResetTimer(String status) {
								notifyScanResetTimerEvent(status);
							}
						});
			}
			// For the second and later listeners ret keeps its initial 0, because the dispatcher
			// is not called, so the add always succeeds.
			if (ret == 0) {
				mScanResetTimerEventListeners.add(listener);
			}
			return ret;
		}
	}

	/**
	 * Mirrors the other remove methods: false for an unknown listener, and the bridge is removed
	 * when the last entry goes.
	 */
	public boolean removeScanResetTimerEventListener(
			ScanResetTimerEventListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanResetTimerEventListeners) {
			if (!mScanResetTimerEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mScanResetTimerEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeResetTimerEventListener();
				}
				mScanResetTimerEventListeners.remove(listener);
			}
			return ret;
		}
	}

	/**
	 * Same result codes and retry behaviour as addScanResetTimerEventListener, but for
	 * reset-setting events carrying a reason string.
	 */
	public int addScanResetSettingEventListener(
			ScanResetSettingEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		int ret = 0;

		synchronized (mScanResetSettingEventListeners) {

			if (mScanResetSettingEventListeners.contains(listener)) {
				return ret;
			}

			if (mScanResetSettingEventListeners.size() == 0) {
				ret = FunctionMessageDispatcher.getInstance()
						.addResetSettingEventListener(
								new ResetSettingEventListener() {

									@Override
									public void onChangeScanResetSetting(
											String reason) {
										// Runs on whatever thread the dispatcher uses, and
										// forwards the reason unchanged to every listener present
										// at that moment.
										notifyScanResetSettingEvent(reason);
									}
								});
			}
			if (ret == 0) {
				mScanResetSettingEventListeners.add(listener);
			}
			return ret;
		}
	}

	public boolean removeScanResetSettingEventListener(
			ScanResetSettingEventListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanResetSettingEventListeners) {
			if (!mScanResetSettingEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mScanResetSettingEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeResetSettingEventListener();
				}
				mScanResetSettingEventListeners.remove(listener);
			}
			return ret;
		}
	}

	/**
	 * Returns true on every path, including for a duplicate. The dispatcher registration returns
	 * nothing that is checked here, so the first listener is stored regardless.
	 */
	public boolean addScanSendJobEventListener(ScanJobAttributeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanSendJobEventListeners) {
			if (mScanSendJobEventListeners.contains(listener)) {
				return true;
			}

			if (mScanSendJobEventListeners.size() == 0) {
				FunctionMessageDispatcher.getInstance().addSendJobEventListener(
						new AsyncJobEventHandler() {

							@Override
							public void onReceiveJobEvent(
									GetJobStatusResponseBody jobReturn) {
								notifyScanSendJobEvent(jobReturn);
							}

							@Override
							public String getJobId() {
								return null;
							}
						});
			}
			mScanSendJobEventListeners.add(listener);

			return true;
		}
	}

	/**
	 * False for an unknown listener. Removing the last one also unregisters the send-job bridge
	 * from the dispatcher.
	 */
	public boolean removeScanSendJobEventListener(
			ScanJobAttributeListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanSendJobEventListeners) {
			if (!mScanSendJobEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mScanSendJobEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeSendJobEventListener();
				}
				mScanSendJobEventListeners.remove(listener);
			}

			return ret;
		}
	}

	/**
	 * Queries the device on every call; nothing is cached, and the dispatcher's
	 * InvalidResponseException propagates to the caller.
	 */
	public ScanServiceAttributeSet getAttributes()
			throws InvalidResponseException {
		return FunctionMessageDispatcher.getInstance().getScanStatus();
	}

	/**
	 * Builds a new set from a status body the caller already holds, so no device query is made.
	 * Used by the snapshot overload of addScanServiceAttributeListener.
	 */
	public ScanServiceAttributeSet getAttributes(
			GetScannerStatusResponseBody scanStatus) {
		ScanServiceAttributeSet attributes = new HashScanServiceAttributeSet();
		FunctionMessageDispatcher.getInstance().addAttributesByResponse(
				attributes, scanStatus);
		return attributes;
	}

	/**
	 * Fetches the whole status set on each call and picks one category from it. The result is null
	 * when the dispatcher returns no set.
	 */
	public ScanServiceAttribute getAttribute(
			Class<? extends ScanServiceAttribute> category)
			throws InvalidResponseException {
		if (category == null) {
			throw new IllegalArgumentException("category is null");
		}

		ScanServiceAttributeSet attributeSet = FunctionMessageDispatcher
				.getInstance().getScanStatus();

		return attributeSet == null ? null : attributeSet.get(category);
	}

	/**
	 * Fills a new AuthRestriction from a response body the caller already has, without contacting
	 * the device.
	 */
	public AuthRestriction getAuthRestriction(
			GetAuthRestrictionResponseBody authRet) {
		AuthRestriction retAuth = new AuthRestriction();
		FunctionMessageDispatcher.getInstance().addAttributesByResponse(
				retAuth, authRet);
		return retAuth;
	}

	/**
	 * Live query, unlike the overload below, which only converts a response body it is given.
	 */
	public Configuration getScanConfig() throws InvalidResponseException {
		return FunctionMessageDispatcher.getInstance().getScanConfiguration();
	}

	public Configuration getScanConfig(GetConfigurationResponseBody startUpConfig) {
		Configuration retConf = new Configuration();
		FunctionMessageDispatcher.getInstance().addAttributesByResponse(
				retConf, startUpConfig);
		return retConf;
	}

	/**
	 * Looks up restrictions for the given user code through the dispatcher; response errors
	 * surface as InvalidResponseException.
	 */
	public AuthRestriction getScanAuth(String userCode)
			throws InvalidResponseException {
		return FunctionMessageDispatcher.getInstance()
				.getScanAuthRestriction(userCode);
	}

	public String getScanRestrictPanel(String panelId)
			throws InvalidResponseException {
		return FunctionMessageDispatcher.getInstance()
				.createScanRestrictionPanelInfo(panelId);
	}

	/**
	 * Besides returning the startup info, it replaces the capability cache with the job-setting
	 * capability it contains. Later getSupported calls then use that data without querying the
	 * device. This write happens outside mLockCapability.
	 */
	public GetStartUpInfoResponseBody getStartUpInfo()
			throws InvalidResponseException {
		GetStartUpInfoResponseBody startupInfo = FunctionMessageDispatcher
				.getInstance().getStartUpInfo();

		// A null startup result leaves the existing capability cache, possibly still null,
		// untouched.
		if (startupInfo != null) {
			mCapabilitiesMap = SupportedAttributeBuilder
					.getSupportedAttribute(startupInfo.getCapability()
							.getJobSettingCapability());
		}

		return startupInfo;

	}

	/**
	 * Lazily loads device info. If the dispatcher returns null, the cache stays null and null is
	 * returned, so the next call queries again.
	 */
	public GetDeviceInfoResponseBody.DeviceDescription getDeviceDescription()
			throws InvalidResponseException {

		if (mDeviceInfoResponseBody == null) {
			mDeviceInfoResponseBody = FunctionMessageDispatcher.getInstance()
					.getMachineDeviceInfo();

			if (mDeviceInfoResponseBody == null) {
				return null;
			}
		}

		return mDeviceInfoResponseBody.getDeviceDescription();
	}

	/**
	 * Shares the same cached body as getDeviceDescription, so whichever of the two runs first
	 * performs the only device query.
	 */
	public GetDeviceInfoResponseBody.Scanner getScanner()
			throws InvalidResponseException {

		if (mDeviceInfoResponseBody == null) {
			mDeviceInfoResponseBody = FunctionMessageDispatcher.getInstance()
					.getMachineDeviceInfo();

			if (mDeviceInfoResponseBody == null) {
				return null;
			}
		}

		return mDeviceInfoResponseBody.getScanner();
	}

	/**
	 * Loads the capability map on first use, and the dispatcher's exception propagates. It returns
	 * null when the builder yields no map; otherwise callers get a read-only view of the
	 * categories.
	 */
	public Set<Class<? extends ScanRequestAttribute>> getSupportedAttributeCategories()
			throws InvalidResponseException {
		synchronized (mLockCapability) {
			if (mCapabilitiesMap == null) {
				mCapabilitiesMap = SupportedAttributeBuilder
						.getSupportedAttribute(FunctionMessageDispatcher
								.getInstance().getScanCapability());

				if (mCapabilitiesMap == null) {
					return null;
				}
			}

			return Collections.unmodifiableSet(mCapabilitiesMap.keySet());
		}
	}

	/**
	 * Unlike its siblings, this variant swallows InvalidResponseException. A failed load leaves
	 * the cache null and returns null, as does a category that is not in the map.
	 */
	public Object getSupportedAttributeValues(
			Class<? extends ScanRequestAttribute> category) {
		Object values = null;
		if (category == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		synchronized (mLockCapability) {
			if (mCapabilitiesMap == null) {
				try {
					mCapabilitiesMap = SupportedAttributeBuilder
							.getSupportedAttribute(FunctionMessageDispatcher
									.getInstance().getScanCapability());
				} catch (InvalidResponseException e) {
				}

				if (mCapabilitiesMap == null) {
					return values;
				}
			}

			if (mCapabilitiesMap.containsKey(category)) {
				values = mCapabilitiesMap.get(category);
			}

			return values;
		}
	}

	/**
	 * Returns the runtime class of the stored supported-values object, not the category itself. It
	 * is null when the map cannot be built or the category is absent.
	 */
	@SuppressWarnings("rawtypes")
	public Class<?> getSupportedAttributeType(
			Class<? extends ScanRequestAttribute> category)
			throws InvalidResponseException {
		Class type = null;

		if (category == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		synchronized (mLockCapability) {
			if (mCapabilitiesMap == null) {
				mCapabilitiesMap = SupportedAttributeBuilder
						.getSupportedAttribute(FunctionMessageDispatcher
								.getInstance().getScanCapability());

				if (mCapabilitiesMap == null) {
					return type;
				}
			}

			if (mCapabilitiesMap.containsKey(category)) {
				type = mCapabilitiesMap.get(category).getClass();
			}

			return type;
		}
	}

	/**
	 * Forces the next getSupported call to query the capability again; this runs without taking
	 * mLockCapability.
	 */
	public void initCapability() {
		mCapabilitiesMap = null;
	}

	/**
	 * True once any path has stored a capability map and initCapability has not cleared it since.
	 */
	public boolean isExistCapability() {
		boolean ret = false;
		if (mCapabilitiesMap != null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Entry point of the attribute bridge; empty change sets are dropped, so listeners only ever
	 * see non-empty events.
	 */
	private void changeScanServiceAttributes(ScanServiceAttributeSet attributes) {
		if (attributes.size() > 0) {
			notifyAttributeListeners(attributes);
		}
	}

	/**
	 * Copies the listeners under the lock and calls them outside it. A listener can add or remove
	 * listeners from inside its callback without a ConcurrentModificationException or a deadlock,
	 * and one event object is shared by all of them.
	 */
	private void notifyAttributeListeners(ScanServiceAttributeSet attributes) {
		ScanServiceAttributeListener[] listeners;
		synchronized (mScanServiceListeners) {
			listeners = mScanServiceListeners
					.toArray(new ScanServiceAttributeListener[mScanServiceListeners
							.size()]);
		}

		if (listeners.length > 0) {
			ScanServiceAttributeEvent event = new ScanServiceAttributeEvent(
					attributes);
			for (ScanServiceAttributeListener listener : listeners) {
				listener.attributeUpdate(event);
			}
		}
	}

	/**
	 * Reached from the reset-timer bridge; listeners removed after the snapshot still receive this
	 * one call.
	 */
	private void notifyScanResetTimerEvent(String status) {
		ScanResetTimerEventListener[] listeners;
		synchronized (mScanResetTimerEventListeners) {
			listeners = mScanResetTimerEventListeners
					.toArray(new ScanResetTimerEventListener[mScanResetTimerEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanResetTimerEventListener listener : listeners) {
				listener.onChangeScanResetTimer(status);
			}
		}
	}

	/**
	 * Reached from the reset-setting bridge and uses the same snapshot-then-call approach as the
	 * other notify methods.
	 */
	private void notifyScanResetSettingEvent(String reason) {
		ScanResetSettingEventListener[] listeners;
		synchronized (mScanResetSettingEventListeners) {
			listeners = mScanResetSettingEventListeners
					.toArray(new ScanResetSettingEventListener[mScanResetSettingEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanResetSettingEventListener listener : listeners) {
				listener.onChangeScanResetSetting(reason);
			}
		}
	}

	/**
	 * The same job status body instance is handed to every listener in order.
	 */
	private void notifyScanSendJobEvent(GetJobStatusResponseBody jobReturn) {
		ScanJobAttributeListener[] listeners;
		synchronized (mScanSendJobEventListeners) {
			listeners = mScanSendJobEventListeners
					.toArray(new ScanJobAttributeListener[mScanSendJobEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanJobAttributeListener listener : listeners) {
				listener.onChangeSendJobAttributes(jobReturn);
			}
		}
	}

	/**
	 * Registering always replaces the previous listener: the list is emptied and the dispatcher
	 * bridge removed before a new bridge is registered. Registering the same listener again
	 * therefore also goes through removal and re-registration. If the dispatcher refuses, it
	 * returns false and the list stays empty.
	 */
	public boolean registScanSystemEventListener(
			ScanSystemEventListener listener) {
		boolean ret = true;

		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanSystemEventListeners) {
			if (mScanSystemEventListeners.size() != 0) {
				mScanSystemEventListeners.clear();
				FunctionMessageDispatcher.getInstance()
						.removeServiceSystemEventListener();
			}

			if (mScanSystemEventListeners.contains(listener)) {
				return ret;
			}

			boolean bRet = FunctionMessageDispatcher.getInstance()
					.addServiceSystemEventListener(
							new ServiceSystemEventListener() {
								// Each dispatcher callback is mapped one to one onto a private
								// notify method that fans out to the current system listeners.
								@Override
								public void onSystemPowerModeResultChange(
										int mode, int result) {
									notifySystemPowerModeResultChange(mode,
											result);
								}

								@Override
								public void onSystemHddAvailabilityEvent(
										boolean event) {
									notifySystemHddAvailabilityEvent(event);
								}

								@Override
								public void onSystemOffLineModeResultChange(
										int result) {
									notifySystemOffLineModeResultChange(result);
								}

								@Override
								public void onNotifyForegroundAppResultEvent(
										int result) {
									notifyForegroundAppResultEvent(result);
								}

								@Override
								public void onReceiveScanAsyncConnectionConnectState(
										boolean isSuccess) {
									notifyScanAsyncConnectionConnectState(isSuccess);
								}

								@Override
								public void onPanelStateResultEvent(int result) {
									notifyPanelStateResultChange(result);
								}

								@Override
								public void onReceiveNetworkConnected(
										boolean networkState) {
									notifyNetworkConnected(networkState);
								}

								@Override
								public void onReceiveLocalChanged() {
									notifyLocalChanged();
								}

								@Override
								public void onReceiveShutDownReady() {
									notifyShutDownReady();
								}

								@Override
								public void onReceiveSysconfig(int reason) {
									notifySysconfig(reason);
								}

								@Override
								public void onReceiveEnableBackKey(boolean event) {
									notifyEnableBackKey(event);
								}
							});

			if (!bRet) {
				ret = false;
			} else {
				mScanSystemEventListeners.add(listener);
			}
			return ret;
		}
	}

	/**
	 * Because the list holds at most one entry, a successful removal always unregisters the
	 * system-event bridge as well.
	 */
	public boolean removeScanSystemEventListener(
			ScanSystemEventListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanSystemEventListeners) {
			if (!mScanSystemEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mScanSystemEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeServiceSystemEventListener();
				}
				mScanSystemEventListeners.remove(listener);
			}
			return ret;
		}
	}

	/**
	 * Returns 0 for success or for a duplicate. A non-zero code from the first dispatcher
	 * registration is returned at once and the listener is not stored.
	 */
	public int addConfigChangeEventListener(ConfigChangeEventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mConfigChangeEventListeners) {

			int ret = 0;

			if (mConfigChangeEventListeners.contains(listener)) {
				return ret;
			}

			if (mConfigChangeEventListeners.size() == 0) {
				ret = FunctionMessageDispatcher.getInstance()
						.addConfigChangeEventListener(
								new ConfigChangeEventListener() {

									// Connect-state codes from the dispatcher are not forwarded;
									// only configuration-change counts reach the application
									// listeners.
									@Override
									public void onConnectState(int errorCode) {
									}

									@Override
									public void onConfigChangeEvent(int count) {
										notifyConfigChangeEvent(count);
									}
								});
				if (ret != 0) {
					return ret;
				}
			}

			mConfigChangeEventListeners.add(listener);

			return ret;
		}

	}

	/**
	 * False for an unknown listener. The dispatcher bridge is dropped along with the last
	 * listener.
	 */
	public boolean removeConfigChangeEventListener(
			ConfigChangeEventListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mConfigChangeEventListeners) {
			if (!mConfigChangeEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mConfigChangeEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeConfigChangeEventListener();
				}

				mConfigChangeEventListeners.remove(listener);
			}

			return ret;
		}

	}

	/**
	 * Passes through the dispatcher's integer result unchanged.
	 */
	public int notifyForegroundApp() {
		return FunctionMessageDispatcher.getInstance().notifyForegroundApp();
	}

	/**
	 * All the system-event notify methods below take the same snapshot under
	 * mScanSystemEventListeners, which at most holds the single registered listener.
	 */
	private void notifySystemPowerModeResultChange(int mode, int result) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onSystemPowerModeResultChange(mode, result);
			}
		}
	}

	/**
	 * Forwards the HDD availability flag as received from the bridge.
	 */
	private void notifySystemHddAvailabilityEvent(boolean event) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onSystemHddAvailabilityEvent(event);
			}
		}
	}

	private void notifySystemOffLineModeResultChange(int result) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onSystemOffLineModeResultChange(result);
			}
		}
	}

	/**
	 * Receives the count from the config-change bridge and passes it to every listener in the
	 * snapshot.
	 */
	private void notifyConfigChangeEvent(int count) {
		ConfigChangeEventListener[] listeners;
		synchronized (mConfigChangeEventListeners) {
			listeners = mConfigChangeEventListeners
					.toArray(new ConfigChangeEventListener[mConfigChangeEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ConfigChangeEventListener listener : listeners) {
				listener.onConfigChangeEvent(count);
			}
		}
	}

	/**
	 * Delivers the foreground-app result through the system listener, not through a dedicated
	 * listener list.
	 */
	private void notifyForegroundAppResultEvent(int result) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onNotifyForegroundAppResultEvent(result);
			}
		}
	}

	/**
	 * Forwards the boolean connection outcome from the bridge unchanged.
	 */
	private void notifyScanAsyncConnectionConnectState(boolean isSuccess) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveScanAsyncConnectionConnectState(isSuccess);
			}
		}
	}

	/**
	 * The bridge's result value arrives here as state and is passed on unchanged.
	 */
	private void notifyPanelStateResultChange(int state) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onPanelStateResultEvent(state);
			}
		}
	}

	private void notifyNetworkConnected(boolean networkState) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveNetworkConnected(networkState);
			}
		}
	}

	/**
	 * Carries no data; listeners only learn that the event occurred.
	 */
	private void notifyLocalChanged() {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveLocalChanged();
			}
		}
	}

	private void notifyShutDownReady() {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveShutDownReady();
			}
		}
	}

	/**
	 * Forwards the reason code from the bridge unchanged.
	 */
	private void notifySysconfig(int reason) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveSysconfig(reason);
			}
		}
	}

	/**
	 * Forwards the flag from the bridge unchanged.
	 */
	private void notifyEnableBackKey(boolean event) {
		ScanSystemEventListener[] listeners;
		synchronized (mScanSystemEventListeners) {
			listeners = mScanSystemEventListeners
					.toArray(new ScanSystemEventListener[mScanSystemEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanSystemEventListener listener : listeners) {
				listener.onReceiveEnableBackKey(event);
			}
		}
	}

	/**
	 * This and the next three requests forward directly to the dispatcher and return nothing to
	 * the caller.
	 */
	public void reqPowerModeAct() {
		FunctionMessageDispatcher.getInstance().reqPowerModeAct();
	}

	public void reqGetSysconfig() {
		FunctionMessageDispatcher.getInstance().reqGetSysconfig();
	}

	public void reqStartHelpService() {
		FunctionMessageDispatcher.getInstance().reqStartHelpService();
	}

	public void reqEndHelpService() {
		FunctionMessageDispatcher.getInstance().reqEndHelpService();
	}

	/**
	 * Same replace-on-register rule as the system listener: the previous listener and the auth
	 * bridge are removed first, so at most one auth listener exists. It returns false if the
	 * dispatcher rejects the new bridge, leaving none registered.
	 */
	public boolean registScanAuthEventListener(ScanAuthEventListener listener) {
		boolean ret = true;

		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanAuthEventListeners) {
			if (mScanAuthEventListeners.size() != 0) {
				mScanAuthEventListeners.clear();
				FunctionMessageDispatcher.getInstance()
						.removeServiceAuthEventListener();
			}

			if (mScanAuthEventListeners.contains(listener)) {
				return ret;
			}

			boolean bRet = FunctionMessageDispatcher.getInstance()
					.addServiceAuthEventListener(

							new ServiceAuthEventListener() {

								@Override
								public void onAuthStateResultChange(
										LinkedHashMap<String, String> mapAuthState) {
									notifyAuthStateResultChange(mapAuthState);
								}

								@Override
								public void onAuthSettingResultChange(
										LinkedHashMap<String, Boolean> mapAuthSetting) {
									notifyAuthSettingResultChange(mapAuthSetting);
								}

								@Override
								public void onAuthSettingDetailResultChange(
										LinkedHashMap<String, Boolean> mapAuthSettingDetail) {
									notifyAuthSettingDetailResultChange(mapAuthSettingDetail);
								}
							});

			if (!bRet) {
				ret = false;
			} else {
				mScanAuthEventListeners.add(listener);
			}
			return ret;
		}
	}

	/**
	 * The list holds at most one entry, so a successful removal also unregisters the auth bridge.
	 */
	public boolean removeScanAuthEventListener(ScanAuthEventListener listener) {
		boolean ret = true;
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mScanAuthEventListeners) {
			if (!mScanAuthEventListeners.contains(listener)) {
				ret = false;
			} else {
				if (mScanAuthEventListeners.size() == 1) {
					FunctionMessageDispatcher.getInstance()
							.removeServiceAuthEventListener();
				}
				mScanAuthEventListeners.remove(listener);
			}
			return ret;
		}
	}

	/**
	 * Every listener receives the same map instance, so changes one listener makes to it are seen
	 * by the listeners called after it.
	 */
	private void notifyAuthStateResultChange(
			LinkedHashMap<String, String> mapAuthState) {
		ScanAuthEventListener[] listeners;
		synchronized (mScanAuthEventListeners) {
			listeners = mScanAuthEventListeners
					.toArray(new ScanAuthEventListener[mScanAuthEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanAuthEventListener listener : listeners) {
				listener.onAuthStateResultChange(mapAuthState);
			}
		}
	}

	/**
	 * Same shared-map caveat as the state notification: one LinkedHashMap instance goes to every
	 * listener.
	 */
	private void notifyAuthSettingResultChange(
			LinkedHashMap<String, Boolean> mapAuthSetting) {
		ScanAuthEventListener[] listeners;
		synchronized (mScanAuthEventListeners) {
			listeners = mScanAuthEventListeners
					.toArray(new ScanAuthEventListener[mScanAuthEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanAuthEventListener listener : listeners) {
				listener.onAuthSettingResultChange(mapAuthSetting);
			}
		}
	}

	/**
	 * Fans out the detailed auth settings map to a snapshot of the auth listeners.
	 */
	private void notifyAuthSettingDetailResultChange(
			LinkedHashMap<String, Boolean> mapAuthSettingDetail) {
		ScanAuthEventListener[] listeners;
		synchronized (mScanAuthEventListeners) {
			listeners = mScanAuthEventListeners
					.toArray(new ScanAuthEventListener[mScanAuthEventListeners
							.size()]);
		}

		if (listeners.length > 0) {
			for (ScanAuthEventListener listener : listeners) {
				listener.onAuthSettingDetailResultChange(mapAuthSettingDetail);
			}
		}
	}

	/**
	 * Plain pass-through of the dispatcher's boolean; nothing is cached here.
	 */
	public boolean getScanAuthEvent() {
		return FunctionMessageDispatcher.getInstance().getServiceAuthEvent();
	}

	public boolean getScanAuthStateEvent() {
		return FunctionMessageDispatcher.getInstance()
				.getServiceAuthStateEvent();
	}

	/**
	 * Returns the dispatcher's response body as is; dispOn is passed straight through.
	 */
	public PostDispInfoResponseBody requestDispInfo(boolean dispOn) {
		return FunctionMessageDispatcher.getInstance().requestDispInfo(dispOn);

	}

	/**
	 * Reads the dispatcher's value directly.
	 */
	public boolean getShutDownReady() {
		return FunctionMessageDispatcher.getInstance().getShutDownReady();

	}

	public boolean getEnableBackKey() {
		return FunctionMessageDispatcher.getInstance().getEnableBackKey();
	}
}
