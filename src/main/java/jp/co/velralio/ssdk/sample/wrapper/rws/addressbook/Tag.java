package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One tag (index tab) of the address book.
 */
public class Tag extends Element {

	private static final String KEY_TAG_ID = "tagId";
	private static final String KEY_KEY_DISPLAY = "keyDisplay";

	/** Wraps one decoded tag object. */
	public Tag(Map<String, Object> value) {
		super(value);
	}

	/** The tag id; tag 1 holds the frequently used entries. */
	public Integer getTagId() {
		// This is an Integer, so it may be null; unbox it only after a check.
		return getIntValue(KEY_TAG_ID);
	}

	/** The label of the tag. */
	public String getKeyDisplay() {
		return getStringValue(KEY_KEY_DISPLAY);
	}

}
