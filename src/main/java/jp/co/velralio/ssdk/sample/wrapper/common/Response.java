package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A successful answer and its decoded body.
 *
 * @param <T> body type
 */
public class Response<T extends ResponseBody> {

    private final RestResponse mResponse;
    private final T mBody;

    /**
     * @param response the answer
     * @param body its decoded body
     */
    public Response(RestResponse response, T body) {
        // Nothing is checked here. The status is read from response on each call, so response must
        // be non-null.
        mResponse = response;
        mBody = body;
    }

    /**
     * @return the HTTP status code
     */
    public int getStatusCode() {
        return mResponse.getStatusCode();
    }

    /**
     * @return the decoded body
     */
    public T getBody() {
        return mBody;
    }

    /**
     * @return the answer (status, headers, raw entity)
     */
    public RestResponse getResponse() {
        return mResponse;
    }
}
