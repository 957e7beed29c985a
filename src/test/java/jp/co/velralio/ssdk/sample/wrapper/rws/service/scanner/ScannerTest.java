/*
 * Calls the wrapper's Scanner and BasicRestContext against real HTTP answers: the StandinDevice
 * started in setUp serves the job and status calls, and a local HttpServer on the loopback address
 * serves fixed error statuses. Failures arrive as InvalidResponseException, whose status code,
 * retry flag and decoded error body are checked, and ScanResponseException reads the function
 * layer's view of the same error. The status answer is decoded through ScanService into an
 * attribute set looked up by class. The device is stopped after every test.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerRemainingMemory;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import standin.device.StandinDevice;

/**
 * The wrapper's answers from the device: error bodies and the retry rule, and nested bodies
 * decoded into what the function layer reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private StandinDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandinDevice.start();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** A refused job (403) carries its message id and restriction panels, and is not retried. */
    @Test
    public void refusedJobCarriesItsErrorBody() throws Exception {
        synchronized (device) {
            // With userCodeRequired set, a job with an empty CreateJobRequestBody is expected to
            // be refused with 403.
            device.userCodeRequired = true;
        }
        Request request = new Request();
        request.setBody(new CreateJobRequestBody());
        try {
            new Scanner().createJob(request);
            fail("a job without user code was accepted");
        } catch (InvalidResponseException e) {
            assertEquals(403, e.getStatusCode());
            // 403 counts as a status not to retry, unlike the 503 below.
            assertTrue(e.isNotRetryStatus());
            assertEquals("error.permission_denied", e.getBody().getErrors().get(0).getMessageId());
            // ScanResponseException takes the restriction panel ids from the same error body, here
            // the single id "1".
            assertEquals(Arrays.asList("1"), new ScanResponseException(e).getRestrictionPanelId());
        }
    }

    /** A 5xx answer is a retry status, decoded from the error stream; a body that is no JSON gives none. */
    @Test
    public void serverErrorIsARetryStatus() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the test.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A path ending in busy gets 503 with a JSON error body; any other path gets 502
                // with an HTML body.
                boolean busy = exchange.getRequestURI().getPath().endsWith("busy");
                byte[] body = (busy ? "{\"errors\":[{\"messageId\":\"error.system_busy\"}]}" : "<html/>").getBytes("UTF-8");
                // The declared length is the exact byte count of the body, so the client reads all
                // of it.
                exchange.sendResponseHeaders(busy ? 503 : 502, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // BasicRestContext takes its port from this system property, so both requests below go to
        // the local server.
        System.setProperty(BasicRestContext.KEY_PORT, String.valueOf(server.getAddress().getPort()));
        try {
            try {
                new BasicRestContext("http").execute("POST", "/busy", new Request());
                fail();
            } catch (InvalidResponseException e) {
                // 503 is a retry status, and the system_busy message id makes the error one to
                // skip quietly.
                assertFalse(e.isNotRetryStatus());
                assertTrue("a busy device's job is dropped quietly", new ScanResponseException(e).hasSkipError());
            }
            try {
                new BasicRestContext("http").execute("GET", "/gateway", new Request());
                fail();
            } catch (InvalidResponseException e) {
                assertEquals(502, e.getStatusCode());
                // The HTML body is not JSON, so the exception carries no decoded body.
                assertFalse(e.hasBody());
            }
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** The status answer decodes to the attributes the app reads. */
    @Test
    public void nestedAnswersDecode() throws Exception {
        synchronized (device) {
            // The status fields and the reason list are set under the device's lock before the
            // status is asked for.
            device.scannerState = "stopped";
            device.occuredErrorLevel = "error";
            device.remainingMemory = 40;
            device.statusReasons.put(new JSONObject().put("reason", "offline").put("severity", "error"));
        }
        GetScannerStatusResponseBody status = new Scanner().getScannerStatus(new Request()).getBody();
        ScanServiceAttributeSet attributes = ScanService.getService().getAttributes(status);
        // assertSame holds because each state and error level is expected as one shared constant.
        assertSame(ScannerState.STOPPED, attributes.get(ScannerState.class));
        assertSame(OccuredErrorLevel.ERROR, attributes.get(OccuredErrorLevel.class));
        // The reasons come back as a set holding only OFFLINE; the severity sent with it is not
        // part of the check.
        assertEquals(Collections.singleton(ScannerStateReason.OFFLINE),
                ((ScannerStateReasons) attributes.get(ScannerStateReasons.class)).getReasons());
        assertEquals(Integer.valueOf(40), ((ScannerRemainingMemory) attributes.get(ScannerRemainingMemory.class)).getRemainingMemory());
    }
}
