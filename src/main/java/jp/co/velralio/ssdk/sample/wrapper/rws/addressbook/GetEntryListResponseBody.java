package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * One page of an entry list. entryNum counts the matching entries from the requested offset on,
 * acquiredNumber those on this page, so the page is the last one when entryNum &lt;= acquiredNumber.
 */
public class GetEntryListResponseBody extends Element implements ResponseBody {

	/**
	 * Key names must match the device's JSON fields exactly; a misspelt key reads as absent.
	 */
	private static final String KEY_ENTRY_NUM = "entryNum";
	private static final String KEY_ACQUIRED_NUMBER = "acquiredNumber";
	private static final String KEY_ENTRIES_DATA = "entriesData";

	/** Wraps the decoded page object. */
	public GetEntryListResponseBody(Map<String, Object> value) {
		super(value);
	}

	/** Matching entries from the requested offset on. */
	public Integer getEntryNum() {
		// The return is an Integer, so check it for null before unboxing it to compare with
		// acquiredNumber.
		return getIntValue(KEY_ENTRY_NUM);
	}

	/** Entries on this page. */
	public Integer getAcquiredNumber() {
		return getIntValue(KEY_ACQUIRED_NUMBER);
	}

	/** The entries of this page, or null when absent. */
	public EntryArray getEntriesData() {
		// A missing entriesData key gives null, not an empty EntryArray, so check before
		// iterating.
		List<Map<String, Object>> list = getArrayValue(KEY_ENTRIES_DATA);
		return list == null ? null : new EntryArray(list);
	}

}
