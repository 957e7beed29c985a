package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoResponseBody;

/**
 * The scanner service of the device's web API (paths under /rws/service/scanner). Every call
 * throws IOException when the device cannot be reached and InvalidResponseException for a
 * status other than 2xx.
 */
public class Scanner {

    /**
     * Package-private so that Job builds its paths under the same root. Changing it moves every
     * scanner and job path.
     */
    static final String PATH = "/rws/service/scanner";

    /**
     * One https context per Scanner, and every call below reuses it.
     */
    private final BasicRestContext mContext = new BasicRestContext("https");

    /**
     * GET startUpInfo: capability, status, configuration and authentication restriction at once.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/startUpInfo", request);
        // Only startUpInfo also hands the version header of the answer to its body. None of the
        // other bodies receive any header.
        return new Response<GetStartUpInfoResponseBody>(resp, new GetStartUpInfoResponseBody(
                resp.getJsonMap(), resp.getHeader(ResponseHeader.KEY_X_SMARTSDK_VER)));
    }

    /**
     * GET status: the scanner status.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetScannerStatusResponseBody> getScannerStatus(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/status", request);
        return new Response<GetScannerStatusResponseBody>(resp, new GetScannerStatusResponseBody(resp.getJsonMap()));
    }

    /**
     * GET capability: the supported job settings.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetCapabilityResponseBody> getCapability(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/capability", request);
        return new Response<GetCapabilityResponseBody>(resp, new GetCapabilityResponseBody(resp.getJsonMap()));
    }

    /**
     * GET configuration: the scanner configuration.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetConfigurationResponseBody> getConfiguration(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/configuration", request);
        return new Response<GetConfigurationResponseBody>(resp, new GetConfigurationResponseBody(resp.getJsonMap()));
    }

    /**
     * GET authRestriction: whether the user (header X-Authorization-UserCode) may scan.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetAuthRestrictionResponseBody> getAuthRestriction(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/authRestriction", request);
        // The scanner's own subclass of the copy body. The parsing is done by the copy service's
        // class.
        return new Response<GetAuthRestrictionResponseBody>(resp, new GetAuthRestrictionResponseBody(resp.getJsonMap()));
    }

    /**
     * GET jobs: the device's scan jobs.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetJobListResponseBody> getJobList(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/jobs", request);
        // The constructor reads "jobList" from the JSON map of the answer.
        return new Response<GetJobListResponseBody>(resp, new GetJobListResponseBody(resp.getJsonMap()));
    }

    /**
     * POST jobs: creates a scan job from a CreateJobRequestBody.
     *
     * @param request headers and body
     * @return the answer (201) with the new job's status
     */
    public Response<GetJobStatusResponseBody> createJob(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("POST", PATH + "/jobs", request);
        // Creation answers with the new job's status, so the same body class as Job.getJobStatus
        // parses it. Read getJobId from it to build a Job.
        return new Response<GetJobStatusResponseBody>(resp, new GetJobStatusResponseBody(resp.getJsonMap()));
    }

    /**
     * POST dispInfo: tells the device whether the application is shown.
     *
     * @param request headers and PostDispInfoRequestBody
     * @return the answer (202)
     */
    public Response<PostDispInfoResponseBody> postDispInfo(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("POST", PATH + "/dispInfo", request);
        // The body class belongs to the parent service package, not to the scanner package.
        return new Response<PostDispInfoResponseBody>(resp, new PostDispInfoResponseBody(resp.getJsonMap()));
    }
}
