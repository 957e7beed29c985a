package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;

/**
 * The job setting capability: the values the scanner supports for each setting. Every getter
 * returns null when the device does not report the setting.
 */
public class Capability extends Element {

    /**
     * Key names must match the device's JSON fields exactly; a misspelt key reads as null without
     * any error.
     */
    private static final String KEY_SCAN_COLOR_LIST = "scanColorList";
    private static final String KEY_ORIGINAL_SIZE_LIST = "originalSizeList";
    private static final String KEY_ORIGINAL_SIDE_LIST = "originalSideList";
    private static final String KEY_SCAN_RESOLUTION_LIST = "scanResolutionList";
    private static final String KEY_ORIGINAL_ORIENTATION_LIST = "originalOrientationList";
    private static final String KEY_FILE_FORMAT_LIST = "fileFormatList";
    private static final String KEY_DESTINATION_TYPE_LIST = "destinationTypeList";
    private static final String KEY_ORIGINAL_PREVIEW_LIST = "originalPreviewList";
    private static final String KEY_ORIGINAL_REVERSE_ORIENTATION_LIST = "originalReverseOrientationList";
    private static final String KEY_PDF_A_LIST = "pdfAList";
    private static final String KEY_HIGH_COMPRESSION_PDF_LIST = "highCompressionPdfList";
    private static final String KEY_ADMIN_ADDRESS_AS_SENDER = "adminAddressAsSender";
    private static final String KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_RANGE = "originalSizeCustomHorizontalRange";
    private static final String KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_RANGE = "originalSizeCustomVerticalRange";
    private static final String KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_ADF_RANGE = "originalSizeCustomHorizontalAdfRange";
    private static final String KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_ADF_RANGE = "originalSizeCustomVerticalAdfRange";
    private static final String KEY_JOB_STOPPED_TIMEOUT_PERIOD_RANGE = "jobStoppedTimeoutPeriodRange";
    private static final String KEY_MAX_MAIL_BROADCAST_NUMBER = "maxMailBroadcastNumber";
    private static final String KEY_MAX_MANUAL_MAIL_BROADCAST_NUMBER = "maxManualMailBroadcastNumber";
    private static final String KEY_MAX_FOLDER_BROADCAST_NUMBER = "maxFolderBroadcastNumber";
    private static final String KEY_MAX_TOTAL_BROADCAST_NUMBER = "maxTotalBroadcastNumber";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public Capability(Map<String, Object> node) {
        super(node);
    }

    /** @return supported scan colours */
    public List<String> getScanColorList() {
        return getArrayValue(KEY_SCAN_COLOR_LIST);
    }

    /** @return supported original sizes */
    public List<String> getOriginalSizeList() {
        return getArrayValue(KEY_ORIGINAL_SIZE_LIST);
    }

    /** @return supported original sides */
    public List<String> getOriginalSideList() {
        return getArrayValue(KEY_ORIGINAL_SIDE_LIST);
    }

    /** @return supported scan resolutions */
    public List<String> getScanResolutionList() {
        return getArrayValue(KEY_SCAN_RESOLUTION_LIST);
    }

    /** @return supported original orientations */
    public List<String> getOriginalOrientationList() {
        return getArrayValue(KEY_ORIGINAL_ORIENTATION_LIST);
    }

    /** @return supported file formats */
    public List<String> getFileFormatList() {
        return getArrayValue(KEY_FILE_FORMAT_LIST);
    }

    /** @return supported destination types */
    public List<String> getDestinationTypeList() {
        return getArrayValue(KEY_DESTINATION_TYPE_LIST);
    }

    /** @return supported preview values */
    public List<Boolean> getOriginalPreviewList() {
        // A Boolean list holds the values that may be chosen, e.g. [true, false] means both on and
        // off are allowed.
        return getArrayValue(KEY_ORIGINAL_PREVIEW_LIST);
    }

    /** @return supported reverse orientation values */
    public List<Boolean> getOriginalReverseOrientationList() {
        return getArrayValue(KEY_ORIGINAL_REVERSE_ORIENTATION_LIST);
    }

    /** @return supported PDF/A values */
    public List<Boolean> getPdfAList() {
        return getArrayValue(KEY_PDF_A_LIST);
    }

    /** @return supported high compression PDF values */
    public List<Boolean> getHighCompressionPdfList() {
        return getArrayValue(KEY_HIGH_COMPRESSION_PDF_LIST);
    }

    /** @return whether the administrator's address can be the sender */
    public Boolean getAdminAddressAsSender() {
        // This is a Boolean, not a boolean, so null means not reported; unlike
        // getDestAddressUseLimitScan, it is not turned into false.
        return getBooleanValue(KEY_ADMIN_ADDRESS_AS_SENDER);
    }

    /** @return custom width range */
    public RangeElement getOriginalSizeCustomHorizontalRange() {
        return range(KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_RANGE);
    }

    /** @return custom height range */
    public RangeElement getOriginalSizeCustomVerticalRange() {
        return range(KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_RANGE);
    }

    /** @return custom width range for the document feeder */
    public RangeElement getOriginalSizeCustomHorizontalAdfRange() {
        return range(KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_ADF_RANGE);
    }

    /** @return custom height range for the document feeder */
    public RangeElement getOriginalSizeCustomVerticalAdfRange() {
        return range(KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_ADF_RANGE);
    }

    /** @return range of the time a stopped job waits */
    public RangeWaitElement getJobStoppedTimeoutPeriodRange() {
        // The timeout range is a RangeWaitElement, unlike the four size ranges, which go through
        // range().
        Map<String, Object> value = getObjectValue(KEY_JOB_STOPPED_TIMEOUT_PERIOD_RANGE);
        return value == null ? null : new RangeWaitElement(value);
    }

    /** @return most address book mail destinations per job */
    public Integer getMaxMailBroadcastNumber() {
        // Each max is an Integer and is null when not reported; unbox it only after a check.
        return getIntValue(KEY_MAX_MAIL_BROADCAST_NUMBER);
    }

    /** @return most typed mail destinations per job */
    public Integer getMaxManualMailBroadcastNumber() {
        return getIntValue(KEY_MAX_MANUAL_MAIL_BROADCAST_NUMBER);
    }

    /** @return most folder destinations per job */
    public Integer getMaxFolderBroadcastNumber() {
        return getIntValue(KEY_MAX_FOLDER_BROADCAST_NUMBER);
    }

    /** @return most destinations per job */
    public Integer getMaxTotalBroadcastNumber() {
        return getIntValue(KEY_MAX_TOTAL_BROADCAST_NUMBER);
    }

    /**
     * Shared by the four custom size ranges; a missing key gives null, never an empty range.
     */
    private RangeElement range(String key) {
        Map<String, Object> value = getObjectValue(key);
        return value == null ? null : new RangeElement(value);
    }
}
