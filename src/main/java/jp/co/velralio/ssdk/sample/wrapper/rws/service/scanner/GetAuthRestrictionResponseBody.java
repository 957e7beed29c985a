package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

/**
 * The class which processes the response data of the scanner's authentication restriction
 * request; its keys are those of the copy response.
 */
public class GetAuthRestrictionResponseBody
        extends jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetAuthRestrictionResponseBody {

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetAuthRestrictionResponseBody(Map<String, Object> node) {
        // All parsing and every getter come from the copy service's class. This subclass only
        // gives the scanner service its own response type.
        super(node);
    }
}
