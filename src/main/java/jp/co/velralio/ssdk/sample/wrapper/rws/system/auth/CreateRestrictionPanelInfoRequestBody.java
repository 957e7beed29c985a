package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import jp.co.velralio.ssdk.sample.wrapper.common.JsonRequestBody;

/**
 * The request body asking for a restriction panel's kind.
 */
public class CreateRestrictionPanelInfoRequestBody extends JsonRequestBody {

    /**
     * @param applicationType e.g. "scanner"
     */
    public void setApplicationType(String applicationType) {
        setStringValue("applicationType", applicationType);
    }

    /**
     * @param restrictionPanelId one id of the authentication restriction
     */
    public void setRestrictionPanelId(String restrictionPanelId) {
        setStringValue("restrictionPanelId", restrictionPanelId);
    }
}
