/*
 * Holds device settings and status for the scanner application. Other code fills most fields
 * through plain setters, and three methods query the device over REST through the DeviceProperty
 * built in the constructor. Each query sends a Request whose header carries the product id, and on
 * a 200 status copies response fields into this holder through the same setters other callers use.
 * startUpInfo reads paper size type, tray configuration, display length unit and the scan address
 * limit in one call, while reqDisplayLengthUnit and reqExtendedSecurity refresh two of those
 * values singly. Only the connect and network flags are read and written under the object's
 * monitor.
 */
package jp.co.velralio.advop.scanner.application;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetExtendedSecurityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetSystemParameterResponseBody;

public class SystemDataHolder {

    /**
     * Unit strings for lengths on the display; UNIT_MM supplies the starting value of
     * mDisplayLengthUnit, but setDisplayLengthUnit accepts any string, including whatever the
     * device reports.
     */
    public enum DisplayLengthUnit {
        UNIT_MM("mm"),
        UNIT_INCH("inch");
        private final String value;

        DisplayLengthUnit(String v) {
            value = v;
        }

        public String getValue() { return value; }
    }
    public static final String MEDIA_TRAY1 = "tray1";
    public static final String MEDIA_TRAY2 = "tray2";
    public static final String MEDIA_TRAY3 = "tray3";
    public static final String MEDIA_TRAY4 = "tray4";
    public static final String MEDIA_TRAY5 = "tray5";

    public static final String MEDIA_TRAY6 = "tray6";
    public static final String MEDIA_TRAY7 = "tray7";
    public static final String MEDIA_TRAY8 = "tray8";
    public static final String MEDIA_TRAY9 = "tray9";
    public static final String MEDIA_LARGE_CAPACITY = "large_capacity";
    public static final String MEDIA_LARGE_CAPACITY2 = "large_capacity2";
    public static final String MEDIA_LARGE_CAPACITY3 = "large_capacity3";
    public static final String MEDIA_LARGE_CAPACITY4 = "large_capacity4";
    public static final String MEDIA_LARGE_CAPACITY5 = "large_capacity5";
    public static final String MEDIA_MANUAL = "manual";
    public static final String MEDIA_AUTO = "auto";
    public static final String MEDIA_TRAY10 = "tray10";
    public static final String MEDIA_TRAYA = "trayA";

    /**
     * Destination names for paper size types, the same kind of string that setPaperSizeType
     * stores.
     */
    public static final String PAPER_SIZE_DEST_JAPAN = "japan";
    public static final String PAPER_SIZE_DEST_NORTH_AMERICA = "north_america";
    public static final String PAPER_SIZE_DEST_EUROPE = "europe";
    public static final String PAPER_SIZE_DEST_CHINA = "china";

    public static final int PANEL_STATE_ON = 0;

    public static final int PANEL_STATE_OFF = 1;

    public static final int PANEL_STATE_SLEEP = 2;

    public static final int HDD_NOT_CONNECT = 0;
    public static final int HDD_CONNECT = 1;
    public static final int HDD_UNKNOWN = 2;

    public static final int AUTO = 0;
    public static final int LOW = 1;
    public static final int HEATEROFF = 2;
    public static final int NIGHT = 3;
    public static final int CUT = 4;
    public static final int STR = 5;

    public static final int STBY = 0;
    public static final int KEY = 1;
    public static final int APP_REQ = 2;

    /**
     * Has the same value, -1, as the initial mOffLineMode and mPanelState.
     */
    public static final int NON_SUPPORT = -1;

    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    public static final int OFFLINE_CONDITINAL = 2;
    public static final int OFFLINE_CTL_REBOOT = 3;

    /**
     * Tray kind names as plain strings, the same kind of value that startUpInfo stores against
     * each tray name in the tray configuration map.
     */
    public static final String KIND_STANDARD_TRAY = "standard_tray";
    public static final String KIND_PERFECT_BIND_INSERTER_TRAY = "perfect_bind_inserter_tray";
    public static final String KIND_SEPARATE_TANDEM_TRAY = "separate_tandem_tray";
    public static final String KIND_SINGLE_PAPER_TRAY = "single_paper_tray";
    public static final String KIND_TANDEM_TRAY = "tandem_tray";
    public static final String KIND_LCT_IN_TRAY = "lct_in_tray";
    public static final String KIND_NON_TRAY = "non_tray";
     public static final String KIND_ROLL_TRAY = "roll_tray";
    public static final String KIND_INSERTER_TRAY = "inserter _tray";
     public static final String KIND_LCT_OUT_TRAY = "lct_out_tray";

