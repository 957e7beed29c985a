package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * The base of the exceptions a scan request or scan job operation throws.
 */
public class ScanException extends Exception {

    /**
     * constructor.
     *
     * @param message The exception message.
     */
    public ScanException(String message) {
        // Only a message is kept. ScanJob passes an IOException's message, not the exception
        // itself.
        super(message);
    }
}
