package jp.co.velralio.ssdk.sample.wrapper.client;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * One HTTP answer as received: status code, headers and raw entity.
 */
public class RestResponse {

    /**
     * The fields keep the references passed in, without copying, so later changes to the caller's
     * map or array show here.
     */
    private final int mStatusCode;
    private final Map<String, List<String>> mHeaders;
    private final byte[] mEntity;

    /**
     * @param statusCode HTTP status code
     * @param headers header fields by name
     * @param entity raw entity, empty when there is none
     */
    public RestResponse(int statusCode, Map<String, List<String>> headers, byte[] entity) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mEntity = entity;
    }

    /**
     * @return the HTTP status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Gets a header; the name is matched ignoring case.
     *
     * @param name header name
     * @return its first value, or null when absent
     */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
            // Each name is compared in turn, so if the map holds both "Content-Type" and
            // "content-type", the first one its iteration meets wins.
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * @return the raw entity (for example image bytes)
     */
    public byte[] getEntity() {
        return mEntity;
    }

    /**
     * @return the entity decoded as a JSON object, or null when it is not one
     */
    public Map<String, Object> getJsonMap() {
        // The entity is decoded as UTF-8 whatever the headers say. Text that is not a JSON object
        // gives null rather than an exception.
        return GenericJsonDecoder.decodeToMap(new String(mEntity, Charset.forName("UTF-8")));
    }
}
