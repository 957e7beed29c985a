package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

/**
 * An enum class representing a reason of the scanner state. The device string of a reason is the
 * constant's name in lower case; reasons with other strings are not represented.
 */
public enum ScannerStateReason {
	COVER_OPEN,
	OFFLINE,
	ORIGINAL_JAM,
	SERVICE_CALL;

	@Override
	public String toString() {
		// ORIGINAL_JAM becomes "original_jam". The root locale keeps the mapping fixed, and
		// fromString depends on it.
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Returns the reason of a device string.
	 *
	 * @param value The device string.
	 * @return The reason, or null for null or an unknown string.
	 */
	public static ScannerStateReason fromString(String value) {
		for (ScannerStateReason e : values()) {
			// The match is exact. A null or unrecognised reason returns null.
			if (e.toString().equals(value)) {
				return e;
			}
		}
		return null;
	}
}
