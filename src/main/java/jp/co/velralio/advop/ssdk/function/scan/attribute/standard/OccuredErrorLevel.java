package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

/**
 * An enum class representing 'Occurred error level' attribute. The device string of a value is the
 * constant's name in lower case.
 */
public enum OccuredErrorLevel implements ScanServiceAttribute {
	ERROR, FATAL_ERROR;

	@Override
	public String toString() {
		// The device string is the lower-case name, so FATAL_ERROR becomes "fatal_error". The root
		// locale keeps this mapping fixed under any default locale, and fromString relies on it.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return OccuredErrorLevel.class;
	}

	@Override
	public String getName() {
		return OccuredErrorLevel.class.getSimpleName();
	}

	/**
	 * Returns the value of a device string.
	 *
	 * @param value The device string.
	 * @return The value, or null for null or an unknown string.
	 */
	public static OccuredErrorLevel fromString(String value) {
		for (OccuredErrorLevel e : values()) {
			// equals is called on the constant's string, so a null argument matches nothing and
			// ends in null.
			if (e.toString().equals(value)) {
				return e;
			}
		}
		return null;
	}
}
