/*
 * Wraps a map of values and serializes it to JSON.
 */
package jp.co.velralio.advop.simpleapp.common;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class InfoData extends Element {

	public static final String INFO_DATA = "infoData";

	public InfoData(Map<String, Object> values) {
		super(values);
	}

    /**
     * Encodes the inherited values map; an encoding failure prints the stack trace and returns
     * "{}" instead of throwing.
     */
    public String toEncode() {
		String encStr;
		try {
			encStr = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			e.printStackTrace();
			encStr = "{}";
		}
		return encStr;
    }

}
