package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A successful answer and its decoded body.
 *
 * @param <T> body type
 */
public class Response<T extends ResponseBody> {

    private final RestResponse response;
    private final T body;

    /**
     * @param response the answer
     * @param body its decoded body
     */
    public Response(RestResponse response, T body) {
        this.response = response;
        this.body = body;
    }

    /**
     * @return the HTTP status code
     */
    public int getStatusCode() {
        return response.getStatusCode();
    }

    /**
     * @return the decoded body
     */
    public T getBody() {
        return body;
    }

    /**
     * @return the answer (status, headers, raw entity)
     */
    public RestResponse getResponse() {
        return response;
    }
}
