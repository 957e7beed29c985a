package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The device properties read at start-up; each part is null when absent.
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

    /**
     * These are the root keys of the combined answer; each holds the body of the matching single
     * call.
     */
    private static final String KEY_DEVICE_ROOT = "deviceRoot";
    private static final String KEY_SYSTEM_PARAMETERS_ROOT = "systemParametersRoot";
    private static final String KEY_EXTENDED_SECURITY_ROOT = "extendedSecurityRoot";

    /**
     * @param node Raw JSON data.
     */
    public GetStartUpInfoResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the device info part */
    public GetDeviceInfoResponseBody getDeviceRoot() {
        // Each root reuses the single-call body class, so code written for getDeviceInfo works on
        // this part unchanged.
        Map<String, Object> value = getObjectValue(KEY_DEVICE_ROOT);
        return value == null ? null : new GetDeviceInfoResponseBody(value);
    }

    /** @return the system parameters part */
    public GetSystemParameterResponseBody getSystemParametersRoot() {
        Map<String, Object> value = getObjectValue(KEY_SYSTEM_PARAMETERS_ROOT);
        return value == null ? null : new GetSystemParameterResponseBody(value);
    }

    /** @return the extended security part */
    public GetExtendedSecurityResponseBody getExtendedSecurityRoot() {
        Map<String, Object> value = getObjectValue(KEY_EXTENDED_SECURITY_ROOT);
        return value == null ? null : new GetExtendedSecurityResponseBody(value);
    }
}