    private int mPowerMode;
    private boolean mDestAddressUseLimitScan;
    /**
     * Stays 0 until a caller sets it.
     */
    private int mScanAutoResetTime = 0;
    private boolean mHddAvailable;
    /**
     * Starts at -1, equal to NON_SUPPORT and different from every ONLINE/OFFLINE value, so it
     * reads as unset until setOffLineMode runs.
     */
    private int mOffLineMode = -1;
    private String mSerialNumber;
    private String mPaperSizeType;
    private String mLocation;
    private String mDescription;
    private String mModelName;
    private String mVendorName;
    private String mDeviceUUID;
    /**
     * Defaults to millimetres until the device reports a unit through reqDisplayLengthUnit or
     * startUpInfo.
     */
    private String mDisplayLengthUnit = DisplayLengthUnit.UNIT_MM.getValue();
    private CountDownLatch mLatch;
    /**
     * Null until a successful startUpInfo finds tray data or setTrayConfigInfo is called.
     */
    private Map<String, String> mTrayConfigInfo;
    /**
     * -1 matches none of the PANEL_STATE values, so it marks a state not yet reported.
     */
    private int mPanelState = -1;
    private boolean mConnectState;
    private boolean mNetworkConnected = false;
    private boolean mWaitOnLineTask = false;
    /**
     * Starts as connected rather than HDD_UNKNOWN.
     */
    private int mHddState = HDD_CONNECT;
    private boolean mEnableBackKey = false;

    /**
     * REST client shared by reqDisplayLengthUnit, reqExtendedSecurity and startUpInfo; created
     * once per holder.
     */
    private DeviceProperty mDeviceProperty;


    public SystemDataHolder() {
        mDeviceProperty = new DeviceProperty(new BasicRestContext("https"));
    }

    public void setPowerMode(int mode) {
        mPowerMode = mode;
    }

    public int getPowerMode() {
        return mPowerMode;

    }

    public void setScanAutoResetTime(int time) {
        mScanAutoResetTime = time;
    }

    public int getScanAutoResetTime() {
        return mScanAutoResetTime;
    }

    public void setHddAvailable(boolean flg) {
        mHddAvailable = flg;
    }

    public boolean getHddAvailable() {
        return mHddAvailable;
    }

    public void setOffLineMode(int mode) {
        mOffLineMode = mode;
    }

    public int getOffLineMode() {
        return mOffLineMode;
    }

