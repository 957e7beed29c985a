package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One job of the job list.
 */
public class JobInfo extends Element {

    /**
     * "jobStatus" here is the job's scanning state within the list entry.
     */
    private static final String KEY_JOB_ID = "jobId";
    private static final String KEY_JOB_STATUS = "jobStatus";

    /**
     * A constructor of Element class.
     *
     * @param node Raw JSON data.
     */
    public JobInfo(Map<String, Object> node) {
        super(node);
    }

    /** @return the job id */
    public String getJobId() {
        return getStringValue(KEY_JOB_ID);
    }

    /** @return the job's scanning state, e.g. "processing" */
    public String getJobStatus() {
        // Null when the list entry lacks the key. Compare the value with equals.
        return getStringValue(KEY_JOB_STATUS);
    }
}
