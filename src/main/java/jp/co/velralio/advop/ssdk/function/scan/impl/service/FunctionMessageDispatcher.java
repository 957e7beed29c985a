/*
 * Routes the scan service's synchronous REST calls and its asynchronous device events through one
 * eagerly created singleton. Request methods build a RequestHeader carrying the product id, call
 * the Scanner, Auth or DeviceProperty wrapper, and turn a 200 (or 202) reply into a return value,
 * yielding null or an empty object on most failures and rethrowing some InvalidResponseExceptions.
 * The constructor creates five event receivers and registers this object with four of them, so
 * their events come back through the onReceive callbacks, which decode JSON where needed and
 * forward to whichever listener holds the matching slot. Most listener slots take one listener,
 * and several have their own lock object; job handlers form a list that shares one subscription
 * id. A listener must be added before events can be forwarded to it, and stopReceiver halts the
 * receivers' threads.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpServiceEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ScanEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AuthenticationStatusNotification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPlacingStatus;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ConfigChangeEventListener;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetCapabilityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetConfigurationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetResetJobSettingResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetResetTimerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.UpdateJobStatusRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.Auth;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoResponseBody;

/**
 * Message dispatcher class<br>
 * Dispatches scan service requests and asynchronous events<br>
 * Singleton.
 */
public class FunctionMessageDispatcher implements AsyncEventListener {

    /**
     * Log tag passed to every Log.i call in this class; it has no other use.
     */
    private static final String TAG ="KA:FC:SN:IM:SV:FCMsgDspt";

    /**
     * Assigned once by the static initializer before any caller can reach getInstance, so
     * getInstance never sees null after class loading.
     */
    private static FunctionMessageDispatcher mInstance = null;

    // for Sync API
    private Scanner mScanner;
    /**
     * Used only by createScanRestrictionPanelInfo; it is the only wrapper built with an explicit
     * rest context.
     */
    private Auth mAuth;
    /**
     * Used only by getMachineDeviceInfo to fetch device information.
     */
    private DeviceProperty mDeviceProperty;

    // for Async EventListener
    private AbstractEventReceiver mScanAsyncEventReceiver;
    /**
     * Target of the auth info requests (getServiceAuthEvent and the lock and unlock logout calls);
     * its events return through the three onReceiveAuth callbacks.
     */
    private AuthEventReceiver mAuthAsyncEventReceiver;
    /**
     * Serves the pass-through requests notifyForegroundApp, reqPowerModeAct, reqGetSysconfig,
     * getShutDownReady and getEnableBackKey.
     */
    private SystemEventReceiver mSystemEventReceiver;
    /**
     * Declared with the concrete type, so the instanceof checks in the config change add and
     * remove methods pass whenever this field is non-null.
     */
    private ConfigChangeEventReceiver mConfigChangeEventReceiver;
    /**
     * Not registered with any listener in the constructor; it is used only to send the help
     * service start and end requests and to be stopped in stopReceiver.
     */
    private HelpServiceEventReceiver mHelpServiceEventReceiver;

    // for BasicServiceListener
    private ServiceListener mServiceListener;
    /**
     * Held both when mServiceListener is swapped and while onReceiveAppEvent calls it, so a remove
     * on another thread waits until a running callback returns.
     */
    private final Object mLockServiceListener = new Object();

    // for ResetTimer EventListener
    private ResetTimerEventListener mResetTimerEventListener;
    /**
     * Guards mResetTimerEventListener for add, remove and dispatch in onReceiveResetTimerEvent.
     */
    private final Object mLockResetTimerEventListener = new Object();

    // for ResetSetting EventListener
    private ResetSettingEventListener mResetSettingEventListener;
    /**
     * Guards mResetSettingEventListener for add, remove and dispatch in
     * onReceiveResetSettingEvent.
     */
    private final Object mLockResetSettingEventListener = new Object();

    // for ScanJobStatus (forConfirm) EventListener
    private AsyncJobEventHandler mSendJobEventListener;
    /**
     * Guards mSendJobEventListener; onReceiveJobEvent holds it while calling that listener.
     */
    private final Object mLockSendJobEventListener = new Object();

    // for Scan ConfigChange EventListener
    private ConfigChangeEventListener mConfigChangeEventListener;
    /**
     * Guards mConfigChangeEventListener in its add and remove methods; the config callbacks read
     * the field without taking it.
     */
    private final Object mLockConfigChangeEventListener = new Object();

    // for Auth EventListener
    private ServiceAuthEventListener mServiceAuthEventListener;

    // for Job Status listener
    private final List<AsyncJobEventHandler> mAsyncEvHandlers = new ArrayList<AsyncJobEventHandler>();
    /**
     * Null until the first addAsyncJobEventListener obtains an id from startReceiveJobEvent;
     * removing handlers never clears it, so later adds reuse the same id.
     */
    private String mSubscribedId = null;

    // for System EventListener
    private ServiceSystemEventListener mServiceSystemEventListener;

    //================================================================
    //#################### ##  public functions ####################
    //================================================================

    protected static final int API_RETRY_COUNT = 100;
    protected static final int API_RETRY_TIME = 100;

    /**
     * Singleton function(instance creation)<br>
     *
     */
    static {
        // Eager creation means loading this class runs the constructor, which builds and registers
        // all event receivers.
        mInstance = new FunctionMessageDispatcher();
    }

    /**
     * Singleton function(getInstance)<br>
     *
     * @return MessageDispatcher singleton reference
     */
    public static FunctionMessageDispatcher getInstance() {
        // Always returns the same instance created by the static initializer.
        return mInstance;
    }

    /**
     * Singleton function(Constructor)<br>
     *
     */
    private FunctionMessageDispatcher() {
        // create instances for Async Event Receivers
        this.mScanAsyncEventReceiver = new ScanEventReceiver();
        // The scan receiver is held as an AbstractEventReceiver but is a ScanEventReceiver, which
        // the reset timer and reset setting methods rely on when they downcast it.
        this.mScanAsyncEventReceiver.addAsyncEventListener(this);

        // Each of the next registrations passes this object, so the receivers call back into the
        // onReceive methods below.
        this.mAuthAsyncEventReceiver = new AuthEventReceiver();
        this.mAuthAsyncEventReceiver.registAuthEventListener(this);

        this.mSystemEventReceiver = new SystemEventReceiver();
        this.mSystemEventReceiver.registSystemEventListener(this);

        this.mConfigChangeEventReceiver = new ConfigChangeEventReceiver();
        this.mConfigChangeEventReceiver.registConfigChangeEventListener(this);

        // Created without a listener registration, unlike the four receivers above.
        this.mHelpServiceEventReceiver = new HelpServiceEventReceiver();

        // create common items
        this.mScanner = new Scanner();
        // Scanner and DeviceProperty use their no-argument constructors, while Auth is given a
        // BasicRestContext built from the "https" string.
        this.mAuth = new Auth(new BasicRestContext("https"));
        this.mDeviceProperty = new DeviceProperty();
    }

