package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Job mode' attribute. The device string of a value is the
 * constant's name in lower case; getValue returns it for the job request.
 */
public enum JobMode implements ScanRequestAttribute {
	SCAN_AND_SEND;

	private static final String NAME = "jobMode";

	@Override
	public String toString() {
		// Locale.ROOT gives "scan_and_send" in every locale, and getValue sends this string.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return JobMode.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Object getValue() {
		return toString();
	}
}
