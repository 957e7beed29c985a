package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Holds the copy status map as is; it adds no accessors of its own.
 */
public class GetCopyStatusResponseBody extends Element implements ResponseBody {

	/**
	 * The whole status map is kept; no key is read here.
	 */
	public GetCopyStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

}
