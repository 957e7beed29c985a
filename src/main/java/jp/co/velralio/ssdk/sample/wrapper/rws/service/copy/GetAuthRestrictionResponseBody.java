/*
 * Exposes the body of a Copy.GetAuthRestriction response, kept as a key-value map handed to the
 * Element superclass, through four typed getters. Each getter reads one fixed key: loginPermission
 * as a Boolean, restrictionPanelId as a list of strings, and loginErrorReason and
 * authenticationDevice as strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Copy.GetAuthRestrictionのレスポンスのResponseBody。
 */
public class GetAuthRestrictionResponseBody extends Element implements ResponseBody {

    private static final String KEY_LOGIN_PERMISSION = "loginPermission";
    private static final String KEY_LOGIN_ERROR_REASON = "loginErrorReason";
    private static final String KEY_RESTRICTION_PANEL_ID = "restrictionPanelId";
    private static final String KEY_AUTHENTICATION_DEVICE = "authenticationDevice";

    public GetAuthRestrictionResponseBody(Map<String, Object> map) {
        super(map);
    }

    public Boolean getLoginPermission(){
        return getBooleanValue(KEY_LOGIN_PERMISSION);
    }
    public String getLoginErrorReason(){
        return getStringValue(KEY_LOGIN_ERROR_REASON);
    }
    /**
     * restrictionPanelId is read through getArrayValue, so it comes back as a List of String
     * rather than as a single value.
     */
    public List<String> getRestrictionPanelId(){
        return getArrayValue(KEY_RESTRICTION_PANEL_ID);
    }
    public String getAuthenticationDevice(){
        return getStringValue(KEY_AUTHENTICATION_DEVICE);
    }
}
