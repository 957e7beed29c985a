package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The custom original height, used when the device reports no vertical custom range; getValue
 * gives the string as given.
 */
public final class OriginalSizeCustomY implements ScanRequestAttribute {

	private static final String NAME = "originalSizeCustomY";

	private final String value;

	/**
	 * constructor.
	 *
	 * @param value The value for the job request.
	 */
	public OriginalSizeCustomY(String value) {
		// The value is stored unchecked, with no parsing or range test. getValue returns it as
		// given, including null.
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomY.class;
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
