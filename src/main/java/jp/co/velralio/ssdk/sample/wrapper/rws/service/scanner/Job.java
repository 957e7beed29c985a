package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * One scan job of the device's web API (path /rws/service/scanner/jobs/{jobId}).
 */
public class Job {

    /**
     * Each Job holds its own https context. No context is shared with Scanner.
     */
    private final BasicRestContext mContext = new BasicRestContext("https");
    private final String mPath;

    /**
     * @param jobId the job's id
     */
    public Job(String jobId) {
        // The path is fixed when the object is built. For example, jobId "12" gives
        // "/rws/service/scanner/jobs/12", and every call on this object uses it.
        mPath = Scanner.PATH + "/jobs/" + jobId;
    }

    /**
     * GET the job's status.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetJobStatusResponseBody> getJobStatus(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", mPath, request);
        // The body is built from the JSON map of the answer. This is the same parse that createJob
        // uses.
        return new Response<GetJobStatusResponseBody>(resp, new GetJobStatusResponseBody(resp.getJsonMap()));
    }

    /**
     * PUT an operation on the job (UpdateJobStatusRequestBody).
     *
     * @param request headers and body
     * @return the answer (202)
     */
    public Response<EmptyResponseBody> updateJobStatus(Request request)
            throws IOException, InvalidResponseException {
        // The answer body is not parsed. Only the status and headers of the answer carry
        // information.
        return new Response<EmptyResponseBody>(mContext.execute("PUT", mPath, request), new EmptyResponseBody());
    }

    /**
     * GET the image of one scanned page; its PNG bytes are getResponse().getEntity().
     *
     * @param request headers
     * @param page 1-based page number
     * @return the answer (200)
     */
    public Response<EmptyResponseBody> getImage(Request request, int page)
            throws IOException, InvalidResponseException {
        // The page is appended as given, so page 1 requests ".../images/1". Pages start at 1, so 0
        // never names a scanned page.
        return new Response<EmptyResponseBody>(mContext.execute("GET", mPath + "/images/" + page, request),
                new EmptyResponseBody());
    }
}
