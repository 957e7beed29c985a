/*
 * Request attribute holding the horizontal custom size for the ADF range as a string, stored
 * exactly as passed. Its name constant differs from the plain horizontal custom size, so the two
 * are separate keys with separate categories.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

public final class OriginalSizeCustomHorizontalAdfRange implements ScanRequestAttribute {

	private final static String SCAN_ORIGINAL_CUSTOM_HORIZONTAL_ADF_RANGE = "originalSizeCustomHorizontalAdfRange";

	private final String sizeHorizontal;

	public OriginalSizeCustomHorizontalAdfRange(String value) {
		this.sizeHorizontal = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomHorizontalAdfRange.class;
	}

	@Override
	public String getName() {
		return SCAN_ORIGINAL_CUSTOM_HORIZONTAL_ADF_RANGE;
	}

	@Override
	public Object getValue() {
		return sizeHorizontal;
	}

	/**
	 * Uses the same delegation as the other custom-size attributes, so the range given for this
	 * key becomes its max/min bounds unchanged.
	 */
	public static MaxMinSupported getSupportedValue(RangeElement values) {
		return MaxMinSupported.getMaxMinSupported(values);
	}
}
