/*
 * Wraps the map of a print preparation response as a response body and adds no accessors beyond
 * those it inherits.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class PostPrintPreparationResponseBody extends Element implements ResponseBody{

	public PostPrintPreparationResponseBody(Map<String, Object> values){
		super(values);
	}

}
