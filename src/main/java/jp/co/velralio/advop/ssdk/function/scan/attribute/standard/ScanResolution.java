package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Scan resolution' attribute. The device string of a value is the
 * constant's name in lower case; getValue returns it for the job request.
 */
public enum ScanResolution implements ScanRequestAttribute {
	DPI_100, DPI_150, DPI_200, DPI_300, DPI_400, DPI_600;

	private static final String NAME = "scanResolution";

	@Override
	public String toString() {
		// DPI_600 becomes "dpi_600". The root locale keeps this fixed, and capability entries are
		// matched against this string.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return ScanResolution.class;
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
