package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * An enum class representing 'Original preview' attribute; getValue gives the Boolean the device
 * uses.
 */
public enum OriginalPreview implements ScanRequestAttribute {
	ON(true),
	OFF(false);

	private static final String ORIGINAL_PREVIEW = "originalPreview";

	private final boolean value;

	/**
	 * Each constant holds the Boolean the device expects: ON is true and OFF is false.
	 */
	private OriginalPreview(boolean value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalPreview.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_PREVIEW;
	}

	@Override
	public Object getValue() {
		// The value is boxed to Boolean. SupportedAttributeBuilder compares it by equals with
		// capability entries, so those entries must be Booleans for a match.
		return value;
	}
}
