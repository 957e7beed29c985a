package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the response data of the start-up information request.
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

    //CHECKSTYLE:OFF
    private static final String KEY_CAPABILITY = "capability";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String KEY_AUTH_RESTRICTION = "authRestriction";
    //CHECKSTYLE:ON

    private static String mVersion = null;

    /**
     * A constructor of Element class.
     * The map from ResponseBody.getObject() can be passed to the constructor.
     *
     * This constructor is only used in this package.
     *
     * @param node Raw JSON data.
     * @param version SmartSDK version information.
     */
    GetStartUpInfoResponseBody(Map<String, Object> node, String version) {
        super(node);
        // mVersion is static, so this assignment is shared by every instance. The value passed to
        // the most recently constructed instance is what all instances return from
        // getSmartSDKVersion.
        mVersion = version;
    }

    /**
     * Gets the capability part of the response.
     *
     * @return The capability part of the response.
     */
    public GetCapabilityResponseBody getCapability() {
        // Each call builds a new wrapper around the "capability" sub-object and caches nothing, so
        // repeated calls give distinct wrapper objects.
        return new GetCapabilityResponseBody(getObjectValue(KEY_CAPABILITY));
    }

    /**
     * Gets the status part of the response.
     *
     * @return The status part of the response.
     */
    public GetScannerStatusResponseBody getScannerStatus() {
        // The scanner status sits under the key "status", which differs from the method name.
        return new GetScannerStatusResponseBody(getObjectValue(KEY_STATUS));
    }

    /**
     * Gets the configuration part of the response.
     *
     * @return The configuration part of the response.
     */
    public GetConfigurationResponseBody getConfiguration() {
        return new GetConfigurationResponseBody(getObjectValue(KEY_CONFIGURATION));
    }

    /**
     * Gets the authentication restriction part of the response.
     *
     * @return The authentication restriction part of the response.
     */
    public GetAuthRestrictionResponseBody getAuthRestriction() {
        return new GetAuthRestrictionResponseBody(getObjectValue(KEY_AUTH_RESTRICTION));
    }

    /**
     * Gets the SmartSDK version information.
     *
     * @return SmartSDK version information.
     */
    public String getSmartSDKVersion() {
        // This may reflect a later construction, not this instance's own argument, because the
        // field is static.
        return mVersion;
    }
}
