package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the response data of the scanner configuration request. Every getter
 * returns null when the key is absent. The registered scan sizes 1 to 5 have the number appended
 * to their key, e.g. "registerdScanSizeName1".
 */
public class GetConfigurationResponseBody extends Element implements ResponseBody {

    /**
     * Each key is looked up exactly as written. The five registered scan size keys are only
     * prefixes and get the size number appended.
     */
    private static final String KEY_NON_DSM_DESTINATION = "nonDsmDestination";
    private static final String KEY_REGISTERD_SCAN_SIZE_NAME = "registerdScanSizeName";
    private static final String KEY_REGISTERD_SCAN_SIZE_HORIZONTAL_DEC = "registerdScanSizeHorizontalDec";
    private static final String KEY_REGISTERD_SCAN_SIZE_VERTICAL_DEC = "registerdScanSizeVerticalDec";
    private static final String KEY_REGISTERD_SCAN_SIZE_X = "registerdScanSizeX";
    private static final String KEY_REGISTERD_SCAN_SIZE_Y = "registerdScanSizeY";
    private static final String KEY_LIMIT_EMAIL_SIZE = "limitEmailSize";
    private static final String KEY_MAX_EMAIL_SIZE = "maxEmailSize";
    private static final String KEY_EMAIL_DIVIDING = "emailDividing";
    private static final String KEY_EMAIL_DIVIDING_NUMBER = "emailDividingNumber";
    private static final String KEY_RESET_SECRET_JOB_SETTINGS = "resetSecretJobSettings";
    private static final String KEY_MENU_PROTECT = "menuProtect";
    private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
    private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
    private static final String KEY_PROGRAM_SETTING_FOR_DESTINATIONS = "programSettingForDestinations";
    private static final String KEY_COMPRESSION_MONOCHROME = "compressionMonochrome";
    private static final String KEY_COMPRESSION_GRAYSCALE_FULLCOLOR = "compressionGrayscaleFullcolor";
    private static final String KEY_COMPRESSION_METHOD_HIGH_COMPRESSION_PDF = "compressionMethodHighCompressionPdf";
    private static final String KEY_COMPRESSION_LEVEL_HIGH_COMPRESSION_PDF = "compressionLevelHighCompressionPdf";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetConfigurationResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return false when destinations are limited to the device's own */
    public Boolean getNonDsmDestination() {
        // The result is Boolean, not boolean, so an absent key is null. Unboxing it in a condition
        // throws NullPointerException.
        return getBooleanValue(KEY_NON_DSM_DESTINATION);
    }

    /** Registered size num (1 to 5): the name of the registered size. */
    public String getRegisterdScanSizeName(int num) {
        // The number is appended as decimal text, so num 3 looks up "registerdScanSizeName3". num
        // is not checked, so 0 or 6 looks up a key outside the range 1 to 5.
        return getStringValue(KEY_REGISTERD_SCAN_SIZE_NAME + num);
    }

    /** Registered size num (1 to 5): the registered width, decimal form. */
    public String getRegisterdScanSizeHorizontalDec(int num) {
        // Same suffix rule as the name: num 2 reads "registerdScanSizeHorizontalDec2". The value
        // stays a string and is never parsed to a number here.
        return getStringValue(KEY_REGISTERD_SCAN_SIZE_HORIZONTAL_DEC + num);
    }

    /** Registered size num (1 to 5): the registered height, decimal form. */
    public String getRegisterdScanSizeVerticalDec(int num) {
        // Same suffix rule: num 5 reads "registerdScanSizeVerticalDec5".
        return getStringValue(KEY_REGISTERD_SCAN_SIZE_VERTICAL_DEC + num);
    }

    /** Registered size num (1 to 5): the registered X size. */
    public String getRegisterdScanSizeX(int num) {
        // Same suffix rule: num 1 reads "registerdScanSizeX1".
        return getStringValue(KEY_REGISTERD_SCAN_SIZE_X + num);
    }

    /** Registered size num (1 to 5): the registered Y size. */
    public String getRegisterdScanSizeY(int num) {
        // Same suffix rule: num 4 reads "registerdScanSizeY4".
        return getStringValue(KEY_REGISTERD_SCAN_SIZE_Y + num);
    }

    /** @return whether mail size is limited */
    public Boolean getLimitEmailSize() {
        // Null when absent, which is not the same as false.
        return getBooleanValue(KEY_LIMIT_EMAIL_SIZE);
    }

    /** @return the largest mail size */
    public Integer getMaxEmailSize() {
        // The result is Integer, so an absent size is null. Assigning it to an int without
        // checking throws NullPointerException.
        return getIntValue(KEY_MAX_EMAIL_SIZE);
    }

    /** @return whether large mail is divided */
    public Boolean getEmailDividing() {
        return getBooleanValue(KEY_EMAIL_DIVIDING);
    }

    /** @return the number of parts a mail may be divided into */
    public Integer getEmailDividingNumber() {
        // Null when absent. Check for null before doing any arithmetic with it.
        return getIntValue(KEY_EMAIL_DIVIDING_NUMBER);
    }

    /** @return whether secret job settings are reset after a job */
    public Boolean getResetSecretJobSettings() {
        return getBooleanValue(KEY_RESET_SECRET_JOB_SETTINGS);
    }

    /** @return "none", "level1" or "level2" */
    public String getMenuProtect() {
        // Values are plain strings. Compare them with equals, for example "none".equals(value),
        // which also copes with null.
        return getStringValue(KEY_MENU_PROTECT);
    }

    /** @return the auto reset time in seconds */
    public Integer getAutoResetTimer() {
        // The value is in seconds, so 60 becomes 60000 when a millisecond timer needs it. It is
        // null when absent, so check before converting.
        return getIntValue(KEY_AUTO_RESET_TIMER);
    }

    /** @return whether authentication is required */
    public Boolean getAuthenticationRequired() {
        return getBooleanValue(KEY_AUTHENTICATION_REQUIRED);
    }

    /** @return e.g. "include_destinations" */
    public String getProgramSettingForDestinations() {
        return getStringValue(KEY_PROGRAM_SETTING_FOR_DESTINATIONS);
    }

    /** @return monochrome compression, e.g. "mmr" */
    public String getCompressionMonochrome() {
        return getStringValue(KEY_COMPRESSION_MONOCHROME);
    }

    /** @return grayscale and full colour compression, e.g. "level3" */
    public String getCompressionGrayscaleFullcolor() {
        return getStringValue(KEY_COMPRESSION_GRAYSCALE_FULLCOLOR);
    }

    /** @return the compression method of high compression PDF */
    public String getCompressionMethodHighCompressionPdf() {
        return getStringValue(KEY_COMPRESSION_METHOD_HIGH_COMPRESSION_PDF);
    }

    /** @return the compression level of high compression PDF */
    public String getCompressionLevelHighCompressionPdf() {
        return getStringValue(KEY_COMPRESSION_LEVEL_HIGH_COMPRESSION_PDF);
    }
}