    public void setSerialNumber(String SerialNumber) {
        mSerialNumber = SerialNumber;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setPaperSizeType(String dest) {
        mPaperSizeType = dest;
    }

    public String getPaperSizeType() {
        return mPaperSizeType;
    }

    public void setLocation(String location) {
        mLocation = location;
    }
    public String getmLocation() {
        return mLocation;
    }


    public void setDescription(String description) {
        mDescription = description;
    }
    public String getDescription() {
        return mDescription;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }
    public String getModelName() {
        return mModelName;
    }

    public void setVendorName(String vendorName) {
        mVendorName = vendorName;
    }
    public String getVendorName() {
        return mVendorName;
    }

    public void setDeviceUUID(String deviceUUID) {
        mDeviceUUID = deviceUUID;
    }
    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    /**
     * Keeps the reference it is given without copying, so later changes the caller makes to that
     * map show here.
     */
    public void setTrayConfigInfo(Map<String, String> trayConfigInfo) {
        mTrayConfigInfo = trayConfigInfo;
    }
    /**
     * Returns the held map itself, or null before any tray data arrives; callers that modify it
     * change the holder's state.
     */
    public Map<String, String> getTrayConfigInfo() {
        return mTrayConfigInfo;
    }

    public void setDisplayLengthUnit(String lengthUnit) {
        mDisplayLengthUnit = lengthUnit;
    }
    public String getDisplayLengthUnit() {
        return mDisplayLengthUnit;
    }

    public void setDestAddressUseLimitScan(boolean setting) {
        mDestAddressUseLimitScan = setting;
    }
    public boolean getDestAddressUseLimitScan() {
        return mDestAddressUseLimitScan;
    }

    /**
     * Asks the device for its system parameters and stores the reported display length unit. A
     * non-200 status leaves the current unit untouched without any signal. The value is stored as
     * given, so a null unit in the body replaces the mm default. IOException and other exceptions
     * are printed and swallowed. Only InvalidResponseException reaches the caller, after being
     * printed.
     */
    public void reqDisplayLengthUnit() throws InvalidResponseException{
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());

        Request request = new Request();
        request.setHeader(requestHeader);

        try {
            // If getBody returned null on a 200 response, the resulting NullPointerException would
            // fall into the final catch and be swallowed.
            Response<GetSystemParameterResponseBody> response = mDeviceProperty.getSystemParameters(request);
            if (response.getStatusCode() == 200) {
                GetSystemParameterResponseBody body = response.getBody();
                setDisplayLengthUnit(body.getDisplayLengthUnit());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as reqDisplayLengthUnit, but reads the extended security settings and
     * stores only the destination-address scan limit flag. A non-200 status or a swallowed
     * IOException leaves the previous flag in place.
     */
    public void reqExtendedSecurity() throws InvalidResponseException{
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());

        Request request = new Request();
        request.setHeader(requestHeader);

        try {
            Response<GetExtendedSecurityResponseBody> response = mDeviceProperty.getExtendedSecurity(request);
            if (response.getStatusCode() == 200) {
                GetExtendedSecurityResponseBody body2 = response.getBody();
                setDestAddressUseLimitScan(body2.getDestAddressUseLimitScan());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the combined start-up data and returns true as soon as the status is 200, even when
     * every section of the body is absent. In that case no field changes. It returns false on any
     * other status or on a swallowed exception. Unlike the other two requests,
     * InvalidResponseException is rethrown only when isNotRetryStatus reports true; otherwise the
     * method returns false like any other failure.
     */
    public boolean startUpInfo() throws InvalidResponseException{
        RequestHeader requestHeader = new RequestHeader();
        requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());
        // Extra header only this request sends, directing it at the internal target.
        requestHeader.put("X-Target", "Internal");

        Request request = new Request();
        request.setHeader(requestHeader);

        try {
            Response<GetStartUpInfoResponseBody> response = mDeviceProperty.getStartUpInfo(request);
            if (response.getStatusCode() == 200) {
                GetStartUpInfoResponseBody body = response.getBody();
                GetDeviceInfoResponseBody devRoot = body.getDeviceRoot();
                // Each level of the device tree may be missing. A missing level just skips the
                // fields below it and keeps their earlier values.
                if (null != devRoot) {
                    GetDeviceInfoResponseBody.DeviceDescription devDescription
                        = devRoot.getDeviceDescription();
                    if (null != devDescription) {
                        setPaperSizeType(devDescription.getPaperSizeType());
                    }
                    GetDeviceInfoResponseBody.Plotter plotter = devRoot.getPlotter();
                    if (null != plotter) {
                        GetDeviceInfoResponseBody.FeedTrayInfo feedTrayInfo
                            = plotter.getFeedTrayInfo();
                        if (null != feedTrayInfo) {
                            GetDeviceInfoResponseBody.ConnectedFeedTrayConfigInfosArray trayConfArray
                                = feedTrayInfo.getConnectedFeedTrayConfigInfos();
                            if (null != trayConfArray) {

                                // A fresh map replaces the old one only when the tray array is
                                // present, so an empty array yields an empty map rather than
                                // keeping the previous trays.
                                Map<String, String> trayConfigInfo = new HashMap<String, String>();
                                for (GetDeviceInfoResponseBody.ConnectedFeedTrayConfigInfo trayConf : trayConfArray) {
                                    String trayName = trayConf.getName();
                                    // Trays without a name are skipped. A repeated name keeps the
                                    // last kind seen. For example, tray1/standard_tray, an unnamed
                                    // tray, and tray1/tandem_tray give {tray1=tandem_tray}.
                                    if (null != trayName) {
                                        trayConfigInfo.put(trayName, trayConf.getKind());
                                    }
                                }
                                setTrayConfigInfo(trayConfigInfo);
                            }
                        }
                    }
                }
                // Display unit and scan limit are read even when the device root was absent, since
                // each root is checked on its own.
                GetSystemParameterResponseBody sysRoot = body.getSystemParametersRoot();
                if (null != sysRoot) {
                    setDisplayLengthUnit(sysRoot.getDisplayLengthUnit());
                }

                GetExtendedSecurityResponseBody secRoot = body.getExtendedSecurityRoot();
                if (null != secRoot) {
                    setDestAddressUseLimitScan(secRoot.getDestAddressUseLimitScan());
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            // Non-retry errors go to the caller. Other invalid responses drop through to return
            // false.
            if (e.isNotRetryStatus()){
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes a new latch with count 1 on every call. Threads still waiting on a previous latch are
     * released only by counting down that old latch, not the new one.
     */
    public void createLatch() {
        mLatch = new CountDownLatch(1);
    }

    /**
     * Returns null until createLatch has been called.
     */
    public CountDownLatch getLatch() {
        return mLatch;
    }

    public void setPanelState(int mode) {
        mPanelState = mode;
    }
    public int getPanelState() {
        return mPanelState;
    }

    /**
     * These four accessors synchronize on this holder, so a value set on one thread is seen by a
     * later get on another. The other fields have no such guarantee.
     */
    public synchronized boolean getConnectState() {
        return mConnectState;
    }
    public synchronized void setConnectState(boolean mode) {
        mConnectState = mode;
    }
    public synchronized boolean getNetworkConnected() {
        return mNetworkConnected;
    }
    public synchronized void setNetworkConnected(boolean mode) {
        mNetworkConnected = mode;
    }

    /**
     * Not synchronized, unlike the connect and network flags, so cross-thread visibility of this
     * flag is not ensured by this class.
     */
    public boolean getWaitOnLineTask() {
        return mWaitOnLineTask;
    }
    public void setWaitOnLineTask(boolean value) {
        mWaitOnLineTask = value;
    }

    public int getHddState() {
        return mHddState;
    }
    public void setHddState(int hddState) {
        mHddState = hddState;
    }

    public void setEnableBackKey(boolean flg) {
        mEnableBackKey = flg;
    }
    public boolean getEnableBackKey() {
        return mEnableBackKey;
    }

}
