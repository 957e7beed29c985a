package jp.co.velralio.ssdk.sample.wrapper.json;

/**
 * Thrown when a value cannot be written as JSON.
 */
public class EncodedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause why encoding failed
     */
    public EncodedException(Throwable cause) {
        // This wraps the JSONException from encoding, and the message is taken from the cause.
        super(cause);
    }
}
