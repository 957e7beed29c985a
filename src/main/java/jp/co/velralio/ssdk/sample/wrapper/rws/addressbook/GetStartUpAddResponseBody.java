/*
 * Wraps the response map of a startup address book request and exposes its status, tag list and
 * entry list as separate typed response bodies, each built from one key of that map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * <td>
 * [GET] RESTful Webサービス GetStartUpAdd で使うレスポンスボディをラップするクラス。
 * </td>
 */
public class GetStartUpAddResponseBody extends Element implements ResponseBody {

	private static final String KEY_STATUS = "addressbookStatus";
	private static final String KEY_TAGS = "addressbookTags";
	private static final String KEY_ENTRIES = "addressbook_entries";

	GetStartUpAddResponseBody(Map<String, Object> value) {
		super(value);
	}

	/**
	 * Each getter builds a new wrapper on every call, so repeated calls return distinct objects
	 * over the same stored value.
	 */
	public GetStatusResponseBody getStatus() {
		return new GetStatusResponseBody(getObjectValue(KEY_STATUS));
	}

	public GetTagListResponseBody getTagList() {
		return new GetTagListResponseBody(getObjectValue(KEY_TAGS));
	}

	public GetEntryListResponseBody getEntryList() {
		return new GetEntryListResponseBody(getObjectValue(KEY_ENTRIES));
	}

}
