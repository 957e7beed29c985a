/*
 * Wraps the key-value map of a display-info POST response in an Element and adds no accessors of
 * its own.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class PostDispInfoResponseBody extends Element implements ResponseBody {

    public PostDispInfoResponseBody(Map<String, Object> values){
        super(values);
    }
}
