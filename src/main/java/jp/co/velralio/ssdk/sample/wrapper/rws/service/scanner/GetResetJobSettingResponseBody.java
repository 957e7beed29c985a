package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * A class for processing the response data of the reset job setting request.
 */
public class GetResetJobSettingResponseBody extends Element implements ResponseBody {
    /**
     * This key must match the field name "reason" in the reset job setting JSON.
     */
    private static final String KEY_RESET_REASON = "reason";

    /**
     * A constructor of Element class.
     * The map from ResponseBody.getObject() can be passed to the constructor.
     *
     * @param node Raw JSON data.
     */
    public GetResetJobSettingResponseBody(Map<String, Object> node) {
        super(node);
    }

    /**
     * Gets the reset reason.
     *
     * @return The reset reason.
     */
    public String getResetReason() {
        // The string is read directly from the raw map that was given to the constructor; nothing
        // is parsed or cached here.
        return getStringValue(KEY_RESET_REASON);
    }

}
