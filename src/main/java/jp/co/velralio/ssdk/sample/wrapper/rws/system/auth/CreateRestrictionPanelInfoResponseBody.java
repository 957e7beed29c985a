package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The kind of a restriction panel.
 */
public class CreateRestrictionPanelInfoResponseBody extends Element implements ResponseBody {

    /**
     * The JSON member read from the answer; it has to match the name in the response exactly.
     */
    private static final String KEY_RESTRICTION_PANEL_INFO = "restrictionPanelInfo";

    /**
     * @param node Raw JSON data.
     */
    public CreateRestrictionPanelInfoResponseBody(Map<String, Object> node) {
        // Auth builds this from the response's JSON map.
        super(node);
    }

    /** @return e.g. "user_code" or "personal_authentication" */
    public String getRestrictionPanelInfo() {
        return getStringValue(KEY_RESTRICTION_PANEL_INFO);
    }
}
