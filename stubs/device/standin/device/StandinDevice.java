/*
 * Stand-in for the device's web API: the REST calls the app's wrapper makes (paths under
 * /rws/service/scanner, /rws/addressbook, /rws/property and /rws/system/auth), served over HTTPS on
 * the loopback address with stubs/device/standin-device-key.p12. Every answer is built from the
 * stand-in's in-memory device state (scanner status, capability, configuration, authentication,
 * device properties, the address book of StandinAddressBook and the jobs of StandinScanJob).
 * start() points the wrapper's BasicRestContext at it through the system properties device.host
 * and device.port. Listeners (the stand-in system service) hear of every status and job change.
 */
package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseHeader;

public class StandinDevice implements HttpHandler {

    /**
     * Hears of the device's changes, on the device's own threads and outside its lock.
     */
    public interface Listener {
        /** @param statusJson the scanner status object, as GET /rws/service/scanner/status gives it */
        void onScannerStatusChanged(String statusJson);

        /** @param jobJson the job status object, as GET /rws/service/scanner/jobs/{id} gives it */
        void onJobChanged(String jobJson);
    }

    /** Time between two steps of a job. */
    static final long STEP_MS = 200;

    private static final String SCANNER = "/rws/service/scanner";
    private static final String PROPERTY = "/rws/property";

    // The device state below may be changed by a test while holding this object's lock; call
    // statusChanged() after changing the scanner status fields.
    /** Scanner state when no job runs ("processing" while one does, "stopped" while it is stopped). */
    public String scannerState = "idle";
    /** Reasons of the state: objects {"reason": .., "severity": ..}. */
    public final JSONArray statusReasons = new JSONArray();
    /** Free memory in percent. */
    public int remainingMemory = 100;
    /** Level of an error that occurred ("error", "fatal_error"), or null. */
    public String occuredErrorLevel;
    /** Status details: objects {"message": .., "additionalInfo": [..]}; left out of the status when empty. */
    public final JSONArray statusDetails = new JSONArray();
    /** "set" while originals are placed, else "not_set". */
    public String originalPlacingStatus = "set";
    /** Pages a job scans before it ends, stops for preview or waits for the next original. */
    public int originalsPerBatch = 2;
    /** Whether jobs wait for the next original (originals placed one batch at a time). */
    public boolean waitForNextOriginal = false;
    /** Seconds a job waits for the next original before it ends its scanning. */
    public int nextOriginalWaitSeconds = 60;
    /** Whether scanning needs a user code of userCodes. */
    public boolean userCodeRequired = false;
    public final Set<String> userCodes = new HashSet<String>(Arrays.asList("1234"));
    /** Restriction panels by id: what the user must pass ("user_code", ...). */
    public final Map<String, String> restrictionPanels = new LinkedHashMap<String, String>();
    /** Last display state the app posted ("disp_on"/"disp_off"). */
    public String dispInfo;
    public final JSONObject capability;
    public final JSONObject configuration;
    public final JSONObject deviceInfo;
    public final JSONObject systemParameters;
    public final JSONObject extendedSecurity;

    private final StandinAddressBook mAddressBook;
    private final Map<String, StandinScanJob> mJobs = new LinkedHashMap<String, StandinScanJob>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(daemons());
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(daemons());
    private HttpsServer mServer;

