package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Original side' attribute. The device string of a value is the
 * constant's name in lower case; getValue returns it for the job request.
 */
public enum OriginalSide implements ScanRequestAttribute {
	ONE_SIDE, TOP_TO_TOP, TOP_TO_BOTTOM;

	private static final String NAME = "originalSide";

	@Override
	public String toString() {
		// TOP_TO_BOTTOM is sent as "top_to_bottom". The root locale keeps this stable, and
		// capability lists are matched against this string.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSide.class;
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
