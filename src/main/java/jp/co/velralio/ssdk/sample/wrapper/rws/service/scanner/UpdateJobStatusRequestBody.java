package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.JsonRequestBody;

/**
 * The request body of a job operation: the state asked for, new job settings, or detail actions.
 */
public class UpdateJobStatusRequestBody extends JsonRequestBody {

    /**
     * Any of the three keys may be set on one body. Each setter writes only its own key.
     */
    private static final String KEY_JOB_STATUS = "jobStatus";
    private static final String KEY_JOB_SETTING = "jobSetting";
    private static final String KEY_JOB_STATUS_DETAILS = "jobStatusDetails";

    /**
     * Asks the job to move to a state: "canceled", "processing" (continue) or "completed" (end).
     *
     * @param jobStatus the state asked for
     */
    public void setJobStatus(String jobStatus) {
        // Only "canceled", "processing" and "completed" are listed for this operation.
        setStringValue(KEY_JOB_STATUS, jobStatus);
    }

    /**
     * Sends job settings with the operation, e.g. "jobStoppedTimeoutPeriod".
     *
     * @param jobSetting the settings
     */
    public void setJobSetting(Map<String, Object> jobSetting) {
        setObjectValue(KEY_JOB_SETTING, jobSetting);
    }

    /**
     * Sends actions on status details, e.g. [{"action": ["confirm"]}].
     *
     * @param jobStatusDetails the details
     */
    public void setJobStatusDetails(List<Map<String, Object>> jobStatusDetails) {
        // Puts the list straight into values, because the setters used above take a string or a
        // map, not a list.
        values.put(KEY_JOB_STATUS_DETAILS, jobStatusDetails);
    }
}
