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
     * The same class parses both the status request and the app state event. A key that one of
     * them lacks simply reads as null.
     */
    private static final String KEY_SCANNER_STATUS = "scannerStatus";
    private static final String KEY_SCANNER_STATUS_REASONS = "scannerStatusReasons";
    private static final String KEY_REMAINING_MEMORY = "remainingMemory";
    private static final String KEY_REMAINING_MEMORY_LOCAL = "remainingMemoryLocal";
    private static final String KEY_OCCURED_ERROR_LEVEL = "occuredErrorLevel";
    private static final String KEY_SCANNER_STATUS_DETAILS = "scannerStatusDetails";
    private static final String KEY_ORIGINAL_PLACING_STATUS = "originalPlacingStatus";
    private static final String KEY_AUTHENTICATION_STATUS_NOTIFICATION = "authenticationStatusNotification";
    private static final String KEY_REASON = "reason";
    private static final String KEY_SEVERITY = "severity";
    /**
     * This is the same key text as in GetJobStatusResponseBody, but it is declared separately, so
     * each class can change its own key on its own.
     */
    private static final String KEY_MESSAGE = "message";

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
        return getStringValue(KEY_SCANNER_STATUS);
    }

    /** @return the reasons of the state, or null */
    public ScannerStatusReasons getScannerStatusReasons() {
        // A missing array gives null. An empty array still gives a ScannerStatusReasons.
        List<Map<String, Object>> list = getArrayValue(KEY_SCANNER_STATUS_REASONS);
        return list == null ? null : new ScannerStatusReasons(list);
    }

    /** @return the remaining memory in percent */
    public Integer getRemainingMemory() {
        // Percent, so 0 to 100. It is null when absent.
        return getIntValue(KEY_REMAINING_MEMORY);
    }

    /** @return the remaining local memory in percent */
    public Integer getRemainingMemoryLocal() {
        // Percent, like remainingMemory. It is null when absent.
        return getIntValue(KEY_REMAINING_MEMORY_LOCAL);
    }

    /** @return the level of the error that occurred, e.g. "error" */
    public String getOccuredErrorLevel() {
        return getStringValue(KEY_OCCURED_ERROR_LEVEL);
    }

    /** @return the status details, or null */
    public ScannerStatusDetails getScannerStatusDetails() {
        // A missing array gives null. An empty array still gives a ScannerStatusDetails.
        List<Map<String, Object>> list = getArrayValue(KEY_SCANNER_STATUS_DETAILS);
        return list == null ? null : new ScannerStatusDetails(list);
    }

    /** @return "set" or "not_set" */
    public String getOriginalPlacingStatus() {
        // Compare with equals, for example "set".equals(value). Null means the key is absent.
        return getStringValue(KEY_ORIGINAL_PLACING_STATUS);
    }

    /** @return whether the authentication status changed (events only) */
    public Boolean getAuthenticationStatusNotification() {
        // Only events carry this key, so a status response yields null, not false.
        return getBooleanValue(KEY_AUTHENTICATION_STATUS_NOTIFICATION);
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
            // Turns one raw map of the list into a reason.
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
            return getStringValue(KEY_REASON);
        }

        /** @return the severity, e.g. "error" */
        public String getSeverity() {
            return getStringValue(KEY_SEVERITY);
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
            // Turns one raw map of the list into a detail.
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
            return getStringValue(KEY_MESSAGE);
        }

        /** @return the additional information, or null */
        public GetJobStatusResponseBody.AdditionalInfo getAdditionalInfo() {
            // Reuses the job status reader, so a scanner detail's additional information comes
            // back as GetJobStatusResponseBody.AdditionalInfo items.
            return GetJobStatusResponseBody.additionalInfo(this);
        }
    }
}
