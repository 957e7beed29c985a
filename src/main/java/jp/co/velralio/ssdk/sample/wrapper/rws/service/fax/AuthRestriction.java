/*
 * Plain holder for authentication restriction state: whether login is allowed, the error reason,
 * restricted panel ids and a display flag. Before any setter runs, both flags are false, the
 * reason is null and the id list is empty.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.ArrayList;
import java.util.List;

public class AuthRestriction {
	private boolean mLoginPermission = false;
	private String mLoginErrorReason = null;
	private List<String> mRestrictionPanelId = new ArrayList<String>();
	private boolean mAuthDeviceDispInfo = false;

	public void setLoginPermission(final boolean loginPermission) {
		this.mLoginPermission = loginPermission;
	}

	public void setLoginErrorReason(final String loginErrorReason) {
		this.mLoginErrorReason = loginErrorReason;
	}

	/**
	 * The ids are copied one by one into this object's own list after clearing it, so later
	 * changes to the passed list do not show here. A null argument throws NullPointerException
	 * after the clear, leaving the list empty.
	 */
	public void setRestrictionPanelId(final List<String> panelId) {
		this.mRestrictionPanelId.clear();
		for (String p : panelId) {
			this.mRestrictionPanelId.add(p);
		}
	}

	public void setAuthDeviceDispInfo(final boolean authDeviceDispInfo) {
		this.mAuthDeviceDispInfo = authDeviceDispInfo;
	}

	public boolean getLoginPermission() {
		return this.mLoginPermission;
	}

	public String getLoginErrorReason() {
		return this.mLoginErrorReason;
	}

	public List<String> getRestrictionPanelId() {
		// The internal list itself is returned, so changes made by the caller change this object's
		// state.
		return this.mRestrictionPanelId;
	}

	public boolean getAuthDeviceDispInfo() {
		return this.mAuthDeviceDispInfo;
	}

}
