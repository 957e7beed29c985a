package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * <td>
 * The address book of the device's web API (paths under /rws/addressbook). Every call throws
 * IOException when the device cannot be reached and InvalidResponseException for a status
 * other than 2xx.
 * </td>
 */
public class Addressbook {

	/**
	 * Every call's path starts here, e.g. getGroup with entryId "7" asks for GET
	 * /rws/addressbook/groups/7.
	 */
	private static final String PATH = "/rws/addressbook";

	private final BasicRestContext mContext;

	/** Uses the given device address. */
	public Addressbook(BasicRestContext context) {
		// The context is kept as given, and every call below runs through it.
		mContext = context;
	}

	/**
	 * GET startUpInfo: status, tags and the first page of entries (query as for getEntryList).
	 */
	public Response<GetStartUpAddResponseBody> getStartupInfo(Request request)
			throws IOException, InvalidResponseException {
		RestResponse resp = mContext.execute("GET", PATH + "/startUpInfo", request);
		// getJsonMap gives null when the entity is not a JSON object. The body then reads as an
		// object with no keys instead of failing here.
		return new Response<GetStartUpAddResponseBody>(resp, new GetStartUpAddResponseBody(resp.getJsonMap()));
	}

	/**
	 * GET status: generation and change counters.
	 */
	public Response<GetStatusResponseBody> getStatus(Request request)
			throws IOException, InvalidResponseException {
		RestResponse resp = mContext.execute("GET", PATH + "/status", request);
		return new Response<GetStatusResponseBody>(resp, new GetStatusResponseBody(resp.getJsonMap()));
	}

	/**
	 * GET entries: one page of entries (query tagId, includeGroups, hasEmail, hasFolder, offset, entryIds).
	 */
	public Response<GetEntryListResponseBody> getEntryList(Request request)
			throws IOException, InvalidResponseException {
		RestResponse resp = mContext.execute("GET", PATH + "/entries", request);
		return new Response<GetEntryListResponseBody>(resp, new GetEntryListResponseBody(resp.getJsonMap()));
	}

	/**
	 * GET tags: the tags (index tabs) of the address book.
	 */
	public Response<GetTagListResponseBody> getTagList(Request request)
			throws IOException, InvalidResponseException {
		RestResponse resp = mContext.execute("GET", PATH + "/tags", request);
		return new Response<GetTagListResponseBody>(resp, new GetTagListResponseBody(resp.getJsonMap()));
	}

	/**
	 * GET groups/{entryId}: the members of a group entry (query expandGroups, hasEmail, hasFolder,
	 * hasProtectionCode, encryption, addressKind).
	 */
	public Response<GetGroupResponseBody> getGroup(Request request, String entryId)
			throws IOException, InvalidResponseException {
		// entryId is appended as given, so it must already be a valid path segment.
		RestResponse resp = mContext.execute("GET", PATH + "/groups/" + entryId, request);
		return new Response<GetGroupResponseBody>(resp, new GetGroupResponseBody(resp.getJsonMap()));
	}

}
