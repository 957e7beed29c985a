package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers by name.
 */
public class RequestHeader {

    /**
     * The map keeps insertion order. Putting a name again replaces its value but keeps its first
     * position, and names are matched by case.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * Sets a header, replacing an earlier value of the same name.
     *
     * @param name header name
     * @param value header value
     */
    public void put(String name, String value) {
        headers.put(name, value);
    }

    /**
     * @return the headers in the order they were put
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
