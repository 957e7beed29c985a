package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * An enum class representing 'Scanner state' attribute. The device string of a value is the
 * constant's name in lower case.
 */
public enum ScannerState implements ScanServiceAttribute {
	IDLE, MAINTENANCE, PROCESSING, STOPPED, UNKNOWN;

	@Override
	public String toString() {
		// PROCESSING_STOPPED does not exist here; STOPPED becomes "stopped". fromString relies on
		// this exact lower-case form.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return ScannerState.class;
	}

	@Override
	public String getName() {
		return ScannerState.class.getSimpleName();
	}

	/**
	 * Returns the value of a device string.
	 *
	 * @param value The device string.
	 * @return The value, or null for null or an unknown string.
	 */
	public static ScannerState fromString(String value) {
		for (ScannerState e : values()) {
			// A null or unknown string matches no constant, so the method returns null.
			if (e.toString().equals(value)) {
				return e;
			}
		}
		return null;
	}
}
