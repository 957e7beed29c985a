package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

/**
 * An enum class representing a reason of the scan job state. The device string of a reason is the
 * constant's name in lower case; reasons with other strings are not represented.
 */
public enum ScanJobStateReason {
	WAIT_FOR_NEXT_ORIGINAL,
	WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE,
	WAIT_FOR_ORIGINAL_PREVIEW_OPERATION;

	@Override
	public String toString() {
		// WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE becomes "wait_for_next_original_and_continue".
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Returns the reason of a device string.
	 *
	 * @param value The device string.
	 * @return The reason, or null for null or an unknown string.
	 */
	public static ScanJobStateReason fromString(String value) {
		for (ScanJobStateReason e : values()) {
			// The exact match means "wait_for_next_original" never matches the longer constant by
			// prefix.
			if (e.toString().equals(value)) {
				return e;
			}
		}
		return null;
	}
}
