/*
 * Request attribute carrying a custom vertical original size as a string, kept as given and
 * returned from getValue. Its name constant is the key this attribute reports.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;

final public class OriginalSizeCustomVertical implements ScanRequestAttribute {

	private static final String SCAN_ORIGINAL_CUSTOM_SIZE_VERTICAL = "originalSizeCustomVertical";

	private final String sizeVertical;

	public OriginalSizeCustomVertical(String y) {
		this.sizeVertical = y;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSizeCustomVertical.class;
	}

	@Override
	public String getName() {
		return SCAN_ORIGINAL_CUSTOM_SIZE_VERTICAL;
	}

	@Override
	public Object getValue() {
		return sizeVertical;
	}

	/**
	 * Delegates to MaxMinSupported, so the supported bounds for this size come straight from the
	 * given range element.
	 */
	public static MaxMinSupported getSupportedValue(RangeElement values) {
		return MaxMinSupported.getMaxMinSupported(values);
	}
}