    /**
     * addServiceListener
     *
     * @param listener ServiceListener
     * @return AsyncConnectState
     */
    public AsyncConnectState addServiceListener(ServiceListener listener) {
        // Only the first successful call starts app state reception; the listener is stored only
        // if that start reports CONNECTED, otherwise the slot stays null and the receiver's result
        // (possibly null) is returned so a later call tries again.
        synchronized (mLockServiceListener) {
            AsyncConnectState result = null;

            if (this.mServiceListener == null) {
                // When there is no Listener, connect with AsyncEvent.
                result = this.mScanAsyncEventReceiver.startReceiveAppStateEvent();
                if ( (result != null)
                     && (result.getState() == AsyncConnectState.STATE.CONNECTED) ) {
                    // Saved only after a confirmed connection, so onReceiveAppEvent never forwards
                    // to a listener whose start failed.
                    this.mServiceListener = listener;
                }
            } else {
                // When the listener exists, return connect result.
                result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED,
                                                   AsyncConnectState.ERROR_CODE.NO_ERROR);
            }
            return result;
        }
    }

    /**
     * removeServiceListener
     *
     * @return boolean
     */
    public boolean removeServiceListener() {
        synchronized (mLockServiceListener) {
            boolean result = false;
            // The slot is cleared before reception ends, so it stays cleared even when the end
            // call fails.
            this.mServiceListener = null;

            AsyncConnectState ac_result = this.mScanAsyncEventReceiver.endReceiveAppStateEvent();
            // True only when the state returned by endReceiveAppStateEvent is CONNECTED; a null
            // result or any other state gives false.
            if ( (ac_result != null)
                 && (ac_result.getState() == AsyncConnectState.STATE.CONNECTED) ) {
                result = true;
            }
            return result;
        }
    }

    /**
     * addAsyncJobEventListener
     *
     * @param handler AsyncJobEventHandler
     * @return String
     */
    public String addAsyncJobEventListener(AsyncJobEventHandler handler) {
        // Rejected before taking the lock, so a null handler never enters the list.
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        synchronized (this.mAsyncEvHandlers) {
            // Being an ArrayList, the list keeps duplicates: a handler added twice is called twice
            // per matching event.
            this.mAsyncEvHandlers.add(handler);

            // The subscription is requested only while no id is held; if startReceiveJobEvent
            // returns null, the next add asks again.
            if (this.mSubscribedId == null) {
                // When there is no Listener, start AsyncEvent. and get subscribedId.
                this.mSubscribedId = this.mScanAsyncEventReceiver.startReceiveJobEvent();
            }

            // Every handler gets the same shared id, the one from the first successful
            // subscription.
            return this.mSubscribedId;
        }
    }

    /**
     * removeAsyncJobEventListener
     *
     * @param handler AsyncJobEventHandler
     */
    public void removeAsyncJobEventListener(AsyncJobEventHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        synchronized (this.mAsyncEvHandlers) {
            // ArrayList.remove drops only the first equal entry and does nothing when the handler
            // is absent.
            this.mAsyncEvHandlers.remove(handler);
            // While any handler remains, the method returns here and the subscription stays in
            // use.
            if (this.mAsyncEvHandlers.size() > 0) {
                return;
            }

            if (this.mSubscribedId != null) {
                // The job event subscription is kept even when no listener remains.
                Log.i(TAG, "mSubscribedId not release");
            }
        }
    }

    /**
     * addResetTimerEventListener
     *
     * @param listener ResetTimerEventListener
     * @return errorCode int
     */
    public int addResetTimerEventListener(ResetTimerEventListener listener) {
        // Reception starts only when no listener is stored; with one already present errorCode
        // stays 0 and the new listener replaces the old one without a new start.
        synchronized (mLockResetTimerEventListener) {
            int errorCode = 0;

            if ( mResetTimerEventListener == null) {
                 if (this.mScanAsyncEventReceiver instanceof ScanEventReceiver) {

                    // When there is no receiving thread, connect with AsyncEvent.
                    ScanEventReceiver eventReceiver = (ScanEventReceiver) this.mScanAsyncEventReceiver;
                    // A nonzero code from this start keeps the listener from being stored, so the
                    // slot stays null.
                    errorCode = eventReceiver.startReceiveResetTimerEvent();
                }
            }

            // Example: first call gets 0 from startReceiveResetTimerEvent and stores the listener;
            // a second call skips the start, still sees 0 and overwrites the stored listener.
            if (errorCode == 0) {
                this.mResetTimerEventListener = listener;
            }

            return errorCode;
        }
    }

    /**
     * removeResetTimerEventListener
     *
     * @return errorCode int
     */
    public int removeResetTimerEventListener() {
        synchronized (mLockResetTimerEventListener) {
            int errorCode = 0;

            // Cleared before reception ends, so no reset timer event reaches the old listener even
            // if the end call returns an error.
            this.mResetTimerEventListener = null;

            if (this.mScanAsyncEventReceiver instanceof ScanEventReceiver) {
                // finish resetTimerEvent receive thread.
                ScanEventReceiver eventReceiver = (ScanEventReceiver) this.mScanAsyncEventReceiver;
                // The receiver's result is returned unchanged; -2 below is this method's own code
                // for a scan receiver that is not a ScanEventReceiver.
                errorCode = eventReceiver.endReceiveResetTimerEvent();
            } else {
                errorCode = -2;
            }

            return errorCode;
        }
    }

    /**
     * addResetSettingEventListener
     *
     * @param listener ResetSettingEventListener
     * @return errorCode int
     */
    public int addResetSettingEventListener(ResetSettingEventListener listener) {
        // Same pattern as addResetTimerEventListener: a start only when the slot is empty, and the
        // listener stored whenever errorCode ends at 0, which also replaces an existing listener.
        synchronized (mLockResetSettingEventListener) {
            int errorCode = 0;

            if ( mResetSettingEventListener == null) {
                if (this.mScanAsyncEventReceiver instanceof ScanEventReceiver) {

                    // When there is no event listener thread, connect with AsyncEvent.
                    ScanEventReceiver eventReceiver = (ScanEventReceiver) this.mScanAsyncEventReceiver;
                    // A nonzero result leaves mResetSettingEventListener null, so a later add
                    // retries the start.
                    errorCode = eventReceiver.startReceiveResetSettingEvent();
                }
            }

            if (errorCode == 0) {
                // When addEventListener returns normally, save listener.
                this.mResetSettingEventListener = listener;
            }

            return errorCode;
        }
    }

    /**
     * removeResetSettingEventListener
     *
     * @return errorCode int
     */
    public int removeResetSettingEventListener() {
        synchronized (mLockResetSettingEventListener) {
            // Returns the receiver's end result, or -2 when the scan receiver is not a
            // ScanEventReceiver.
            int errorCode = 0;

            // clear listener.
            this.mResetSettingEventListener = null;

            if (this.mScanAsyncEventReceiver instanceof ScanEventReceiver) {
            // finish resetSettingEvent event receive thread.
              ScanEventReceiver eventReceiver = (ScanEventReceiver) this.mScanAsyncEventReceiver;
              // Runs even if no listener was registered, because the slot is cleared without
              // checking its previous value.
              errorCode = eventReceiver.endReceiveResetSettingEvent();
            } else {
              // return error
              errorCode = -2;
            }

            return errorCode;
        }
    }

    /**
     * addSendJobEventListener
     *
     * @param listener AsyncJobEventHandler
     */
    public void addSendJobEventListener(AsyncJobEventHandler listener) {
        // Single slot: a second call replaces the first listener. No event reception is started
        // here; this listener only gets what onReceiveJobEvent dispatches.
        synchronized (mLockSendJobEventListener) {
            // add send job event listener.
            this.mSendJobEventListener = listener;
        }
    }

    /**
     * removeSendJobEventListener
     *
     */
    public void removeSendJobEventListener() {
        // After this, onReceiveJobEvent still serves the handler list but skips this slot.
        synchronized (mLockSendJobEventListener) {
            // remove send job event listener.
            this.mSendJobEventListener = null;
        }
    }

    /**
     * getScanStatus
     *
     * @return ScanServiceAttributeSet
     * @throws InvalidResponseException InvalidResponseException
     */
    public ScanServiceAttributeSet getScanStatus() throws InvalidResponseException {
        // The set is returned even on failure: a non-200 status, an IOException or any other
        // exception gives an empty set, and only an InvalidResponseException reaches the caller.
        ScanServiceAttributeSet set = new HashScanServiceAttributeSet();

        RequestHeader header = new RequestHeader();
        // Every request in this class carries the product id as X-Application-Id; this one also
        // adds X-Target.
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-Target", "Internal");
        Request req = new Request();
        req.setHeader(header);

        // Seq-4 and Seq-5 bracket the status request in the boot log, so their gap shows how long
        // the call took.
        Log.i(TAG, "[BOOTLOG] ### Seq-4 ###");
        try {
            Response<GetScannerStatusResponseBody> resp = this.mScanner.getScannerStatus(req);
            // Any status other than 200 falls through and the empty set is returned.
            if (resp.getStatusCode() == 200) {
                // A null body makes the first getter throw; the catch-all below swallows it and
                // the empty set is returned.
                GetScannerStatusResponseBody body = resp.getBody();
                if (body.getScannerStatus() != null) {
                    // Each response field is added only when present, so the set holds only the
                    // attributes the device reported.
                    set.add(ScannerState.fromString(body.getScannerStatus()));
                }
                if (body.getScannerStatusReasons() != null) {
                    set.add(ScannerStateReasons.convertFrom(body.getScannerStatusReasons()));
                }
                if (body.getRemainingMemory() != null) {
                    set.add(new ScannerRemainingMemory(body.getRemainingMemory()));
                }
                if (body.getRemainingMemoryLocal() != null) {
                }
                if (body.getOccuredErrorLevel() != null) {
                    set.add(OccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
                }
                if (body.getScannerStatusDetails() != null) {
                    set.add(new ScannerStatusDetails(body.getScannerStatusDetails()));
                }
                if (body.getOriginalPlacingStatus() != null) {
                    set.add(OriginalPlacingStatus.fromString(body.getOriginalPlacingStatus()));
                }
            }
        } catch (IOException e) {
            // Network failures are only printed; the caller cannot tell them from a reply with no
            // fields.
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            // Rethrown after printing so the caller can inspect the response.
            throw e;
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.i(TAG, "[BOOTLOG] ### Seq-5 ###");
        return set;
    }

    /**
     * addAttributesByResponse
     *
     * @param set ScanServiceAttributeSet
     * @param body GetScannerStatusResponseBody
     */
    public void addAttributesByResponse(ScanServiceAttributeSet set, GetScannerStatusResponseBody body) {
        // Applies the same field-to-attribute mapping as getScanStatus to a body the caller
        // already holds; a null body adds nothing, but a non-null body needs a non-null set.
        if (body != null) {
            if (body.getScannerStatus() != null) {
                set.add(ScannerState.fromString(body.getScannerStatus()));
            }
            if (body.getScannerStatusReasons() != null) {
                set.add(ScannerStateReasons.convertFrom(body.getScannerStatusReasons()));
            }
            if (body.getRemainingMemory() != null) {
                set.add(new ScannerRemainingMemory(body.getRemainingMemory()));
            }
            if (body.getRemainingMemoryLocal() != null) {
            }
            if (body.getOccuredErrorLevel() != null) {
                set.add(OccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
            }
            if (body.getScannerStatusDetails() != null) {
                set.add(new ScannerStatusDetails(body.getScannerStatusDetails()));
            }
            if (body.getOriginalPlacingStatus() != null) {
                set.add(OriginalPlacingStatus.fromString(body.getOriginalPlacingStatus()));
            }
        }
    }

    /**
     * addAttributesByResponse
     *
     * @param retConf Configuration
     * @param body GetConfigurationResponseBody
     */
    public void addAttributesByResponse(Configuration retConf, GetConfigurationResponseBody body) {
        // Both arguments must be non-null or nothing is copied; fields absent from the body leave
        // retConf's existing values.
        if (retConf != null && body != null){
            if (body.getNonDsmDestination() != null){
                retConf.setNonDsmDestination(body.getNonDsmDestination());
            }

            // Registered scan sizes are indexed 1 to 5, so the getters and setters take a 1-based
            // slot number.
            for (int num = 1; num <= 5; num++) {
                if (body.getRegisterdScanSizeName(num) != null) {
                    retConf.setRegisterdScanSizeName(num, body.getRegisterdScanSizeName(num));
                }
                // The decimal horizontal and vertical pair is used only when both halves are
                // present. Example: slot 3 with horizontal set and vertical null falls to the else
                // branch and copies X and Y each on its own.
                if (body.getRegisterdScanSizeHorizontalDec(num) != null &&
                    body.getRegisterdScanSizeVerticalDec(num) != null) {
                    retConf.setRegisterdScanSizeX(num, body.getRegisterdScanSizeHorizontalDec(num));
                    retConf.setRegisterdScanSizeY(num, body.getRegisterdScanSizeVerticalDec(num));
                } else {
                    if (body.getRegisterdScanSizeX(num) != null){
                        retConf.setRegisterdScanSizeX(num, body.getRegisterdScanSizeX(num));
                    }
                    if (body.getRegisterdScanSizeY(num) != null) {
                        retConf.setRegisterdScanSizeY(num, body.getRegisterdScanSizeY(num));
                    }
                }
            }
            // The remaining settings each copy one field when present, in no order that depends on
            // the others.
            if (body.getLimitEmailSize() != null) {
                retConf.setLimitEmailSize(body.getLimitEmailSize());
            }
            if (body.getMaxEmailSize() != null) {
                retConf.setMaxEmailSize(body.getMaxEmailSize());
            }
            if (body.getEmailDividing() != null) {
                retConf.setEmailDividing(body.getEmailDividing());
            }
            if (body.getEmailDividingNumber() != null) {
                retConf.setEmailDividingNumber(body.getEmailDividingNumber());
            }
            if (body.getResetSecretJobSettings() != null) {
                retConf.setResetSecretJobSettings(body.getResetSecretJobSettings());
            }
            if (body.getMenuProtect() != null) {
                retConf.setMenuProtect(body.getMenuProtect());
            }
            if (body.getAutoResetTimer() != null) {
                retConf.setAutoResetTimer(body.getAutoResetTimer());
            }
            if (body.getAuthenticationRequired() != null) {
                retConf.setAuthenticationRequired(body.getAuthenticationRequired());
            }
            if (body.getProgramSettingForDestinations() != null) {
                retConf.setProgramSettingForDestinations(body.getProgramSettingForDestinations());
            }
            if (body.getCompressionMonochrome() != null) {
                retConf.setCompressionMonochrome(body.getCompressionMonochrome());
            }
            if (body.getCompressionGrayscaleFullcolor() != null) {
                retConf.setCompressionGrayscaleFullcolor(body.getCompressionGrayscaleFullcolor());
            }
            if (body.getCompressionMethodHighCompressionPdf() != null) {
                retConf.setCompressionMethodHighCompressionPdf(body.getCompressionMethodHighCompressionPdf());
            }
            if (body.getCompressionLevelHighCompressionPdf() != null) {
                retConf.setCompressionLevelHighCompressionPdf(body.getCompressionLevelHighCompressionPdf());
            }
        }
    }

    /**
     * addAttributesByResponse
     *
     * @param retAuth AuthRestriction
     * @param body GetAuthRestrictionResponseBody
     */
    public void addAttributesByResponse(AuthRestriction retAuth, GetAuthRestrictionResponseBody body) {
                    // Unlike the other overloads this one has no null guard, so both arguments
                    // must be non-null; each present field is copied onto retAuth.
                    if (body.getLoginPermission() != null){
                        retAuth.setLoginPermission(body.getLoginPermission());
                    }
                    if (body.getAuthenticationDevice() != null){
                        retAuth.setAuthenticationDevice(body.getAuthenticationDevice());
                    }
                    if (body.getLoginErrorReason() != null){
                        retAuth.setLoginErrorReason(body.getLoginErrorReason());
                    }
                    if (body.getRestrictionPanelId() != null){
                        retAuth.setRestrictionPanelId(body.getRestrictionPanelId());
                    }
    }

    /**
     * getScanCapability
     *
     * @return Capability
     * @throws InvalidResponseException InvalidResponseException
     */
    public Capability getScanCapability() throws InvalidResponseException{
        // Returns null unless the reply is 200; an IOException is swallowed, and an
        // InvalidResponseException is rethrown only when isNotRetryStatus is true, otherwise null
        // is returned.
        Capability ret = null;
        RequestHeader header = new RequestHeader();
        // This header carries only the product id, without the X-Target entry used by the status
        // and configuration calls.
        header.put("X-Application-Id",SmartSDKApplication.getProductId());
        Request req = new Request();
        req.setHeader(header);

        try {
            Response<GetCapabilityResponseBody> resp = this.mScanner.getCapability(req);
            if (resp.getStatusCode() == 200) {
                GetCapabilityResponseBody body = resp.getBody();
                // Only the job setting capability part of the body is returned.
                ret = body.getJobSettingCapability();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidResponseException ex){
            ex.printStackTrace();
            if (ex.isNotRetryStatus())
                throw ex ;
        }
            // There is no catch-all here, so a runtime exception, such as one from a null body,
            // reaches the caller.
            return ret;
    }

    /**
     * getJobList
     *
     * @return GetJobListResponseBody
     * @throws InvalidResponseException InvalidResponseException
     */
    public GetJobListResponseBody getJobList() throws InvalidResponseException {
        // Null unless the reply is 200; an IOException gives null, while every
        // InvalidResponseException is rethrown.
        GetJobListResponseBody ret = null;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id",SmartSDKApplication.getProductId());
        Request req = new Request();
        req.setHeader(header);
        try {
            Response<GetJobListResponseBody> resp = this.mScanner.getJobList(req);
            if (resp.getStatusCode() == 200) {
                // The whole body is returned as is, with no mapping.
                ret = resp.getBody();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            throw e;
        }

        return ret;
    }

    /**
     * getScanConfiguration
     *
     * @return Configuration
     * @throws InvalidResponseException InvalidResponseException
     */
    public Configuration getScanConfiguration() throws InvalidResponseException {
        // Always returns a Configuration object: on failure it is a fresh one with nothing set, so
        // a failed request and an empty reply look the same to the caller.
        Configuration retConf = new Configuration();

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-Target", "Internal");
        Request req = new Request();
        req.setHeader(header);

        try {
            Response<GetConfigurationResponseBody> resp = this.mScanner.getConfiguration(req);
            if (resp.getStatusCode() == 200) {
                // The overload checks for a null body, so a 200 with no body yields the untouched
                // Configuration.
                addAttributesByResponse(retConf, resp.getBody());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            // Only this exception type is passed on; others end in the catch-all below.
            throw e;
        } catch (Exception e){
            e.printStackTrace();
        }

        return retConf;
    }

    /**
     * getScanAuthRestriction
     *
     * @param userCode String
     * @return AuthRestriction
     * @throws InvalidResponseException InvalidResponseException
     */
    public AuthRestriction getScanAuthRestriction(String userCode) throws InvalidResponseException {
        // On any failure except InvalidResponseException the fresh, unfilled AuthRestriction is
        // returned.
        AuthRestriction retAuth = new AuthRestriction();

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        // The user code header is optional; with null the request goes out without it.
        if (userCode != null){
            header.put("X-Authorization-UserCode", userCode);
        }
        Request req = new Request();
        req.setHeader(header);

        try {
            Response<GetAuthRestrictionResponseBody> resp = this.mScanner.getAuthRestriction(req);
            if (resp.getStatusCode() == 200) {
                // A null body throws at the first getter; the catch-all then returns the empty
                // AuthRestriction.
                GetAuthRestrictionResponseBody body = resp.getBody();
                // Same field copying as the AuthRestriction overload of addAttributesByResponse,
                // done inline here.
                if (body.getLoginPermission() != null){
                    retAuth.setLoginPermission(body.getLoginPermission());
                }
                if (body.getAuthenticationDevice() != null){
                    retAuth.setAuthenticationDevice(body.getAuthenticationDevice());
                }
                if (body.getLoginErrorReason() != null){
                    retAuth.setLoginErrorReason(body.getLoginErrorReason());
                }
                if (body.getRestrictionPanelId() != null){
                    retAuth.setRestrictionPanelId(body.getRestrictionPanelId());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            throw e;
        } catch (Exception e){
            e.printStackTrace();
        }

        return retAuth;
    }

    /**
     * createScanRestrictionPanelInfo
     *
     * @param panelId String
     * @return String
     * @throws InvalidResponseException InvalidResponseException
     */
    public String createScanRestrictionPanelInfo(String panelId) throws InvalidResponseException {
        // Returns the panel info string from a 200 reply with a body, and null in every other
        // non-throwing case.
        String ret = null;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        CreateRestrictionPanelInfoRequestBody reqBody = new CreateRestrictionPanelInfoRequestBody();
        // The request names the application type "scanner" and passes panelId as given, including
        // null.
        reqBody.setApplicationType("scanner");
        reqBody.setRestrictionPanelId(panelId);
        Request req = new Request();
        req.setBody(reqBody);
        req.setHeader(header);

        try {
            // Sent through mAuth, not mScanner, unlike the other scan requests.
            Response<CreateRestrictionPanelInfoResponseBody> resp = this.mAuth.createRestrictionPanelInfo(req);
            if (resp.getStatusCode() == 200) {
                CreateRestrictionPanelInfoResponseBody resBody = resp.getBody();
                if (resBody != null){
                    ret = resBody.getRestrictionPanelInfo();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            throw e;
        } catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * getMachineDeviceInfo
     *
     * @return GetDeviceInfoResponseBody
     * @throws InvalidResponseException InvalidResponseException
     */
    public GetDeviceInfoResponseBody getMachineDeviceInfo() throws InvalidResponseException {
        // Null unless the reply is 200; InvalidResponseException is rethrown only for a non-retry
        // status, and all other exceptions are swallowed.
        GetDeviceInfoResponseBody retBody = null;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id",SmartSDKApplication.getProductId());
        Request req = new Request();
        req.setHeader(header);

        try {
            Response<GetDeviceInfoResponseBody> resp = this.mDeviceProperty.getDeviceInfo(req);
            if (resp.getStatusCode() == 200) {
                retBody = resp.getBody();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            // For a retryable status the exception is dropped and null returned, so the caller can
            // try again.
            if (e.isNotRetryStatus())
                throw e ;
        } catch (Exception e){
            e.printStackTrace();
        }
        return retBody;
    }

    /**
     * getStartUpInfo
     *
     * @return GetStartUpInfoResponseBody
     * @throws InvalidResponseException InvalidResponseException
     */
    public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
        // Same handling as getScanCapability: null on non-200 or IOException, rethrow only for a
        // non-retry status, and runtime exceptions propagate.
        GetStartUpInfoResponseBody ret = null;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        // Like getScanStatus and getScanConfiguration, this request adds the X-Target header.
        header.put("X-Target", "Internal");
        Request req = new Request();
        req.setHeader(header);

        try {
            Response<GetStartUpInfoResponseBody> resp = this.mScanner.getStartUpInfo(req);
            if (resp.getStatusCode() == 200) {
                ret = resp.getBody();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e){
            e.printStackTrace();
            if (e.isNotRetryStatus())
                throw e ;
        }

        return ret;
    }

    /**
     * requestSendJobAction
     *
     * @param jobId String
     * @return boolean
     * @throws ScanException ScanException
     */
    public boolean requestSendJobAction(String jobId) throws ScanException {
        // True only when the device answers 202; a null jobId throws before any request is built.
        boolean ret = false;
        if (jobId == null) {
            throw new ScanException("Can not confirm, because jobId is null .");
        }

        UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();

        // Builds the job status details as a one-element list whose map binds "action" to a list
        // holding "confirm".
        Map<String, Object> map = new HashMap<String, Object>();
        ArrayList<String> value = new ArrayList<String>();
        value.add("confirm");
        map.put("action", value);
        
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        body.setJobStatusDetails(list);

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        Request req = new Request();
        req.setBody(body);
        req.setHeader(header);

        Response<EmptyResponseBody> sendJobResp;

        try {
            // A Job object bound to this id carries the update request.
            Job job = new Job(jobId);
            sendJobResp = job.updateJobStatus(req);
            // The status is read through getResponse(), unlike the other calls, which read it
            // directly from the Response.
            if (sendJobResp.getResponse().getStatusCode() == 202) {
                ret = true;
            }
        } catch (InvalidResponseException e) {
            // Wrapped in ScanResponseException around a new InvalidResponseException carrying the
            // same response and body, so callers deal only with scan exception types.
            throw new ScanResponseException(new InvalidResponseException(e.getResponse(), e.getBody()));
        } catch (IOException e) {
            // Only the message is kept; the IOException itself is not attached.
            throw new ScanException(e.getMessage());
        } catch (Exception e){
            // Any other exception is printed and the method returns false.
            e.printStackTrace();
        }

        return ret;
    }

    //================================================================
    //#################### ## Event Receive Listener ##################
    //================================================================

    /**
     * onReceiveAppEvent
     *
     * @param eventData StringeventData
     */
    @Override
    public void onReceiveAppEvent(String eventData) {
        // A null payload is ignored. The JSON is decoded to a map and its "data" entry is cast to
        // a map for the status body.
        if (eventData != null) {
            Log.i(TAG,"onReceiveStatusEvent[" + eventData + "]");

            //parse
            Map<String, Object> mapData =
                    GenericJsonDecoder.decodeToMap(eventData);
            // The unchecked cast assumes "data" holds a JSON object; another type fails with a
            // ClassCastException.
            GetScannerStatusResponseBody byteBody =
                    new GetScannerStatusResponseBody((Map<String, Object>) mapData.get("data"));

            // Scanner status to attribute set
            ScanServiceAttributeSet set = new HashScanServiceAttributeSet();

            // Same mapping as getScanStatus, plus an authentication status notification attribute
            // that only this event path adds.
            if (byteBody.getScannerStatus() != null) {
                set.add(ScannerState.fromString(byteBody.getScannerStatus()));
            }
            if (byteBody.getScannerStatusReasons() != null) {
                set.add(ScannerStateReasons.convertFrom(byteBody.getScannerStatusReasons()));
            }
            if (byteBody.getRemainingMemory() != null) {
                set.add(new ScannerRemainingMemory(byteBody.getRemainingMemory()));
            }
            if (byteBody.getRemainingMemoryLocal() != null) {
            }
            if (byteBody.getOccuredErrorLevel() != null) {
                set.add(OccuredErrorLevel.fromString(byteBody.getOccuredErrorLevel()));
            }
            if (byteBody.getScannerStatusDetails() != null) {
                set.add(new ScannerStatusDetails(byteBody.getScannerStatusDetails()));
            }
            if (byteBody.getOriginalPlacingStatus() != null) {
                set.add(OriginalPlacingStatus.fromString(byteBody.getOriginalPlacingStatus()));
            }
            if (byteBody.getAuthenticationStatusNotification() != null) {
                set.add(AuthenticationStatusNotification.fromBoolean(byteBody.getAuthenticationStatusNotification()));
            }

            // Runs on whichever thread delivered the event; the lock keeps the listener from being
            // swapped during the callback.
            synchronized (this.mLockServiceListener) {
                if (this.mServiceListener != null) {
                    // BasicServiceListener
                    this.mServiceListener.onChangeScanServiceAttributes(set);
                }
            }
        }
    }

    /**
     * onReceiveJobEvent
     *
     * @param eventData StringeventData
     */
    @Override
    public void onReceiveJobEvent(String eventData) {
        // Job events fan out to two destinations: the handler list, filtered by job id, and the
        // single send-job listener, which gets every event.
        if (eventData != null) {
            Log.i(TAG,"onReceiveJobEvent[" + eventData + "]");

            //parse
            Map<String, Object> mapData =
                    GenericJsonDecoder.decodeToMap(eventData);
            GetJobStatusResponseBody byteBody =
                    new GetJobStatusResponseBody((Map<String, Object>) mapData.get("data"));

            // May be null if the event has no job id; handlers that name a job then skip it,
            // because equals(null) is false.
            String jobId = byteBody.getJobId();

            // for subscribe job status
            AsyncJobEventHandler[] targetHandlers;
            // The list is copied under the lock and the callbacks run outside it, so a handler may
            // add or remove handlers during its callback without a
            // ConcurrentModificationException.
            synchronized (this.mAsyncEvHandlers) {
                targetHandlers = this.mAsyncEvHandlers.toArray(new AsyncJobEventHandler[this.mAsyncEvHandlers.size()]);
            }
            for (AsyncJobEventHandler h : targetHandlers) {
                // A handler with a null job id receives every event. Example: handler job "A" with
                // event job "B" skips; handler job "A" with event job "A" is called.
                if ( (h.getJobId() != null) &&
                        (!h.getJobId().equals(jobId)) ) {
                    // If it's jobId different, don't put out to call back.
                    continue;
                }

                h.onReceiveJobEvent(byteBody);
            }

            // The send-job listener is called under its own lock with the same parsed body,
            // without the job id filter.
            synchronized (this.mLockSendJobEventListener) {
                // AsyncJobEventHandler
                if (this.mSendJobEventListener != null) {
                    this.mSendJobEventListener.onReceiveJobEvent(byteBody);
                }
            }
        }
    }

    /**
     * onReceiveFaxReceiveEvent
     *
     * @param eventData StringeventData
     */
    @Override
    public void onReceiveFaxReceiveEvent(String eventData) {
    }

    /**
     * onReceiveResetTimerEvent
     *
     * @param eventData StringeventData
     */
    @Override
    public void onReceiveResetTimerEvent(String eventData) {
        // Like the other events, the payload's "data" entry feeds the body, and nothing is
        // forwarded when no reset timer status is present.
        if (eventData != null) {
            Log.i(TAG,"onReceiveResetTimerEvent[" + eventData + "]");

            //parse
            Map<String, Object> mapData =
                    GenericJsonDecoder.decodeToMap(eventData);
            GetResetTimerStatusResponseBody byteBody =
                    new GetResetTimerStatusResponseBody((Map<String, Object>) mapData.get("data"));

            if (byteBody.getResetTimerStatus() != null) {
                // The lock is taken only after the status check, so a missing status never blocks
                // add or remove.
                synchronized (this.mLockResetTimerEventListener) {
                    if (this.mResetTimerEventListener != null) {
                        // ResetTimerEventListener
                        this.mResetTimerEventListener.onChangeScanResetTimer(byteBody.getResetTimerStatus());
                    }
                }
            }
        }
    }

    /**
     * onReceiveResetSettingEvent
     *
     * @param eventData StringeventData
     */
    @Override
    public void onReceiveResetSettingEvent(String eventData) {
        // Unlike the app, job and timer events, the whole decoded map is passed to the body, not
        // its "data" entry.
        if (eventData != null) {
            Log.i(TAG,"onReceiveResetSettingEvent[" + eventData + "]");

            //parse
            Map<String, Object> mapData =
                    GenericJsonDecoder.decodeToMap(eventData);
            GetResetJobSettingResponseBody byteBody =
                    new GetResetJobSettingResponseBody(mapData);

            synchronized (this.mLockResetSettingEventListener) {
                // ResetSettingEventListener
                if (this.mResetSettingEventListener != null) {
                    // The reset reason is forwarded without a null check.
                    this.mResetSettingEventListener.onChangeScanResetSetting(byteBody.getResetReason());
                }
            }
        }
    }

    /**
     * addServiceSystemEventListener
     *
     * @param listener ServiceSystemEventListener
     * @return boolean
     */
    public boolean addServiceSystemEventListener(ServiceSystemEventListener listener) {
        // The first registration wins: while a listener is held this returns false and keeps the
        // old one.
        boolean ret = false;
        if (this.mServiceSystemEventListener == null) {
            this.mServiceSystemEventListener = listener;
            ret = true;
        }
        return ret;
    }

    /**
     * removeServiceSystemEventListener
     *
     * @return boolean
     */
    public boolean removeServiceSystemEventListener() {
        // Always returns true, whether or not a listener was set.
        this.mServiceSystemEventListener = null;
        return true;
    }

    /**
     * addConfigChangeEventListener
     *
     * @param listener ConfigChangeEventListener
     * @return ret int
     */
    public int addConfigChangeEventListener(ConfigChangeEventListener listener) {
        // -99 is returned when a listener is already registered, since neither the slot nor the
        // receiver is touched then.
        int ret = -99;
        synchronized (mLockConfigChangeEventListener) {
            if (this.mConfigChangeEventListener == null) {
                // Stored before starting so that events arriving during the start find a listener;
                // a nonzero start result rolls it back below.
                this.mConfigChangeEventListener = listener;
                if (this.mConfigChangeEventReceiver instanceof ConfigChangeEventReceiver) {
                    ConfigChangeEventReceiver configChangeEventReceiver = this.mConfigChangeEventReceiver;
                    ret = configChangeEventReceiver.startReceiveConfigChangeEvent();
                    // Example: a start result of 5 clears the slot and returns 5, so the next add
                    // attempts the start again.
                    if (ret != 0) {
                        this.mConfigChangeEventListener = null;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * removeConfigChangeEventListener
     *
     * @return int
     */
    public int removeConfigChangeEventListener() {
        synchronized (mLockConfigChangeEventListener) {
            int ret;
            // Cleared before ending reception; -99 is returned only when the receiver field is
            // null, because instanceof is false for null.
            this.mConfigChangeEventListener = null;
            if (this.mConfigChangeEventReceiver instanceof ConfigChangeEventReceiver) {
                ConfigChangeEventReceiver configChangeEventReceiver = this.mConfigChangeEventReceiver;
                ret = configChangeEventReceiver.endReceiveConfigChangeEvent();
            } else {
                ret = -99;
            }
            return ret;
        }
    }

    /**
     * notifyForegroundApp
     *
     * @return int
     */
    public int notifyForegroundApp() {
        // Returns the system receiver's result unchanged.
        return this.mSystemEventReceiver.notifyForegroundApp();
    }

    /**
     * onReceiveSystemPowerModeEvent
     *
     * @param waitTime int
     * @param precesTime int
     */
    @Override
    public void onReceiveSystemPowerModeEvent(int waitTime, int precesTime) {
        // System callbacks forward to mServiceSystemEventListener when one is set and are
        // otherwise dropped.
        if (this.mServiceSystemEventListener != null) {
            this.mServiceSystemEventListener.onSystemPowerModeResultChange(waitTime, precesTime);
        }
    }

    /**
     * onReceiveSystemHddAvailabilityEvent
     *
     * @param enableJob boolean
     */
    @Override
    public void onReceiveSystemHddAvailabilityEvent(boolean enableJob) {
        if (this.mServiceSystemEventListener != null) {
            // The flag is passed on unchanged.
            this.mServiceSystemEventListener.onSystemHddAvailabilityEvent(enableJob);
        }
    }

    /**
     * onReceiveSystemOffLineModeEvent
     *
     * @param precess int
     */
    @Override
    public void onReceiveSystemOffLineModeEvent(int precess) {
        if (this.mServiceSystemEventListener != null) {
            // The mode value is passed on unchanged.
            this.mServiceSystemEventListener.onSystemOffLineModeResultChange(precess);
        }
    }

    /**
     * onReceiveNotifyForegroundAppEvent
     *
     * @param errorCode int
     */
    @Override
    public void onReceiveNotifyForegroundAppEvent(int errorCode) {
        // Check EventListener
        if (this.mServiceSystemEventListener != null) {
            // Forwards the error code unchanged.
            this.mServiceSystemEventListener.onNotifyForegroundAppResultEvent(errorCode);
        }
    }

    /**
     * onReceiveScanAsyncConnectionConnectState
     *
     * @param connectState boolean
     */
    @Override
    public void onReceiveScanAsyncConnectionConnectState(boolean connectState) {
        // Check EventListener
        if (this.mServiceSystemEventListener != null) {
            // The connect state of the scan async connection goes to the system listener, not the
            // service listener.
            this.mServiceSystemEventListener.onReceiveScanAsyncConnectionConnectState(connectState);
        }
    }

    /**
     * onReceivePanelStateResultEvent
     *
     * @param errorCode int
     */
    @Override
    public void onReceivePanelStateResultEvent(int errorCode) {
        // Check Listener
        if (this.mServiceSystemEventListener != null) {
            // Forwards the panel state error code unchanged.
            this.mServiceSystemEventListener.onPanelStateResultEvent(errorCode);
        }
    }

    /**
     * onReceiveConfigConnectState
     *
     * @param errorCode int
     */
    @Override
    public void onReceiveConfigConnectState(int errorCode) {
        // The listener is read without mLockConfigChangeEventListener, so this may run while add
        // or remove swaps it.
        if (this.mConfigChangeEventListener != null) {
            this.mConfigChangeEventListener.onConnectState(errorCode);
        }
    }

    /**
     * onReceiveConfigChangeEvent
     *
     * @param eventData int eventData
     */
    @Override
    public void onReceiveConfigChangeEvent(int eventData) {
        if (this.mConfigChangeEventListener != null) {
            // The event value goes to the listener as is.
            this.mConfigChangeEventListener.onConfigChangeEvent(eventData);
        }
    }

    /**
     * addServiceAuthEventListener
     *
     * @param listener ServiceAuthEventListener
     * @return boolean
     */
    public boolean addServiceAuthEventListener(ServiceAuthEventListener listener) {
        // Returns true in both branches; when a listener already exists the new one is ignored,
        // and only the log shows it.
        if (this.mServiceAuthEventListener == null) {
            this.mServiceAuthEventListener = listener;
            Log.i(TAG,"mServiceAuthEventListener registered.");
        } else {
            Log.i(TAG,"mServiceAuthEventListener exist");
        }
        return true;
    }

    /**
     * removeServiceAuthEventListener
     *
     * @return boolean
     */
    public boolean removeServiceAuthEventListener() {
        // Always true; the three auth callbacks then drop events.
        this.mServiceAuthEventListener = null;
        return true;
    }

    /**
     * onReceiveAuthStateEvent
     *
     * @param authStateInfo LinkedHashMap<String, String>
     */
    @Override
    public void onReceiveAuthStateEvent(LinkedHashMap<String, String> authStateInfo) {
        //Check EventListener
        if (this.mServiceAuthEventListener != null) {
            // The map reaches the listener as received from the auth receiver.
            this.mServiceAuthEventListener.onAuthStateResultChange(authStateInfo);
        }
    }

    /**
     * onReceiveAuthSettingEvent
     *
     * @param authSettingInfo LinkedHashMap<String, Boolean>
     */
    @Override
    public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> authSettingInfo) {
        //Check Listener
        if (this.mServiceAuthEventListener != null) {
            // Forwarded without copying or filtering.
            this.mServiceAuthEventListener.onAuthSettingResultChange(authSettingInfo);
        }
    }

    /**
     * onReceiveAuthSettingDetailEvent
     *
     * @param authDetailInfo LinkedHashMap<String, Boolean>
     */
    @Override
    public void onReceiveAuthSettingDetailEvent(LinkedHashMap<String, Boolean> authDetailInfo) {
        //Check Listener
        if (this.mServiceAuthEventListener != null) {
            // Forwarded without copying or filtering.
            this.mServiceAuthEventListener.onAuthSettingDetailResultChange(authDetailInfo);
        }
    }

    /**
     * getServiceAuthEvent
     *
     * @return boolean
     */
    public boolean getServiceAuthEvent() {
        // The && chain short-circuits: if a request reports false, the ones after it are not sent
        // and false is returned.
        return this.mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE") &&
               this.mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING") &&
               this.mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL");
    }

    /**
     * getServiceAuthStateEvent
     *
     * @return boolean
     */
    public boolean getServiceAuthStateEvent() {
        // Sends only the first of the three requests made by getServiceAuthEvent.
        return this.mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE");
    }

    /**
     * getResultLockLogout
     *
     * @param packageName String
     * @return boolean
     */
    public boolean getResultLockLogout(String packageName) {
        // Lock and unlock differ only in the action string passed with the package name.
        return this.mAuthAsyncEventReceiver.setReceiveAuthLockLogout(packageName, "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT");
    }

    /**
     * getResultUnlockLogout
     *
     * @param packageName String
     * @return boolean
     */
    public boolean getResultUnlockLogout(String packageName) {
        // Returns the receiver's boolean as is.
        return this.mAuthAsyncEventReceiver.setReceiveAuthLockLogout(packageName, "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT");
    }

    /**
     * reqPowerModeAct
     *
     */
    public void reqPowerModeAct() {
        // Pass-through to the system receiver with no return value.
        this.mSystemEventReceiver.reqPowerModeAct();
    }

    /**
     * reqGetSysconfig
     *
     */
    public void reqGetSysconfig() {
        // Pass-through; its result arrives through onReceiveSysConfig.
        this.mSystemEventReceiver.reqGetSysconfig();
    }

    /**
     * reqStartHelpService
     *
     */
    public void reqStartHelpService() {
        // Goes to the help service receiver, whose events are not wired to this object.
        this.mHelpServiceEventReceiver.reqStartHelpService();
    }

    /**
     * reqEndHelpService
     *
     */
    public void reqEndHelpService() {
        // Pass-through to the help service receiver.
        this.mHelpServiceEventReceiver.reqEndHelpService();
    }

    /**
     * stopScanEventThread
     *
     */
    public void stopScanEventThread() {
        // Stops only the scan receiver's event thread; startScanEventThread restarts it.
        this.mScanAsyncEventReceiver.stopEventThread();
    }

    /**
     * startScanEventThread
     *
     */
    public void startScanEventThread() {
        // Counterpart of stopScanEventThread on the same receiver.
        this.mScanAsyncEventReceiver.startEventThread();
    }

    /**
     * stopReceiver
     *
     */
    public void stopReceiver() {
        // Stops the scan, auth, system and help receivers; the config change receiver is not
        // stopped here.
        if (this.mScanAsyncEventReceiver != null) {
            this.mScanAsyncEventReceiver.stopAllThread();
        }
        if (this.mAuthAsyncEventReceiver != null) {
            this.mAuthAsyncEventReceiver.stopAllThread();
        }
        if (this.mSystemEventReceiver != null) {
            this.mSystemEventReceiver.stopAllThread();
        }
        if (this.mHelpServiceEventReceiver != null) {
            this.mHelpServiceEventReceiver.stopAllThread();
        }
    }

    /**
     * onReceiveNetworkConnected
     *
     * @param connectState boolean
     */
    @Override
    public void onReceiveNetworkConnected(boolean connectState){
        // Forwards the network connection state to the system listener.
        if (this.mServiceSystemEventListener != null) {
            this.mServiceSystemEventListener.onReceiveNetworkConnected(connectState);
        }
    }

    /**
     * requestDispInfo
     *
     * @param dispOn boolean
     * @return PostDispInfoResponseBody
     */
    public PostDispInfoResponseBody requestDispInfo(boolean dispOn) {
        // Returns the body only for a 202 reply; IOException and InvalidResponseException are
        // printed and give null, and nothing is declared as thrown.
        PostDispInfoResponseBody retBody = null;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-Target", "Internal");
        PostDispInfoRequestBody body = new PostDispInfoRequestBody();
        // The flag becomes the only field of the request body, which is logged before sending.
        body.setDispInfo(dispOn);
        Request req = new Request();
        req.setHeader(header);
        req.setBody(body);

        Response<PostDispInfoResponseBody> resp;

        try {
            Log.i(TAG, "dispInfo: "+ body.toEntityString());
            resp = this.mScanner.postDispInfo(req);
            if (resp.getStatusCode() == 202) {
                retBody = resp.getBody();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidResponseException ex) {
            ex.printStackTrace();
        }
        return retBody;
    }

    /**
     * getShutDownReady
     *
     * @return boolean
     */
    public boolean getShutDownReady() {
        boolean tmp = false;
        // The initial false is always replaced by the receiver's value.
        tmp = this.mSystemEventReceiver.getShutDownReady();
        return tmp;
    }

    /**
     * getEnableBackKey
     *
     * @return boolean
     */
    public boolean getEnableBackKey() {
        boolean tmp = false;
        // Returns the system receiver's value unchanged.
        tmp = this.mSystemEventReceiver.getEnableBackKey();
        return tmp;
    }

    /**
     * onReceiveLocalChanged
     *
     */
    @Override
    public void onReceiveLocalChanged() {
        if (this.mServiceSystemEventListener != null) {
            // Forwarded only when a system listener is set.
            this.mServiceSystemEventListener.onReceiveLocalChanged();
        }
    }

    /**
     * onReceiveShutDownReady
     *
     */
    @Override
    public void onReceiveShutDownReady() {
        if (this.mServiceSystemEventListener != null) {
            // Forwarded only when a system listener is set.
            this.mServiceSystemEventListener.onReceiveShutDownReady();
        }
    }

    /**
     * onReceiveSysConfig
     *
     * @param precess int
     */
    @Override
    public void onReceiveSysConfig(int precess) {
        if (this.mServiceSystemEventListener != null) {
            // The value is passed on unchanged.
            this.mServiceSystemEventListener.onReceiveSysconfig(precess);
        }
    }

    /**
     * onReceiveEnableBackKey
     *
     * @param precess boolean
     */
    @Override
    public void onReceiveEnableBackKey(boolean precess) {
        if (this.mServiceSystemEventListener != null) {
            // The flag is passed on unchanged.
            this.mServiceSystemEventListener.onReceiveEnableBackKey(precess);
        }
    }

}
