package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The authentication part of the device's web API (paths under /rws/system/auth).
 */
public class Auth {

    private static final String PATH = "/rws/system/auth";

    private final BasicRestContext mContext;

    /**
     * @param context where the device is
     */
    public Auth(BasicRestContext context) {
        // The context is kept as given; every call of this object goes through it.
        mContext = context;
    }

    /**
     * POST restrictionPanelInfo: which panel the user must pass for a restriction panel id.
     *
     * @param request headers and CreateRestrictionPanelInfoRequestBody
     * @return the answer (200)
     * @throws IOException when the device cannot be reached
     * @throws InvalidResponseException for a status other than 2xx
     */
    public Response<CreateRestrictionPanelInfoResponseBody> createRestrictionPanelInfo(Request request)
            throws IOException, InvalidResponseException {
        // Posts to PATH plus the sub-path, so the full path is
        // /rws/system/auth/restrictionPanelInfo.
        RestResponse resp = mContext.execute("POST", PATH + "/restrictionPanelInfo", request);
        // The body is read from this same response's JSON map, so status and body always come from
        // one exchange.
        return new Response<CreateRestrictionPanelInfoResponseBody>(resp,
                new CreateRestrictionPanelInfoResponseBody(resp.getJsonMap()));
    }
}
