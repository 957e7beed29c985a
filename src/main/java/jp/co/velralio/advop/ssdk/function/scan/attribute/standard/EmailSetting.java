package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The e-mail setting of a scan job; the app sets no field of it, so the device's defaults apply.
 */
public final class EmailSetting implements ScanRequestAttribute {

	private static final String EMAIL_SETTING = "emailSetting";

	@Override
	public Class<?> getCategory() {
		return EmailSetting.class;
	}

	@Override
	public String getName() {
		return EMAIL_SETTING;
	}

	/**
	 * Returns an empty map for the job request.
	 */
	@Override
	public Object getValue() {
		// A new empty map is returned each call, so the key is sent with no fields, and a change
		// to one result never reaches the next.
		return new HashMap<String, Object>();
	}
}