    private StandinDevice() throws IOException, JSONException {
        mAddressBook = new StandinAddressBook(new File("stubs/device/addressbook.json"));
        restrictionPanels.put("1", "user_code");
        JSONObject waitRange = range("999", "3", "1").put("continuousWaitValue", "-1").put("offValue", "0");
        capability = new JSONObject()
                .put("scanColorList", list("auto_color", "monochrome_text", "monochrome_text_lineart",
                        "monochrome_text_photo", "monochrome_photo", "monochrome_drawing", "grayscale",
                        "color_text_photo", "color_glossy_photo"))
                .put("originalSizeList", list("auto", "mixed", "iso_a3", "iso_a3_landscape", "iso_a4",
                        "iso_a4_landscape", "iso_a5", "iso_a5_landscape", "jis_b4", "jis_b4_landscape", "jis_b5",
                        "jis_b5_landscape", "na_letter", "na_letter_landscape", "na_legal", "na_legal_landscape",
                        "custom_size"))
                .put("originalSideList", list("one_side", "top_to_top", "top_to_bottom"))
                .put("scanResolutionList", list("dpi_100", "dpi_150", "dpi_200", "dpi_300", "dpi_400", "dpi_600"))
                .put("originalOrientationList", list("readable", "unreadable"))
                .put("fileFormatList", list("pdf", "tiff_jpeg"))
                .put("destinationTypeList", list("addressbook", "manual"))
                .put("originalPreviewList", list(true, false))
                .put("originalReverseOrientationList", list(true, false))
                .put("pdfAList", list(true, false))
                .put("highCompressionPdfList", list(true, false))
                .put("adminAddressAsSender", false)
                .put("originalSizeCustomHorizontalRange", range("432.0", "10.0", "0.1"))
                .put("originalSizeCustomVerticalRange", range("297.0", "10.0", "0.1"))
                .put("originalSizeCustomHorizontalAdfRange", range("1260.0", "128.0", "0.1"))
                .put("originalSizeCustomVerticalAdfRange", range("297.0", "105.0", "0.1"))
                .put("jobStoppedTimeoutPeriodRange", waitRange)
                .put("maxMailBroadcastNumber", 100).put("maxManualMailBroadcastNumber", 50)
                .put("maxFolderBroadcastNumber", 50).put("maxTotalBroadcastNumber", 200);
        configuration = new JSONObject().put("nonDsmDestination", true)
                .put("registerdScanSizeName1", "Receipt").put("registerdScanSizeHorizontalDec1", "90.0")
                .put("registerdScanSizeVerticalDec1", "200.0")
                .put("registerdScanSizeName2", "Postcard").put("registerdScanSizeX2", "148.0")
                .put("registerdScanSizeY2", "100.0")
                .put("limitEmailSize", false).put("maxEmailSize", 2048).put("emailDividing", false)
                .put("emailDividingNumber", 1).put("resetSecretJobSettings", false).put("menuProtect", "none")
                .put("autoResetTimer", 60).put("authenticationRequired", false)
                .put("programSettingForDestinations", "include_destinations")
                .put("compressionMonochrome", "mmr").put("compressionGrayscaleFullcolor", "level3")
                .put("compressionMethodHighCompressionPdf", "jpeg").put("compressionLevelHighCompressionPdf", "level3");
        deviceInfo = new JSONObject()
                .put("deviceDescription", new JSONObject().put("paperSizeType", "japan"))
                .put("plotter", new JSONObject().put("feedTrayInfo", new JSONObject().put("connectedFeedTrayConfigInfos",
                        new JSONArray().put(tray("tray1", "standard_tray")).put(tray("tray2", "standard_tray"))
                                .put(tray("manual", "bypass_tray")))))
                .put("scanner", new JSONObject());
        systemParameters = new JSONObject().put("displayLengthUnit", "mm");
        extendedSecurity = new JSONObject().put("destAddressUseLimitScan", false);
    }

    /**
     * Starts the device's web API on a free loopback port and points BasicRestContext at it.
     *
     * @return the running device
     */
    public static StandinDevice start() throws Exception {
        StandinDevice device = new StandinDevice();
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream("stubs/device/standin-device-key.p12");
        keys.load(in, password);
        in.close();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        device.mServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        device.mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        device.mServer.createContext("/", device);
        device.mServer.setExecutor(device.mWorkers);
        device.mServer.start();
        System.setProperty(BasicRestContext.KEY_HOST, loopback.getHostAddress());
        System.setProperty(BasicRestContext.KEY_PORT, String.valueOf(device.mServer.getAddress().getPort()));
        return device;
    }

    /** Stops the web API and the jobs. */
    public void stop() {
        mServer.stop(0);
        mTimer.shutdownNow();
        mWorkers.shutdownNow();
    }

    /** @param listener hears of every later status and job change */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /** The panel's stop key: the device stops its scanning job and asks whether to end it. */
    public void stopKey() {
        interruptJob("processing_stopped", "msg_scn_scan_job_stop");
    }

    /**
     * The device gives up its job (as when too many originals were read).
     *
     * @param message id of the message telling why (e.g. "msg_scn_capture_file_max"), or null
     */
    public void abortJob(String message) {
        interruptJob("aborted", message);
    }

