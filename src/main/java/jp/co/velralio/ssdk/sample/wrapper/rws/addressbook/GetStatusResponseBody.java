package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The address book's counters; each changes when the address book is edited.
 */
public class GetStatusResponseBody extends Element implements ResponseBody {

	private static final String KEY_GENERATION_NUM = "generationNum";
	private static final String KEY_ALL_CHANGE_NUM = "allChangeNum";

	/** Wraps the decoded status object. */
	public GetStatusResponseBody(Map<String, Object> value) {
		super(value);
	}

	/** The generation number; it changes whenever the address book is edited. */
	public String getGenerationNum() {
		// This is a String, not a number, so an edit is noticed by comparing two readings rather
		// than by arithmetic.
		return getStringValue(KEY_GENERATION_NUM);
	}

	/** The change count of the whole address book. */
	public String getAllChangeNum() {
		return getStringValue(KEY_ALL_CHANGE_NUM);
	}

}
