/*
 * Maps the two placing states to lowercase strings and back: toString gives a constant's string,
 * and fromString looks that string up in a map filled once when the class loads.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

public enum OriginalPlacingStatus implements ScanServiceAttribute {
	SET("set"), NOT_SET("not_set");

	private static volatile Map<String, OriginalPlacingStatus> states = null;

	private String placing;

	static {
		states = new HashMap<String, OriginalPlacingStatus>();
		states.put("set", SET);
		states.put("not_set", NOT_SET);
	}

	OriginalPlacingStatus(String placing) {
		this.placing = placing;
	}

	@Override
	public String toString() {
		return placing;
	}

	@Override
	public Class<?> getCategory() {
		return this.getClass();
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * The lookup is exact and case-sensitive, so any other string, including null, yields null
	 * rather than an exception.
	 */
	public static OriginalPlacingStatus fromString(String values) {
		return states.get(values);
	}

}