    private synchronized void interruptJob(final String status, final String message) {
        for (final StandinScanJob job : mJobs.values()) {
            if (job.isActive()) {
                schedule(job, 0, new Runnable() {
                    public void run() {
                        job.interrupt(status, message);
                    }
                });
            }
        }
    }

    /** Sends the current scanner status to the listeners, after a test changed it. */
    public void statusChanged() {
        fire(null, status());
    }

    /** The scanner status as GET /rws/service/scanner/status gives it. */
    public synchronized String status() {
        String state = scannerState;
        for (StandinScanJob job : mJobs.values()) {
            if (job.isActive()) {
                // A job stopped until the user acts (next original, preview, stop key) stops the scanner.
                state = job.isStopped() ? "stopped" : "processing";
            }
        }
        try {
            return new JSONObject().put("scannerStatus", state)
                    .put("scannerStatusReasons", statusReasons).put("remainingMemory", remainingMemory)
                    .put("remainingMemoryLocal", remainingMemory).putOpt("occuredErrorLevel", occuredErrorLevel)
                    .putOpt("scannerStatusDetails", statusDetails.length() == 0 ? null : statusDetails).put("originalPlacingStatus", originalPlacingStatus)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a job's action on the device's timer, then tells the listeners what changed. */
    ScheduledFuture<?> schedule(final StandinScanJob job, long delayMs, final Runnable action) {
        return mTimer.schedule(new Runnable() {
            public void run() {
                String before = status();
                String jobJson;
                synchronized (StandinDevice.this) {
                    action.run();
                    jobJson = json(job);
                }
                String after = status();
                fire(jobJson, before.equals(after) ? null : after);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void fire(String jobJson, String statusJson) {
        for (Listener listener : mListeners) {
            if (jobJson != null) {
                listener.onJobChanged(jobJson);
            }
            if (statusJson != null) {
                listener.onScannerStatusChanged(statusJson);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer = new Answer();
        String before = status();
        synchronized (this) {
            try {
                answer.body = route(exchange, answer);
                if (answer.body == null) {
                    answer.fail(404, "error.not_found");
                }
            } catch (JSONException e) {
                answer.fail(400, "error.invalid_value");
            }
        }
        String after = status();
        fire(answer.job == null ? null : json(answer.job), before.equals(after) ? null : after);
        byte[] bytes = answer.body instanceof byte[] ? (byte[]) answer.body : answer.body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type",
                answer.body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.getResponseHeaders().set(ResponseHeader.KEY_X_SMARTSDK_VER, ResponseHeader.VALUE_X_SMARTSDK_VER_V212);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** @return the answer's body (JSONObject or PNG bytes), or null for 404 */
    private Object route(HttpExchange exchange, Answer answer) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String userCode = exchange.getRequestHeaders().getFirst("X-Authorization-UserCode");
        String text = read(exchange.getRequestBody());
        JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if ("GET".equals(method)) {
            if (path.startsWith("/rws/addressbook/")) {
                return mAddressBook.answer(path.substring("/rws/addressbook".length()), query);
            } else if ((SCANNER + "/startUpInfo").equals(path)) {
                return new JSONObject().put("capability", new JSONObject().put("jobSettingCapability", capability))
                        .put("status", new JSONObject(status())).put("configuration", configuration)
                        .put("authRestriction", authRestriction(userCode));
            } else if ((SCANNER + "/status").equals(path)) {
                return new JSONObject(status());
            } else if ((SCANNER + "/capability").equals(path)) {
                return new JSONObject().put("jobSettingCapability", capability);
            } else if ((SCANNER + "/configuration").equals(path)) {
                return configuration;
            } else if ((SCANNER + "/authRestriction").equals(path)) {
                return authRestriction(userCode);
            } else if ((SCANNER + "/jobs").equals(path)) {
                JSONArray jobs = new JSONArray();
                for (StandinScanJob job : mJobs.values()) {
                    jobs.put(new JSONObject().put("jobId", job.id).put("jobStatus", job.toJson().get("jobStatus")));
                }
                return new JSONObject().put("jobList", jobs);
            } else if ((PROPERTY + "/deviceInfo").equals(path)) {
                return deviceInfo;
            } else if ((PROPERTY + "/startUpInfo").equals(path)) {
                return new JSONObject().put("deviceRoot", deviceInfo).put("systemParametersRoot", systemParameters)
                        .put("extendedSecurityRoot", extendedSecurity);
            } else if ((PROPERTY + "/systemParameters").equals(path)) {
                return systemParameters;
            } else if ((PROPERTY + "/extendedSecurity").equals(path)) {
                return extendedSecurity;
            }
        } else if ("POST".equals(method) && (SCANNER + "/dispInfo").equals(path)) {
            dispInfo = body.optString("dispInfo");
            answer.status = 202;
            return new JSONObject();
        } else if ("POST".equals(method) && (SCANNER + "/jobs").equals(path)) {
            return createJob(body, userCode, answer);
        } else if ("POST".equals(method) && "/rws/system/auth/restrictionPanelInfo".equals(path)) {
            String kind = restrictionPanels.get(body.optString("restrictionPanelId"));
            return kind == null ? null : new JSONObject().put("restrictionPanelInfo", kind);
        }
        if (!path.startsWith(SCANNER + "/jobs/")) {
            return null;
        }
        String[] parts = path.substring((SCANNER + "/jobs/").length()).split("/");
        StandinScanJob job = mJobs.get(parts[0]);
        if (job == null) {
            return null;
        }
        if (userCode != null) {
            job.userCode = userCode;
        }
        if ("GET".equals(method) && parts.length == 1) {
            return job.toJson();
        } else if ("GET".equals(method) && parts.length == 3 && "images".equals(parts[1])) {
            int page = Integer.parseInt(parts[2]);
            return page >= 1 && page <= job.pages.size() ? job.pages.get(page - 1) : null;
        } else if ("PUT".equals(method) && parts.length == 1) {
            if (!job.update(body)) {
                return answer.fail(400, "error.cannot_accept_now");
            }
            // Only a change of the job's state is an event; settings and confirmations are not.
            answer.job = body.has("jobStatus") ? job : null;
            answer.status = 202;
            return new JSONObject();
        }
        return null;
    }

    private Object createJob(JSONObject body, String userCode, Answer answer) throws JSONException {
        if (userCodeRequired && !userCodes.contains(userCode)) {
            answer.fail(403, "error.permission_denied");
            return ((JSONObject) answer.body).put("restrictionPanelId", new JSONArray(restrictionPanels.keySet()));
        }
        for (StandinScanJob job : mJobs.values()) {
            if (job.isActive()) {
                return answer.fail(400, "error.cannot_accept_now");
            }
        }
        JSONObject setting = body.optJSONObject("jobSetting");
        StandinScanJob job = new StandinScanJob(this, String.valueOf(mJobs.size() + 1),
                setting == null ? new JSONObject() : setting);
        job.userCode = userCode;
        mJobs.put(job.id, job);
        answer.job = job;
        answer.status = 201;
        return job.toJson();
    }

    private JSONObject authRestriction(String userCode) throws JSONException {
        boolean permitted = !userCodeRequired || userCodes.contains(userCode);
        return new JSONObject().put("loginPermission", permitted)
                .putOpt("loginErrorReason", permitted || userCode == null ? null : "login_failed")
                .put("restrictionPanelId", new JSONArray(permitted ? new ArrayList<String>() : restrictionPanels.keySet()));
    }

    private static String json(StandinScanJob job) {
        try {
            return job.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String key = URLDecoder.decode(keyValue[0], "UTF-8");
            if (!query.containsKey(key)) {
                query.put(key, new ArrayList<String>());
            }
            query.get(key).add(keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JSONArray list(Object... values) {
        return new JSONArray(Arrays.asList(values));
    }

    private static JSONObject range(String max, String min, String step) throws JSONException {
        return new JSONObject().put("maxValue", max).put("minValue", min).put("step", step);
    }

    private static JSONObject tray(String name, String kind) throws JSONException {
        return new JSONObject().put("name", name).put("kind", kind);
    }

    private static ThreadFactory daemons() {
        return new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "StandinDevice");
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /** The status and body of one answer, and the job it changed. */
    private static class Answer {
        int status = 200;
        Object body;
        StandinScanJob job;

        /** Makes this an error answer with one error of the given message id. */
        Object fail(int status, String messageId) {
            this.status = status;
            try {
                body = new JSONObject().put("errors", new JSONArray().put(new JSONObject()
                        .put("messageId", messageId).put("message", messageId)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return body;
        }
    }
}
