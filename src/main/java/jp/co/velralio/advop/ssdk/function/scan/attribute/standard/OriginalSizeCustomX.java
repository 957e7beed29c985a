package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The custom original width, used when the device reports no horizontal custom range; getValue
 * gives the string as given.
 */
public final class OriginalSizeCustomX implements ScanRequestAttribute {

	private static final String NAME = "originalSizeCustomX";

	private final String value;

	/**
	 * constructor.
	 *
	 * @param value The value for the job request.
	 */
	public OriginalSizeCustomX(String value) {
		// The value is stored unchecked, with no parsing or range test. getValue returns it as
		// given, including null.
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomX.class;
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
