/*
 * Request attribute with two constants that each wrap a boolean. getSupportedValue turns a list of
 * supported booleans into the matching constants. Both constants report the same fixed name, so
 * only getValue tells them apart.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public enum OriginalReverseOrientation implements ScanRequestAttribute {
	ON(true),
	OFF(false);

	private static final String ORIGINAL_REVERSE_ORIENTATION = "originalReverseOrientation";

	private final boolean value;

	private OriginalReverseOrientation(boolean value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalReverseOrientation.class;
	}

	@Override
	public String getName() {
		return ORIGINAL_REVERSE_ORIENTATION;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Scans the constants and compares each boxed flag with equals. A null argument matches none
	 * and yields null.
	 */
	private static OriginalReverseOrientation fromBoolean(Boolean value) {
		for (OriginalReverseOrientation e : OriginalReverseOrientation.values())
			if (e.getValue().equals(value))
				return e;
		return null;
	}

	/**
	 * A null list gives an empty list. Null entries are skipped and duplicates are kept, so [true,
	 * null, false, true] yields [ON, OFF, ON].
	 */
	public static List<OriginalReverseOrientation> getSupportedValue(List<Boolean> values) {
		if (values == null) {
			return Collections.emptyList();
		}

		List<OriginalReverseOrientation> list = new ArrayList<OriginalReverseOrientation>();
		for (Boolean value : values)
			if (fromBoolean(value) != null)
				list.add(fromBoolean(value));
		return list;
	}
}
