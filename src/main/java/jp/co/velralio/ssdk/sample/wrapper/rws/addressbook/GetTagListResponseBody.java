package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The tag list: the tags under "tags".
 */
public class GetTagListResponseBody extends Element implements ResponseBody {

	private static final String KEY_TAGS = "tags";

	/** Wraps the decoded tag list object. */
	public GetTagListResponseBody(Map<String, Object> value) {
		super(value);
	}

	/** The tags, or null when absent. */
	public TagArray getTags() {
		// A missing tags key gives null, not an empty TagArray.
		List<Map<String, Object>> list = getArrayValue(KEY_TAGS);
		return list == null ? null : new TagArray(list);
	}

}
