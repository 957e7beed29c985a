package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The device properties read at start-up; each part is null when absent.
 */
public class GetStartUpInfoResponseBody extends Element implements ResponseBody {

    /**
     * @param node Raw JSON data.
     */
    public GetStartUpInfoResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the device info part */
    public GetDeviceInfoResponseBody getDeviceRoot() {
        Map<String, Object> value = getObjectValue("deviceRoot");
        return value == null ? null : new GetDeviceInfoResponseBody(value);
    }

    /** @return the system parameters part */
    public GetSystemParameterResponseBody getSystemParametersRoot() {
        Map<String, Object> value = getObjectValue("systemParametersRoot");
        return value == null ? null : new GetSystemParameterResponseBody(value);
    }

    /** @return the extended security part */
    public GetExtendedSecurityResponseBody getExtendedSecurityRoot() {
        Map<String, Object> value = getObjectValue("extendedSecurityRoot");
        return value == null ? null : new GetExtendedSecurityResponseBody(value);
    }
}
