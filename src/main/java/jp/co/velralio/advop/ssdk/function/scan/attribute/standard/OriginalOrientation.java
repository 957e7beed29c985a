package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Original orientation' attribute. The device string of a value is the
 * constant's name in lower case; getValue returns it for the job request.
 */
public enum OriginalOrientation implements ScanRequestAttribute {
	READABLE, UNREADABLE;

	private static final String NAME = "originalOrientation";

	@Override
	public String toString() {
		// UNREADABLE becomes "unreadable". The root locale keeps the case mapping the same under
		// any default locale.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return OriginalOrientation.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Object getValue() {
		// The request carries the device string. SupportedAttributeBuilder also matches capability
		// entries against this value.
		return toString();
	}
}
