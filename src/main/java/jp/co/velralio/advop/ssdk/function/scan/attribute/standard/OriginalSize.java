package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The original size: a MediaSizeName device string such as "iso_a4"; getValue gives the string
 * as given.
 */
public final class OriginalSize implements ScanRequestAttribute {

	private static final String NAME = "originalSize";

	private final String value;

	/**
	 * constructor.
	 *
	 * @param value The value for the job request.
	 */
	public OriginalSize(String value) {
		// The value is stored unchecked. getValue returns exactly this, including null or a size
		// the device does not list.
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSize.class;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
