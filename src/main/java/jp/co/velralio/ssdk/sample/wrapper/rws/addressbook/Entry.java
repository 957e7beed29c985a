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

	/**
	 * The kinds an entry can have (values of "entryKind").
	 */
	public enum EntryKind {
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
		values.put(key, value);
	}

	/** The entry id. */
	public String getEntryId() {
		return getStringValue("entryId");
	}

	/** The kinds of the entry (values of EntryKind). */
	public List<String> getEntryKind() {
		return getArrayValue("entryKind");
	}

	/** The key label of the entry. */
	public String getKeyDisplay() {
		return getStringValue("keyDisplay");
	}

	/** The name of the entry. */
	public String getName() {
		return getStringValue("name");
	}

	/** The registration number. */
	public Integer getRegistrationNumber() {
		return getIntValue("registrationNumber");
	}

	/** Whether the entry is locked out. */
	public Boolean getLockOut() {
		return getBooleanValue("lockOut");
	}

	/** The mail part. */
	public MailData getMailData() {
		return new MailData(part(this, "mailData"));
	}

	/** The folder part. */
	public FolderData getFolderData() {
		return new FolderData(part(this, "folderData"));
	}

	/** The protection part. */
	public ProtectionData getProtectionData() {
		return new ProtectionData(part(this, "protectionData"));
	}

	/** The certificate part. */
	public CertificateData getCertificateData() {
		return new CertificateData(part(this, "certificateData"));
	}

	private static Map<String, Object> part(Element element, String key) {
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
			return getStringValue("mailAddress");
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
			return getStringValue("path");
		}

		/** The server name. */
		public String getServerName() {
			return getStringValue("serverName");
		}

		/** The port number. */
		public Integer getPortNumber() {
			return getIntValue("portNumber");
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
			return new ProtectionObjectData(part(this, "protectionObjectData"));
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
			return getBooleanValue("folderDestination");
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
			return getStringValue("encryption");
		}
	}

}
