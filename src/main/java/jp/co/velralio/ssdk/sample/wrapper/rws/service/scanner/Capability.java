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
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public Capability(Map<String, Object> node) {
        super(node);
    }

    /** @return supported scan colours */
    public List<String> getScanColorList() {
        return getArrayValue("scanColorList");
    }

    /** @return supported original sizes */
    public List<String> getOriginalSizeList() {
        return getArrayValue("originalSizeList");
    }

    /** @return supported original sides */
    public List<String> getOriginalSideList() {
        return getArrayValue("originalSideList");
    }

    /** @return supported scan resolutions */
    public List<String> getScanResolutionList() {
        return getArrayValue("scanResolutionList");
    }

    /** @return supported original orientations */
    public List<String> getOriginalOrientationList() {
        return getArrayValue("originalOrientationList");
    }

    /** @return supported file formats */
    public List<String> getFileFormatList() {
        return getArrayValue("fileFormatList");
    }

    /** @return supported destination types */
    public List<String> getDestinationTypeList() {
        return getArrayValue("destinationTypeList");
    }

    /** @return supported preview values */
    public List<Boolean> getOriginalPreviewList() {
        return getArrayValue("originalPreviewList");
    }

    /** @return supported reverse orientation values */
    public List<Boolean> getOriginalReverseOrientationList() {
        return getArrayValue("originalReverseOrientationList");
    }

    /** @return supported PDF/A values */
    public List<Boolean> getPdfAList() {
        return getArrayValue("pdfAList");
    }

    /** @return supported high compression PDF values */
    public List<Boolean> getHighCompressionPdfList() {
        return getArrayValue("highCompressionPdfList");
    }

    /** @return whether the administrator's address can be the sender */
    public Boolean getAdminAddressAsSender() {
        return getBooleanValue("adminAddressAsSender");
    }

    /** @return custom width range */
    public RangeElement getOriginalSizeCustomHorizontalRange() {
        return range("originalSizeCustomHorizontalRange");
    }

    /** @return custom height range */
    public RangeElement getOriginalSizeCustomVerticalRange() {
        return range("originalSizeCustomVerticalRange");
    }

    /** @return custom width range for the document feeder */
    public RangeElement getOriginalSizeCustomHorizontalAdfRange() {
        return range("originalSizeCustomHorizontalAdfRange");
    }

    /** @return custom height range for the document feeder */
    public RangeElement getOriginalSizeCustomVerticalAdfRange() {
        return range("originalSizeCustomVerticalAdfRange");
    }

    /** @return range of the time a stopped job waits */
    public RangeWaitElement getJobStoppedTimeoutPeriodRange() {
        Map<String, Object> value = getObjectValue("jobStoppedTimeoutPeriodRange");
        return value == null ? null : new RangeWaitElement(value);
    }

    /** @return most address book mail destinations per job */
    public Integer getMaxMailBroadcastNumber() {
        return getIntValue("maxMailBroadcastNumber");
    }

    /** @return most typed mail destinations per job */
    public Integer getMaxManualMailBroadcastNumber() {
        return getIntValue("maxManualMailBroadcastNumber");
    }

    /** @return most folder destinations per job */
    public Integer getMaxFolderBroadcastNumber() {
        return getIntValue("maxFolderBroadcastNumber");
    }

    /** @return most destinations per job */
    public Integer getMaxTotalBroadcastNumber() {
        return getIntValue("maxTotalBroadcastNumber");
    }

    private RangeElement range(String key) {
        Map<String, Object> value = getObjectValue(key);
        return value == null ? null : new RangeElement(value);
    }
}
