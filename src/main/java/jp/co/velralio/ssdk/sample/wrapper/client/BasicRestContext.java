package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;

/**
 * Sends requests to the device's web API. The device is found through the system properties
 * "device.host" (default "localhost") and "device.port" (default: the scheme's port).
 */
public class BasicRestContext {

    /**
     * System property naming the device's host.
     */
    public static final String KEY_HOST = "device.host";

    /**
     * System property naming the device's port.
     */
    public static final String KEY_PORT = "device.port";

    /**
     * This charset encodes both the query pairs and the body bytes.
     */
    private static final String CHARSET = "UTF-8";

    private final String mScheme;

    /**
     * @param scheme "https" or "http"
     */
    public BasicRestContext(String scheme) {
        mScheme = scheme;
    }

    /**
     * Sends one request and reads its answer.
     *
     * @param method HTTP method
     * @param path path on the device, starting with "/"
     * @param request headers, query and body to send
     * @return the answer when its status is 2xx
     * @throws IOException when the device cannot be reached
     * @throws InvalidResponseException when the status is not 2xx
     */
    public RestResponse execute(String method, String path, Request request)
            throws IOException, InvalidResponseException {
        // The path must carry no query of its own, because the first pair always begins with '?'.
        StringBuilder file = new StringBuilder(path);
        if (request.getQuery() != null) {
            char separator = '?';
            // The first pair gets '?' and later pairs get '&'. For example, "/x" with a=1 and b="c
            // d" becomes "/x?a=1&b=c+d".
            for (Map.Entry<String, String> query : request.getQuery().getQueries()) {
                file.append(separator).append(URLEncoder.encode(query.getKey(), CHARSET))
                        .append('=').append(URLEncoder.encode(query.getValue(), CHARSET));
                separator = '&';
            }
        }
        // A missing or non-numeric device.port gives -1. With -1, URL uses the scheme's default
        // port: 443 for https, 80 for http.
        URL url = new URL(mScheme, System.getProperty(KEY_HOST, "localhost"),
                Integer.getInteger(KEY_PORT, -1), file.toString());
        // No connection is made yet. The method and headers must be set before the body is written
        // or the response code is read.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> header : request.getHeader().getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            RequestBody body = request.getBody();
            if (body != null) {
                // This must come before getOutputStream, which otherwise throws ProtocolException.
                connection.setDoOutput(true);
                // This is set after the request's own headers, so it replaces any Content-Type
                // among them.
                connection.setRequestProperty("Content-Type", body.getContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body.toEntityString().getBytes(CHARSET));
                // Closing the stream completes the body. The response code is read only after
                // this.
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. It is null when the device sends no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream entity = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0;) {
                    entity.write(buffer, 0, n);
                }
                in.close();
            }
            RestResponse response = new RestResponse(status, connection.getHeaderFields(), entity.toByteArray());
            // Only statuses from 200 to 299 return. Every other status throws, with the parsed
            // JSON error body if one exists.
            if (status / 100 != 2) {
                Map<String, Object> error = response.getJsonMap();
                // When the body is not a JSON object, the exception carries no ErrorResponseBody.
                throw new InvalidResponseException(response, error == null ? null : new ErrorResponseBody(error));
            }
            return response;
        } finally {
            // This runs on every path, including the throw above, because the whole body was
            // already copied into memory.
            connection.disconnect();
        }
    }
}
