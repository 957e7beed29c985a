package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The device's extended security settings.
 */
public class GetExtendedSecurityResponseBody extends Element implements ResponseBody {

    private static final String KEY_DEST_ADDRESS_USE_LIMIT_SCAN = "destAddressUseLimitScan";

    /**
     * @param node Raw JSON data.
     */
    public GetExtendedSecurityResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return true when scan destinations are limited to the address book; false when absent */
    public boolean getDestAddressUseLimitScan() {
        // Boolean.TRUE.equals turns both null and false into false, so a missing key never unboxes
        // null.
        return Boolean.TRUE.equals(getBooleanValue(KEY_DEST_ADDRESS_USE_LIMIT_SCAN));
    }
}
