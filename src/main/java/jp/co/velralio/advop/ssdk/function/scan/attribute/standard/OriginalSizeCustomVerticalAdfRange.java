/*
 * Request attribute holding the vertical custom size for the ADF range as a string, stored as
 * passed. It reports its own name and category, kept apart from the plain vertical custom size.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

public final class OriginalSizeCustomVerticalAdfRange implements ScanRequestAttribute {

	private static final String SCAN_ORIGINAL_CUSTOM_VERTICAL_ADF_RANGE = "originalSizeCustomVerticalAdfRange";

	private final String sizeVertical;

	public OriginalSizeCustomVerticalAdfRange(String value) {
		this.sizeVertical = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomVerticalAdfRange.class;
	}

	@Override
	public String getName() {
		return SCAN_ORIGINAL_CUSTOM_VERTICAL_ADF_RANGE;
	}

	@Override
	public Object getValue() {
		return sizeVertical;
	}

	/**
	 * Adds no checks of its own; the max/min result is whatever MaxMinSupported builds from the
	 * range element.
	 */
	public static MaxMinSupported getSupportedValue(RangeElement values) {
		return MaxMinSupported.getMaxMinSupported(values);
	}
}
