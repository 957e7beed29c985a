package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import jp.co.velralio.ssdk.sample.wrapper.common.JsonRequestBody;

/**
 * The request body asking for a restriction panel's kind.
 */
public class CreateRestrictionPanelInfoRequestBody extends JsonRequestBody {

    /**
     * These are the JSON member names written into the request; changing one changes what is sent.
     */
    private static final String KEY_APPLICATION_TYPE = "applicationType";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";

    /**
     * @param applicationType e.g. "scanner"
     */
    public void setApplicationType(String applicationType) {
        setStringValue(KEY_APPLICATION_TYPE, applicationType);
    }

    /**
     * @param restrictionPanelId one id of the authentication restriction
     */
    public void setRestrictionPanelId(String restrictionPanelId) {
        setStringValue(KEY_RESTRICTION_PANEL_ID, restrictionPanelId);
    }
}
