package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * A request body sent as a JSON object built with the setters of WritableElement.
 */
public class JsonRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Starts with an empty object.
     */
    public JsonRequestBody() {
        // The body starts with a fresh map of its own, and the setters write straight into it.
        super(Utils.createElementMap());
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    /**
     * An encoding failure gives an empty object, as the other request bodies do.
     */
    @Override
    public String toEntityString() {
        try {
            // values is encoded at call time, so setters called afterwards change the next entity.
            // On failure the trace is printed and "{}" is returned.
            return JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}
