package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The class which processes the response data of the job list request: the jobs under "jobList".
 */
public class GetJobListResponseBody extends ArrayElement<JobInfo> implements ResponseBody {

    private static final String KEY_JOB_LIST = "jobList";

    /**
     * @param node Raw JSON data.
     */
    @SuppressWarnings("unchecked")
    public GetJobListResponseBody(Map<String, Object> node) {
        // The cast is unchecked. A "jobList" that is not a JSON array throws ClassCastException
        // here. An absent one passes null on to ArrayElement.
        super((List<Map<String, Object>>) node.get(KEY_JOB_LIST));
    }

    @Override
    protected JobInfo createElement(Map<String, Object> values) {
        // Wraps one raw map of the list as a JobInfo.
        return new JobInfo(values);
    }
}
