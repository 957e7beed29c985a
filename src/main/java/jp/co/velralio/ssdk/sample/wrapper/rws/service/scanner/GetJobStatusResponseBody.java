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
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public GetJobStatusResponseBody(Map<String, Object> node) {
        super(node);
    }

    /** @return the job id */
    public String getJobId() {
        return getStringValue("jobId");
    }

    /** @return the scanning part of the job, or null */
    public ScanningInfo getScanningInfo() {
        Map<String, Object> value = getObjectValue("scanningInfo");
        return value == null ? null : new ScanningInfo(value);
    }

    /** @return the sending part of the job, or null */
    public SendingInfo getSendingInfo() {
        Map<String, Object> value = getObjectValue("sendingInfo");
        return value == null ? null : new SendingInfo(value);
    }

    /** @return the status details, or null */
    public JobStatusDetails getJobStatusDetails() {
        List<Map<String, Object>> list = getArrayValue("jobStatusDetails");
        return list == null ? null : new JobStatusDetails(list);
    }

    static AdditionalInfo additionalInfo(Element element) {
        List<Map<String, Object>> list = element.getArrayValue("additionalInfo");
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
            return getStringValue("jobStatus");
        }

        /** @return the reasons of the state, e.g. "wait_for_next_original", or null */
        public List<String> getJobStatusReasons() {
            return getArrayValue("jobStatusReasons");
        }

        /** @return the number of pages scanned so far */
        public Integer getScannedCount() {
            return getIntValue("scannedCount");
        }

        /** @return seconds left to place the next original, or null */
        public Integer getRemainingTimeOfWaitingNextOriginal() {
            return getIntValue("remainingTimeOfWaitingNextOriginal");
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
            return getStringValue("jobStatus");
        }

        /** @return destinations sent to */
        public Integer getSentDestinationCount() {
            return getIntValue("sentDestinationCount");
        }

        /** @return destinations that failed */
        public Integer getErroredDestinationCount() {
            return getIntValue("erroredDestinationCount");
        }

        /** @return all destinations of the job */
        public Integer getTotalDestinationCount() {
            return getIntValue("totalDestinationCount");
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
            return getStringValue("message");
        }

        /** @return the additional information, or null */
        public AdditionalInfo getAdditionalInfo() {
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
            return getStringValue("id");
        }

        /** @return the item's values */
        public List<String> getValue() {
            return getArrayValue("value");
        }
    }
}
