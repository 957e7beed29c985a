package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.JsonRequestBody;

/**
 * The request body that creates a scan job: its settings under "jobSetting".
 */
public class CreateJobRequestBody extends JsonRequestBody {

    /**
     * The whole settings map goes into the body as one JSON object under this key.
     */
    private static final String KEY_JOB_SETTING = "jobSetting";

    /**
     * @param jobSetting the job's settings, by attribute name
     */
    public void setJobSetting(Map<String, Object> jobSetting) {
        // Whatever the map holds becomes the job's settings as they are, keyed by attribute name.
        setObjectValue(KEY_JOB_SETTING, jobSetting);
    }
}
