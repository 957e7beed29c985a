package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * What a call sends besides its method and path: headers, query and body, each optional.
 */
public class Request {

    private RequestHeader header;
    private RequestQuery query;
    private RequestBody body;

    /**
     * @param header the headers to send
     */
    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    /**
     * @return the headers, or null
     */
    public RequestHeader getHeader() {
        return header;
    }

    /**
     * @param query the query parameters to send
     */
    public void setQuery(RequestQuery query) {
        this.query = query;
    }

    /**
     * @return the query, or null
     */
    public RequestQuery getQuery() {
        return query;
    }

    /**
     * @param body the entity to send
     */
    public void setBody(RequestBody body) {
        this.body = body;
    }

    /**
     * @return the entity, or null
     */
    public RequestBody getBody() {
        return body;
    }
}
