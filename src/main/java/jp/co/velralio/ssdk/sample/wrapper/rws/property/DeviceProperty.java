package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The device properties of the device's web API (paths under /rws/property). Every call throws
 * IOException when the device cannot be reached and InvalidResponseException for a status
 * other than 2xx.
 */
public class DeviceProperty {

    /**
     * Each endpoint path is PATH plus "/name", e.g. "/rws/property/deviceInfo".
     */
    private static final String PATH = "/rws/property";

    private final BasicRestContext mContext;

    /**
     * Uses the device's https address.
     */
    public DeviceProperty() {
        // The default context uses https; pass a BasicRestContext to choose otherwise.
        this(new BasicRestContext("https"));
    }

    /**
     * @param context where the device is
     */
    public DeviceProperty(BasicRestContext context) {
        // The context reference is kept, and every call on this object goes through it.
        mContext = context;
    }

    /**
     * GET deviceInfo: the device description, plotter and scanner.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request)
            throws IOException, InvalidResponseException {
        // A non-2xx status ends the call with InvalidResponseException, so the body below is built
        // only from a successful answer.
        RestResponse resp = mContext.execute("GET", PATH + "/deviceInfo", request);
        return new Response<GetDeviceInfoResponseBody>(resp, new GetDeviceInfoResponseBody(resp.getJsonMap()));
    }

    /**
     * GET startUpInfo: device info, system parameters and extended security at once.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/startUpInfo", request);
        // One request returns three roots; GetStartUpInfoResponseBody wraps each in the same class
        // the matching single call returns.
        return new Response<GetStartUpInfoResponseBody>(resp, new GetStartUpInfoResponseBody(resp.getJsonMap()));
    }

    /**
     * GET systemParameters.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetSystemParameterResponseBody> getSystemParameters(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/systemParameters", request);
        return new Response<GetSystemParameterResponseBody>(resp, new GetSystemParameterResponseBody(resp.getJsonMap()));
    }

    /**
     * GET extendedSecurity.
     *
     * @param request headers
     * @return the answer (200)
     */
    public Response<GetExtendedSecurityResponseBody> getExtendedSecurity(Request request)
            throws IOException, InvalidResponseException {
        RestResponse resp = mContext.execute("GET", PATH + "/extendedSecurity", request);
        return new Response<GetExtendedSecurityResponseBody>(resp, new GetExtendedSecurityResponseBody(resp.getJsonMap()));
    }
}
