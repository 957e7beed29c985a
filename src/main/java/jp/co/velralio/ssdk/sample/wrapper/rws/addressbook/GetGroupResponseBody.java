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

	/** Wraps the decoded group object. */
	public GetGroupResponseBody(Map<String, Object> value) {
		super(value);
	}

	/** Members that match the query. */
	public Integer getEntryNum() {
		return getIntValue("entryNum");
	}

	/** Members the user may use. */
	public Integer getEntryNumAcl() {
		return getIntValue("entryNumAcl");
	}

	/** All members. */
	public Integer getEntryNumAll() {
		return getIntValue("entryNumAll");
	}

	/** The entry ids of the matching members. */
	public List<String> getEntryList() {
		return getArrayValue("entryList");
	}

}
