package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The device's system parameters.
 */
public class GetSystemParameterResponseBody extends Element implements ResponseBody {

    private static final String KEY_DISPLAY_LENGTH_UNIT = "displayLengthUnit";

    /**
     * @param node Raw JSON data.
     */
    public GetSystemParameterResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return "mm" or "inch" */
    public String getDisplayLengthUnit() {
        // The string is passed through as the device sends it; nothing converts it to another unit
        // here.
        return getStringValue(KEY_DISPLAY_LENGTH_UNIT);
    }
}
