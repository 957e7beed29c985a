/*
 * Reads a start-up info response that bundles capability, status, configuration and
 * auth-restriction sections under fixed keys, and hands each section out as its own typed response
 * body. Each getter looks up the nested map under its key and wraps it in a new object on every
 * call; nothing is cached between calls.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetStartUpInfoResponseBody extends Element implements ResponseBody{
	
	private static final String KEY_CAPABILITY = "capability";
	private static final String KEY_STATUS = "status";
	private static final String KEY_CONFIGURATION = "configuration";
	private static final String KEY_AUTH_RESTRICTION = "authRestriction";

	/**
	 * The constructor is package-private, so only code in this package can build one from a
	 * decoded response map.
	 */
	GetStartUpInfoResponseBody(Map<String, Object> values){
		super(values);
	}

	public GetCapabilityResponseBody getCapability() {
		return new GetCapabilityResponseBody(getObjectValue(KEY_CAPABILITY));
	}
	public GetCopyStatusResponseBody getCopyStatus() {
		return new GetCopyStatusResponseBody(getObjectValue(KEY_STATUS));
	}

	public GetConfigurationResponseBody getConfiguration() {
		return new GetConfigurationResponseBody(getObjectValue(KEY_CONFIGURATION));
	}

	public GetAuthRestrictionResponseBody getAuthRestriction() {
		return new GetAuthRestrictionResponseBody(getObjectValue(KEY_AUTH_RESTRICTION));
	}
}
