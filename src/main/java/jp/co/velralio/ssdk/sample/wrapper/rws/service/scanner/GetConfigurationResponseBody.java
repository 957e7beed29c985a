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
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetConfigurationResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return false when destinations are limited to the device's own */
    public Boolean getNonDsmDestination() {
        return getBooleanValue("nonDsmDestination");
    }

    /** Registered size num (1 to 5): the name of the registered size. */
    public String getRegisterdScanSizeName(int num) {
        return getStringValue("registerdScanSizeName" + num);
    }

    /** Registered size num (1 to 5): the registered width, decimal form. */
    public String getRegisterdScanSizeHorizontalDec(int num) {
        return getStringValue("registerdScanSizeHorizontalDec" + num);
    }

    /** Registered size num (1 to 5): the registered height, decimal form. */
    public String getRegisterdScanSizeVerticalDec(int num) {
        return getStringValue("registerdScanSizeVerticalDec" + num);
    }

    /** Registered size num (1 to 5): the registered X size. */
    public String getRegisterdScanSizeX(int num) {
        return getStringValue("registerdScanSizeX" + num);
    }

    /** Registered size num (1 to 5): the registered Y size. */
    public String getRegisterdScanSizeY(int num) {
        return getStringValue("registerdScanSizeY" + num);
    }

    /** @return whether mail size is limited */
    public Boolean getLimitEmailSize() {
        return getBooleanValue("limitEmailSize");
    }

    /** @return the largest mail size */
    public Integer getMaxEmailSize() {
        return getIntValue("maxEmailSize");
    }

    /** @return whether large mail is divided */
    public Boolean getEmailDividing() {
        return getBooleanValue("emailDividing");
    }

    /** @return the number of parts a mail may be divided into */
    public Integer getEmailDividingNumber() {
        return getIntValue("emailDividingNumber");
    }

    /** @return whether secret job settings are reset after a job */
    public Boolean getResetSecretJobSettings() {
        return getBooleanValue("resetSecretJobSettings");
    }

    /** @return "none", "level1" or "level2" */
    public String getMenuProtect() {
        return getStringValue("menuProtect");
    }

    /** @return the auto reset time in seconds */
    public Integer getAutoResetTimer() {
        return getIntValue("autoResetTimer");
    }

    /** @return whether authentication is required */
    public Boolean getAuthenticationRequired() {
        return getBooleanValue("authenticationRequired");
    }

    /** @return e.g. "include_destinations" */
    public String getProgramSettingForDestinations() {
        return getStringValue("programSettingForDestinations");
    }

    /** @return monochrome compression, e.g. "mmr" */
    public String getCompressionMonochrome() {
        return getStringValue("compressionMonochrome");
    }

    /** @return grayscale and full colour compression, e.g. "level3" */
    public String getCompressionGrayscaleFullcolor() {
        return getStringValue("compressionGrayscaleFullcolor");
    }

    /** @return the compression method of high compression PDF */
    public String getCompressionMethodHighCompressionPdf() {
        return getStringValue("compressionMethodHighCompressionPdf");
    }

    /** @return the compression level of high compression PDF */
    public String getCompressionLevelHighCompressionPdf() {
        return getStringValue("compressionLevelHighCompressionPdf");
    }
}
