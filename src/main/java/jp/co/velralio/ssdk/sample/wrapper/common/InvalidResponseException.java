package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * Thrown for an answer whose status is not 2xx; carries the answer and its decoded error body.
 */
public class InvalidResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RestResponse mResponse;
    private final ErrorResponseBody mBody;

    /**
     * @param response the answer
     * @param body its decoded error body, or null when it has none
     */
    public InvalidResponseException(RestResponse response, ErrorResponseBody body) {
        // response must be non-null. Its status forms the message, e.g. "HTTP 503".
        super("HTTP " + response.getStatusCode());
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
     * Only server-side failures (5xx) are worth sending again as they are.
     *
     * @return true when the status is not a retry status
     */
    public boolean isNotRetryStatus() {
        // Every status below 500 counts as not retryable, including 4xx and any 2xx or 3xx passed
        // in. 500 and above count as retryable.
        return getStatusCode() < 500;
    }

    /**
     * @return true when the answer had an error body
     */
    public boolean hasBody() {
        return mBody != null;
    }

    /**
     * @return the decoded error body, or null
     */
    public ErrorResponseBody getBody() {
        return mBody;
    }

    /**
     * @return the answer
     */
    public RestResponse getResponse() {
        return mResponse;
    }
}
