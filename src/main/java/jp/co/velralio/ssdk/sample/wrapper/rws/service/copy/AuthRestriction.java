/*
 * Holds authentication restriction data with plain setters and getters: a login-permission flag,
 * an error reason, restricted panel ids and an authentication device. A new instance starts with
 * false, nulls and an empty list.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.ArrayList;
import java.util.List;

public class AuthRestriction {
    private boolean mLoginPermission;
    private String mLoginErrorReason;
    private List<String> mRestrictionPanelId;
    private String mAuthenticationDevice;

    public AuthRestriction() {
        mLoginPermission = false;
        mLoginErrorReason = null;
        mRestrictionPanelId = new ArrayList<String>();
        mAuthenticationDevice = null;
    }

    public void setLoginPermission(boolean flag) {
        mLoginPermission = flag;
    }

    public void setLoginErrorReason(String reason) {
        mLoginErrorReason = reason;
    }

    public void setRestrictionPanelId(List<String> list) {
        // Clears the owned list first, then copies each element, so the caller's list is not kept.
        // A null argument throws NullPointerException in the loop after the clear has already run.
        mRestrictionPanelId.clear();
        for(String item : list) {
            mRestrictionPanelId.add(item);
        }
    }

    public void setAuthenticationDevice(String auth_device) {
        mAuthenticationDevice = auth_device;
    }

    public boolean getLoginPermission() {
        return mLoginPermission;
    }

    public String getLoginErrorReason() {
        return mLoginErrorReason;
    }

    /**
     * Returns the internal list itself, so changes made by the caller also change this object's
     * state.
     */
    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    public String getAuthenticationDevice() {
        return mAuthenticationDevice;
    }
}
