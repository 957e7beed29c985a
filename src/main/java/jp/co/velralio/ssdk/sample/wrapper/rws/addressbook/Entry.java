package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * One address book entry. The mail, folder, protection and certificate parts are never null: an
 * absent part reads as an empty one.
 */
public class Entry extends Element {

	private static final String KEY_ENTRY_ID = "entryId";
	private static final String KEY_ENTRY_KIND = "entryKind";
	private static final String KEY_KEY_DISPLAY = "keyDisplay";
	private static final String KEY_NAME = "name";
	private static final String KEY_REGISTRATION_NUMBER = "registrationNumber";
	private static final String KEY_LOCK_OUT = "lockOut";
	private static final String KEY_MAIL_DATA = "mailData";
	private static final String KEY_FOLDER_DATA = "folderData";
	private static final String KEY_PROTECTION_DATA = "protectionData";
	private static final String KEY_CERTIFICATE_DATA = "certificateData";
	private static final String KEY_MAIL_ADDRESS = "mailAddress";
	private static final String KEY_PATH = "path";
	private static final String KEY_SERVER_NAME = "serverName";
	private static final String KEY_PORT_NUMBER = "portNumber";
	private static final String KEY_PROTECTION_OBJECT_DATA = "protectionObjectData";
	private static final String KEY_FOLDER_DESTINATION = "folderDestination";
	private static final String KEY_ENCRYPTION = "encryption";

	/**
	 * The kinds an entry can have (values of "entryKind").
	 */
	public enum EntryKind {
		/**
		 * The lower-case strings, not the constant names, are what appears in "entryKind".
		 */
		ADDRESS("address"),
		GROUP("group"),
		SENDER("sender");

		private final String value;

		private EntryKind(String value) {
			this.value = value;
		}

		/** The device string. */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Encryption settings of a mail entry (value of "encryption").
	 */
	public enum EncryptionKind {
		/**
		 * There is only one constant, and getEncryption returns the raw string, so compare that
		 * string with ALL.getValue().
		 */
		ALL("all");

		private final String value;

		private EncryptionKind(String value) {
			this.value = value;
		}

		/** The device string. */
		public String getValue() {
			return value;
		}
	}

	/** Wraps one decoded entry object. */
	public Entry(Map<String, Object> value) {
		super(value);
	}

	/**
	 * Stores a value on the entry, e.g. a group's member list, for later steps.
	 */
	public void setValue(String key, Object value) {
		// This writes into the decoded map itself, so every element sharing that map sees the
		// value. The entry must wrap a non-null map.
		values.put(key, value);
	}

	/** The entry id. */
	public String getEntryId() {
		return getStringValue(KEY_ENTRY_ID);
	}

	/** The kinds of the entry (values of EntryKind). */
	public List<String> getEntryKind() {
		// This is a list because an entry can have several kinds. Compare its items with
		// EntryKind.getValue(), not name(), because the strings are lower case.
		return getArrayValue(KEY_ENTRY_KIND);
	}

	/** The key label of the entry. */
	public String getKeyDisplay() {
		return getStringValue(KEY_KEY_DISPLAY);
	}

	/** The name of the entry. */
	public String getName() {
		return getStringValue(KEY_NAME);
	}

	/** The registration number. */
	public Integer getRegistrationNumber() {
		// The value is narrowed through Number.intValue, so a fractional number is truncated.
		return getIntValue(KEY_REGISTRATION_NUMBER);
	}

	/** Whether the entry is locked out. */
	public Boolean getLockOut() {
		return getBooleanValue(KEY_LOCK_OUT);
	}

	/** The mail part. */
	public MailData getMailData() {
		// part never returns null, so this part is always an element. An absent "mailData" gives
		// an empty one whose getters return null.
		return new MailData(part(this, KEY_MAIL_DATA));
	}

	/** The folder part. */
	public FolderData getFolderData() {
		return new FolderData(part(this, KEY_FOLDER_DATA));
	}

	/** The protection part. */
	public ProtectionData getProtectionData() {
		return new ProtectionData(part(this, KEY_PROTECTION_DATA));
	}

	/** The certificate part. */
	public CertificateData getCertificateData() {
		return new CertificateData(part(this, KEY_CERTIFICATE_DATA));
	}

	/**
	 * An absent or JSON-null key gives a fresh empty map that is not stored, so writes to it never
	 * reach the entry.
	 */
	private static Map<String, Object> part(Element element, String key) {
		// A present value that is not an object throws ClassCastException here.
		Map<String, Object> value = element.getObjectValue(key);
		return value == null ? Utils.createElementMap() : value;
	}

	/**
	 * The mail part of an entry.
	 */
	public static class MailData extends Element {

		/** Wraps the mail part. */
		public MailData(Map<String, Object> value) {
			super(value);
		}

		/** The mail address. */
		public String getMailAddress() {
			return getStringValue(KEY_MAIL_ADDRESS);
		}
	}

	/**
	 * The folder part of an entry.
	 */
	public static class FolderData extends Element {

		/** Wraps the folder part. */
		public FolderData(Map<String, Object> value) {
			super(value);
		}

		/** The folder path. */
		public String getPath() {
			return getStringValue(KEY_PATH);
		}

		/** The server name. */
		public String getServerName() {
			return getStringValue(KEY_SERVER_NAME);
		}

		/** The port number. */
		public Integer getPortNumber() {
			return getIntValue(KEY_PORT_NUMBER);
		}
	}

	/**
	 * The protection part of an entry.
	 */
	public static class ProtectionData extends Element {

		/** Wraps the protection part. */
		public ProtectionData(Map<String, Object> value) {
			super(value);
		}

		/** What the protection code protects. */
		public ProtectionObjectData getProtectionObjectData() {
			// Nested parts follow the same rule, so getProtectionData().getProtectionObjectData()
			// needs no null checks along the chain.
			return new ProtectionObjectData(part(this, KEY_PROTECTION_OBJECT_DATA));
		}
	}

	/**
	 * What the protection code protects.
	 */
	public static class ProtectionObjectData extends Element {

		/** Wraps the protected objects. */
		public ProtectionObjectData(Map<String, Object> value) {
			super(value);
		}

		/**
		 * True when the entry cannot be used as a folder destination without its protection code.
		 */
		public Boolean getFolderDestination() {
			// This is null when the key is absent, including when the protection part or its
			// object part is absent.
			return getBooleanValue(KEY_FOLDER_DESTINATION);
		}
	}

	/**
	 * The certificate part of an entry.
	 */
	public static class CertificateData extends Element {

		/** Wraps the certificate part. */
		public CertificateData(Map<String, Object> value) {
			super(value);
		}

		/** The encryption setting, e.g. "all". */
		public String getEncryption() {
			return getStringValue(KEY_ENCRYPTION);
		}
	}

}
