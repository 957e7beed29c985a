/*
 * Job attribute wrapping a list of panel id strings, reported under the class's simple name.
 * getInstance is the factory that handles null.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

public final class RestrictionPanelId implements ScanJobAttribute {

	/**
	 * A null list gives null instead of an empty attribute. Otherwise the list is kept by
	 * reference, not copied.
	 */
	public static RestrictionPanelId getInstance(List<String> value) {
		return value == null ? null : new RestrictionPanelId(value);
	}

	private final List<String> value;

	RestrictionPanelId(List<String> value) {
		this.value = value;
	}

	@Override
	public Class<?> getCategory() {
		return RestrictionPanelId.class;
	}

	@Override
	public String getName() {
		return RestrictionPanelId.class.getSimpleName();
	}

	public List<String> getValue() {
		return value;
	}

}
