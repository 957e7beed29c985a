package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A mail destination whose address the user typed.
 */
public final class MailAddressManualDestinationSetting implements DestinationSettingItem {

	/**
	 * Mail send kinds; the device string is the constant's name in lower case, the same as that
	 * of AddressbookDestinationSetting.MailToCcBcc.
	 */
	public enum MailToCcBcc {
		TO, CC, BCC;

		@Override
		public String toString() {
			// Locale.ROOT keeps "to", "cc" and "bcc" the same in every default locale.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	private String mailAddress;
	private MailToCcBcc mailToCcBcc;

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public MailToCcBcc getMailToCcBcc() {
		return mailToCcBcc;
	}

	public void setMailToCcBcc(MailToCcBcc mailToCcBcc) {
		this.mailToCcBcc = mailToCcBcc;
	}

	/**
	 * Returns the destination for the job request: "destinationType" "manual", "destinationKind"
	 * "mail", "mailToCcBcc" (device string) and "manualDestinationSetting" holding "mailAddress".
	 */
	@Override
	public Object getValue() {
		Map<String, Object> manual = new HashMap<String, Object>();
		// A null address is not checked here and is sent as null.
		manual.put("mailAddress", mailAddress);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("destinationType", "manual");
		// A typed destination is always of kind mail here.
		map.put("destinationKind", "mail");
		// mailToCcBcc must be set before this call, because it is dereferenced here.
		map.put("mailToCcBcc", mailToCcBcc.toString());
		map.put("manualDestinationSetting", manual);
		return map;
	}
}
