/*
 * Request attribute carrying a custom horizontal original size as a string, stored exactly as
 * passed and reported under a fixed name. The static helper builds a max/min supported description
 * from a range element by delegating to MaxMinSupported.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

final public class OriginalSizeCustomHorizontal implements ScanRequestAttribute {

	private final static String SCAN_ORIGINAL_CUSTOM_SIZE_HORIZONTAL = "originalSizeCustomHorizontal";

	private final String sizeHorizontal;

	public OriginalSizeCustomHorizontal(String x) {
		this.sizeHorizontal = x;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomHorizontal.class;
	}

	@Override
	public String getName() {
		return SCAN_ORIGINAL_CUSTOM_SIZE_HORIZONTAL;
	}

	@Override
	public Object getValue() {
		return sizeHorizontal;
	}

	/**
	 * Adds no checks of its own, so any null or malformed range is handled only by
	 * MaxMinSupported.getMaxMinSupported.
	 */
	public static MaxMinSupported getSupportedValue(RangeElement values) {
		return MaxMinSupported.getMaxMinSupported(values);
	}
}
