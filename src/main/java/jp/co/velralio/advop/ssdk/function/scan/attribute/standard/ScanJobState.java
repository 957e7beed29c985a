package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * An enum class representing 'Scan job state' attribute. The device string of a value is the
 * constant's name in lower case.
 */
public enum ScanJobState implements ScanJobAttribute {
	PENDING, PROCESSING, PROCESSING_STOPPED, ABORTED, CANCELED, COMPLETED;

	@Override
	public String toString() {
		// PROCESSING_STOPPED becomes "processing_stopped". fromString matches only this exact
		// form, so the case and underscores must stay.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return ScanJobState.class;
	}

	@Override
	public String getName() {
		return ScanJobState.class.getSimpleName();
	}

	/**
	 * Returns the value of a device string.
	 *
	 * @param value The device string.
	 * @return The value, or null for null or an unknown string.
	 */
	public static ScanJobState fromString(String value) {
		for (ScanJobState e : values()) {
			// The match is exact. Null, or any text not among the six forms, returns null, and
			// callers must handle that.
			if (e.toString().equals(value)) {
				return e;
			}
		}
		return null;
	}
}
