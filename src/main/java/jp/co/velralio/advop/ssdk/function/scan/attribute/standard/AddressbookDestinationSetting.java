package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * A destination taken from the address book. The job request names it by its entry id; the other
 * fields are what the screens show.
 */
public final class AddressbookDestinationSetting implements DestinationSettingItem {

	/**
	 * Destination kinds; the device string is the constant's name in lower case.
	 */
	public enum DestinationKind {
		MAIL, FOLDER;

		public String getValue() {
			// Locale.ROOT keeps the device string the same in every default locale; for example
			// FOLDER becomes "folder".
			return name().toLowerCase(Locale.ROOT);
		}

		@Override
		public String toString() {
			return getValue();
		}
	}

	/**
	 * Mail send kinds; the device string is the constant's name in lower case.
	 */
	public enum MailToCcBcc {
		TO, CC, BCC;

		public String getValue() {
			// Locale.ROOT is used for the same reason; for example BCC becomes "bcc".
			return name().toLowerCase(Locale.ROOT);
		}

		@Override
		public String toString() {
			return getValue();
		}
	}

	private DestinationKind destinationKind;
	private String entryId;
	private MailToCcBcc mailToCcBcc;
	private String keyDisplay;
	private String mailAddress;
	private String path;
	private String serverName;
	private Integer portNumber;
	private Entry.EntryKind entryKind;
	private List<String> entryList;
	/**
	 * registrationNo is 0 until set.
	 */
	private int registrationNo;
	private String name;

	public DestinationKind getDestinationKind() {
		return destinationKind;
	}

	public void setDestinationKind(DestinationKind destinationKind) {
		this.destinationKind = destinationKind;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public MailToCcBcc getMailToCcBcc() {
		return mailToCcBcc;
	}

	public void setMailToCcBcc(MailToCcBcc mailToCcBcc) {
		this.mailToCcBcc = mailToCcBcc;
	}

	public String getKeyDisplay() {
		return keyDisplay;
	}

	public void setKeyDisplay(String keyDisplay) {
		this.keyDisplay = keyDisplay;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public Entry.EntryKind getEntryKind() {
		return entryKind;
	}

	public void setEntryKind(Entry.EntryKind entryKind) {
		this.entryKind = entryKind;
	}

	/**
	 * Returns the entry ids of a group's members; null for a single entry.
	 */
	public List<String> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<String> entryList) {
		this.entryList = entryList;
	}

	public int getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(int registrationNo) {
		this.registrationNo = registrationNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the destination for the job request: "destinationType" "addressbook",
	 * "destinationKind", "mailToCcBcc" (device strings) and "addressbookDestinationSetting" holding
	 * "entryId".
	 */
	@Override
	public Object getValue() {
		Map<String, Object> entry = new HashMap<String, Object>();
		// Only the entry id goes into the request; the other fields are for the screens.
		entry.put("entryId", entryId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("destinationType", "addressbook");
		// destinationKind and mailToCcBcc must be set before this call, because both are
		// dereferenced here.
		map.put("destinationKind", destinationKind.getValue());
		map.put("mailToCcBcc", mailToCcBcc.getValue());
		map.put("addressbookDestinationSetting", entry);
		return map;
	}
}
