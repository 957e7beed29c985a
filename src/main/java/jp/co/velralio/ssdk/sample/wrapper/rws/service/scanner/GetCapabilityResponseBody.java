package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the response data of the capability request.
 */
public class GetCapabilityResponseBody extends Element implements ResponseBody {

    /**
     * The capability is read from this one nested object, not from the top level of the response.
     */
    private static final String KEY_JOB_SETTING_CAPABILITY = "jobSettingCapability";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetCapabilityResponseBody(Map<String, Object> node) {
        super(node);
    }

    /**
     * Gets the job setting capability.
     *
     * @return The capability, or null when the response has none.
     */
    public Capability getJobSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_JOB_SETTING_CAPABILITY);
        // A missing object yields null rather than an empty Capability, so callers must check
        // before reading any setting from it.
        return value == null ? null : new Capability(value);
    }
}
