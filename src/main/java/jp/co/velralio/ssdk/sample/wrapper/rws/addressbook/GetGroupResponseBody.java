package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The members of a group that match the query: entryNum counts them, entryNumAcl counts the
 * members the user may use and entryNumAll all members; entryList holds the matching ids.
 */
public class GetGroupResponseBody extends Element implements ResponseBody {

	/**
	 * Key names must match the device's JSON fields exactly; the three counts are separate fields,
	 * not one derived from another.
	 */
	private static final String KEY_ENTRY_NUM = "entryNum";
	private static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
	private static final String KEY_ENTRY_NUM_ALL = "entryNumAll";
	private static final String KEY_ENTRY_LIST = "entryList";

	/** Wraps the decoded group object. */
	public GetGroupResponseBody(Map<String, Object> value) {
		super(value);
	}

	/** Members that match the query. */
	public Integer getEntryNum() {
		return getIntValue(KEY_ENTRY_NUM);
	}

	/** Members the user may use. */
	public Integer getEntryNumAcl() {
		return getIntValue(KEY_ENTRY_NUM_ACL);
	}

	/** All members. */
	public Integer getEntryNumAll() {
		return getIntValue(KEY_ENTRY_NUM_ALL);
	}

	/** The entry ids of the matching members. */
	public List<String> getEntryList() {
		// Unlike the entry list, the members come as plain id strings, so no wrapper array is
		// built.
		return getArrayValue(KEY_ENTRY_LIST);
	}

}
