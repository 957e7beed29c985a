package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the scanner status, from the status request or an app state event.
 */
public class GetScannerStatusResponseBody extends Element implements ResponseBody {

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetScannerStatusResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the scanner state, e.g. "idle" */
    public String getScannerStatus() {
        return getStringValue("scannerStatus");
    }

    /** @return the reasons of the state, or null */
    public ScannerStatusReasons getScannerStatusReasons() {
        List<Map<String, Object>> list = getArrayValue("scannerStatusReasons");
        return list == null ? null : new ScannerStatusReasons(list);
    }

    /** @return the remaining memory in percent */
    public Integer getRemainingMemory() {
        return getIntValue("remainingMemory");
    }

    /** @return the remaining local memory in percent */
    public Integer getRemainingMemoryLocal() {
        return getIntValue("remainingMemoryLocal");
    }

    /** @return the level of the error that occurred, e.g. "error" */
    public String getOccuredErrorLevel() {
        return getStringValue("occuredErrorLevel");
    }

    /** @return the status details, or null */
    public ScannerStatusDetails getScannerStatusDetails() {
        List<Map<String, Object>> list = getArrayValue("scannerStatusDetails");
        return list == null ? null : new ScannerStatusDetails(list);
    }

    /** @return "set" or "not_set" */
    public String getOriginalPlacingStatus() {
        return getStringValue("originalPlacingStatus");
    }

    /** @return whether the authentication status changed (events only) */
    public Boolean getAuthenticationStatusNotification() {
        return getBooleanValue("authenticationStatusNotification");
    }

    /**
     * The list of state reasons.
     */
    public static class ScannerStatusReasons extends ArrayElement<ScannerStatusReason> {

        /**
         * @param list Raw JSON data.
         */
        public ScannerStatusReasons(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected ScannerStatusReason createElement(Map<String, Object> values) {
            return new ScannerStatusReason(values);
        }
    }

    /**
     * One state reason with its severity.
     */
    public static class ScannerStatusReason extends Element {

        /**
         * @param node Raw JSON data.
         */
        public ScannerStatusReason(Map<String, Object> node) {
            super(node);
        }

        /** @return the reason, e.g. "offline" */
        public String getReason() {
            return getStringValue("reason");
        }

        /** @return the severity, e.g. "error" */
        public String getSeverity() {
            return getStringValue("severity");
        }
    }

    /**
     * The list of status details.
     */
    public static class ScannerStatusDetails extends ArrayElement<ScannerStatusDetail> {

        /**
         * @param list Raw JSON data.
         */
        public ScannerStatusDetails(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected ScannerStatusDetail createElement(Map<String, Object> values) {
            return new ScannerStatusDetail(values);
        }
    }

    /**
     * One status detail: a message id and its additional information.
     */
    public static class ScannerStatusDetail extends Element {

        /**
         * @param node Raw JSON data.
         */
        public ScannerStatusDetail(Map<String, Object> node) {
            super(node);
        }

        /** @return the message id */
        public String getMessage() {
            return getStringValue("message");
        }

        /** @return the additional information, or null */
        public GetJobStatusResponseBody.AdditionalInfo getAdditionalInfo() {
            return GetJobStatusResponseBody.additionalInfo(this);
        }
    }
}
