package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * A request entity: its content type and its encoded text.
 */
public interface RequestBody {

    /**
     * @return the Content-Type header value
     */
    String getContentType();

    /**
     * @return the encoded entity
     */
    String toEntityString();
}
