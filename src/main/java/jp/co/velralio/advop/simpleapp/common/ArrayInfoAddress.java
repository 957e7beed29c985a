/*
 * Holds a list of address maps as InfoAddress elements and serializes the raw list to JSON.
 */
package jp.co.velralio.advop.simpleapp.common;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ArrayInfoAddress extends ArrayElement<InfoAddress> {

	public ArrayInfoAddress(List<Map<String, Object>> list) {
		super(list);
	}

	@Override
	protected InfoAddress createElement(Map<String, Object> values) {
		return new InfoAddress(values);
	}

	/**
	 * Encodes the inherited list; if encoding fails the stack trace is printed and "{}" is
	 * returned instead of throwing.
	 */
	public String toEncode() {
		String encStr;
		try {
			encStr = JsonUtils.getEncoder().encode(list);
		} catch (EncodedException e) {
			e.printStackTrace();
			encStr = "{}";
		}
		return encStr;
	}

}
