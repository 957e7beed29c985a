package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * The job setting of a fax job request; values are written into the request's own map.
 */
public class JobSetting extends WritableElement {

	/**
	 * Pass the request's own map, or the written values never reach the request.
	 */
	public JobSetting(Map<String, Object> values) {
		super(values);
	}

}
