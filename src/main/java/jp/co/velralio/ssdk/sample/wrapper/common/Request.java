package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * What a call sends besides its method and path: headers, query and body, each optional.
 */
public class Request {

    /**
     * All three start as null and stay null until set, so callers of the getters must handle null.
     */
    private RequestHeader mHeader;
    private RequestQuery mQuery;
    private RequestBody mBody;

    /**
     * @param header the headers to send
     */
    public void setHeader(RequestHeader header) {
        mHeader = header;
    }

    /**
     * @return the headers, or null
     */
    public RequestHeader getHeader() {
        return mHeader;
    }

    /**
     * @param query the query parameters to send
     */
    public void setQuery(RequestQuery query) {
        mQuery = query;
    }

    /**
     * @return the query, or null
     */
    public RequestQuery getQuery() {
        return mQuery;
    }

    /**
     * @param body the entity to send
     */
    public void setBody(RequestBody body) {
        // Only the reference is stored, so later changes to the body are seen by whoever reads it.
        mBody = body;
    }

    /**
     * @return the entity, or null
     */
    public RequestBody getBody() {
        return mBody;
    }
}
