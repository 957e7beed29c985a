package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * A class which throws a exception when setting job attribute is incorrect.
 */
public final class ScanAttributeException extends ScanException {

    /**
     * Reserve prohibition job setting.
     */
    private String mProhibitionJobSetting;

    /**
     * constructor.
     *
     * @param prohibitionAttributes prohibition job setting.
     */
    public ScanAttributeException(String prohibitionAttributes) {
        // The same string serves as the exception message and as the value returned by
        // getUnsupportedAttributes, so both always match.
        super(prohibitionAttributes);
        mProhibitionJobSetting = prohibitionAttributes;
    }

    /**
     * Get the unsupported attributes.
     *
     * @return A string with unsupported attributes.
     */
    public String getUnsupportedAttributes() {
        return mProhibitionJobSetting;
    }
}
