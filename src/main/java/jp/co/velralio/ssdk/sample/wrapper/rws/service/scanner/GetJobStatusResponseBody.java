package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes a job's status, from the job status request or a job event.
 */
public class GetJobStatusResponseBody extends Element implements ResponseBody {

    /**
     * The nested classes read their keys from these same constants. Changing one changes the key
     * for every class that uses it.
     */
    private static final String KEY_JOB_ID = "jobId";
    private static final String KEY_SCANNING_INFO = "scanningInfo";
    private static final String KEY_SENDING_INFO = "sendingInfo";
    private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";
    private static final String KEY_ADDITIONAL_INFO = "additionalInfo";
    /**
     * Both ScanningInfo and SendingInfo use this key. Each reads "jobStatus" from its own nested
     * object, not from the top level of the job.
     */
    private static final String KEY_JOB_STATUS = "jobStatus";
    private static final String KEY_JOB_STATUS_REASONS = "jobStatusReasons";
    private static final String KEY_SCANNED_COUNT = "scannedCount";
    private static final String KEY_REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL = "remainingTimeOfWaitingNextOriginal";
    private static final String KEY_SENT_DESTINATION_COUNT = "sentDestinationCount";
    private static final String KEY_ERRORED_DESTINATION_COUNT = "erroredDestinationCount";
    private static final String KEY_TOTAL_DESTINATION_COUNT = "totalDestinationCount";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ID = "id";
    private static final String KEY_VALUE = "value";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetJobStatusResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the job id */
    public String getJobId() {
        // Null when absent. Creating a Job needs this id to build its path.
        return getStringValue(KEY_JOB_ID);
    }

    /** @return the scanning part of the job, or null */
    public ScanningInfo getScanningInfo() {
        // A missing object gives null, not an empty ScanningInfo.
        Map<String, Object> value = getObjectValue(KEY_SCANNING_INFO);
        return value == null ? null : new ScanningInfo(value);
    }

    /** @return the sending part of the job, or null */
    public SendingInfo getSendingInfo() {
        // A missing object gives null, not an empty SendingInfo.
        Map<String, Object> value = getObjectValue(KEY_SENDING_INFO);
        return value == null ? null : new SendingInfo(value);
    }

    /** @return the status details, or null */
    public JobStatusDetails getJobStatusDetails() {
        // A missing array gives null. An empty array still gives a JobStatusDetails.
        List<Map<String, Object>> list = getArrayValue(KEY_JOB_STATUS_DETAILS);
        return list == null ? null : new JobStatusDetails(list);
    }

    /**
     * Package-private and static so that job status details here and scanner status details in
     * GetScannerStatusResponseBody read "additionalInfo" the same way. It returns null when the
     * array is absent.
     */
    static AdditionalInfo additionalInfo(Element element) {
        List<Map<String, Object>> list = element.getArrayValue(KEY_ADDITIONAL_INFO);
        return list == null ? null : new AdditionalInfo(list);
    }

    /**
     * The scanning part of a job.
     */
    public static class ScanningInfo extends Element {

        /**
         * @param node Raw JSON data.
         */
        public ScanningInfo(Map<String, Object> node) {
            super(node);
        }

        /** @return the scanning state, e.g. "processing" */
        public String getJobStatus() {
            return getStringValue(KEY_JOB_STATUS);
        }

        /** @return the reasons of the state, e.g. "wait_for_next_original", or null */
        public List<String> getJobStatusReasons() {
            // Returns the JSON array as a list of strings. It is null when "jobStatusReasons" is
            // absent.
            return getArrayValue(KEY_JOB_STATUS_REASONS);
        }

        /** @return the number of pages scanned so far */
        public Integer getScannedCount() {
            // Integer, so it is null when absent. Unboxing it without a check throws
            // NullPointerException.
            return getIntValue(KEY_SCANNED_COUNT);
        }

        /** @return seconds left to place the next original, or null */
        public Integer getRemainingTimeOfWaitingNextOriginal() {
            // Seconds. Null when the key is absent, so check before counting down.
            return getIntValue(KEY_REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL);
        }
    }

    /**
     * The sending part of a job.
     */
    public static class SendingInfo extends Element {

        /**
         * @param node Raw JSON data.
         */
        public SendingInfo(Map<String, Object> node) {
            super(node);
        }

        /** @return the sending state, e.g. "completed" */
        public String getJobStatus() {
            return getStringValue(KEY_JOB_STATUS);
        }

        /** @return destinations sent to */
        public Integer getSentDestinationCount() {
            // Null when absent. Each of the three counts must be checked separately.
            return getIntValue(KEY_SENT_DESTINATION_COUNT);
        }

        /** @return destinations that failed */
        public Integer getErroredDestinationCount() {
            return getIntValue(KEY_ERRORED_DESTINATION_COUNT);
        }

        /** @return all destinations of the job */
        public Integer getTotalDestinationCount() {
            return getIntValue(KEY_TOTAL_DESTINATION_COUNT);
        }
    }

    /**
     * The list of status details.
     */
    public static class JobStatusDetails extends ArrayElement<JobStatusDetail> {

        /**
         * @param list Raw JSON data.
         */
        public JobStatusDetails(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected JobStatusDetail createElement(Map<String, Object> values) {
            // Turns one raw map of the list into a detail.
            return new JobStatusDetail(values);
        }
    }

    /**
     * One status detail: a message id, its additional information and other values (e.g. "action").
     */
    public static class JobStatusDetail extends Element {

        /**
         * @param node Raw JSON data.
         */
        public JobStatusDetail(Map<String, Object> node) {
            super(node);
        }

        /** @return the message id */
        public String getMessage() {
            // A message id, not text meant for display.
            return getStringValue(KEY_MESSAGE);
        }

        /** @return the additional information, or null */
        public AdditionalInfo getAdditionalInfo() {
            // Goes through the shared reader, so job and scanner details parse additional
            // information identically.
            return additionalInfo(this);
        }
    }

    /**
     * The additional information of a detail: a list of id and values.
     */
    public static class AdditionalInfo extends ArrayElement<InfoData> {

        /**
         * @param list Raw JSON data.
         */
        public AdditionalInfo(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected InfoData createElement(Map<String, Object> values) {
            // Turns one raw map of the list into an item.
            return new InfoData(values);
        }
    }

    /**
     * One item of additional information.
     */
    public static class InfoData extends Element {

        /**
         * @param node Raw JSON data.
         */
        public InfoData(Map<String, Object> node) {
            super(node);
        }

        /** @return the item's id, e.g. "job_id" */
        public String getId() {
            return getStringValue(KEY_ID);
        }

        /** @return the item's values */
        public List<String> getValue() {
            // Returns the JSON array as a list of strings. It is null when "value" is absent.
            return getArrayValue(KEY_VALUE);
        }
    }
}
