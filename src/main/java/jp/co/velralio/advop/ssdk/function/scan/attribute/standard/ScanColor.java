package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.Locale;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Scan color' attribute. The device string of a value is the
 * constant's name in lower case; getValue returns it for the job request.
 */
public enum ScanColor implements ScanRequestAttribute {
	AUTO_COLOR, MONOCHROME_TEXT, MONOCHROME_TEXT_LINEART, MONOCHROME_TEXT_PHOTO, MONOCHROME_PHOTO,
	MONOCHROME_DRAWING, GRAYSCALE, COLOR_TEXT_PHOTO, COLOR_GLOSSY_PHOTO;

	private static final String NAME = "scanColor";

	@Override
	public String toString() {
		// MONOCHROME_TEXT_LINEART becomes "monochrome_text_lineart". The root locale keeps this
		// mapping fixed, and capability entries are matched against it.
		return name().toLowerCase(Locale.ROOT);
	}

	@Override
	public Class<?> getCategory() {
		return ScanColor.class;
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
