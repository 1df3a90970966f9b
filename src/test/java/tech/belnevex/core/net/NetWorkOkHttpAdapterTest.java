package tech.belnevex.core.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkOkHttpAdapterTest {
    private HttpServer server;
    private String heard;
    private Headers heardHeaders;

    /** Records what the adapter tells Weex, in order. */
    static class Recorder implements IWXHttpAdapter.OnHttpListener {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Map<String, List<String>> headers;
        WXResponse response;

        public void onHttpStart() { events.add("start"); }
        public void onHttpUploadProgress(int p) { events.add("upload " + p); }
        public void onHeadersReceived(int code, Map<String, List<String>> h) { events.add("headers " + code); headers = h; }
        public void onHttpResponseProgress(int n) { events.add("progress " + n); }
        public void onHttpFinish(WXResponse r) { events.add("finish"); response = r; done.countDown(); }
    }

    /** Answers /missing with 404 "missing" and any other path with 200 "ok". */
    private int serve(HttpServer s) {
        server = s;
        server.createContext("/", ex -> {
            heard = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
            heardHeaders = ex.getRequestHeaders();
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            byte[] out = (missing ? "missing" : "ok").getBytes(UTF_8);
            ex.sendResponseHeaders(missing ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static Recorder send(String url, String method, String body, Map<String, String> headers) throws Exception {
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = method;
        request.body = body;
        request.paramMap = headers;
        Recorder recorder = new Recorder();
        new NetWorkOkHttpAdapter().sendRequest(request, recorder);
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void requestToOtherHostGoesThroughOkHttp() throws Exception {
        String host = "http://localhost:" + serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", "WeexPage/1");
        Recorder r = send(host + "/data", "POST", "{\"a\":1}", headers);

        assertEquals("POST {\"a\":1}", heard);
        assertTrue(heardHeaders.getFirst("Content-Type").startsWith("application/json"));
        assertEquals("text/xml,application/json", heardHeaders.getFirst("Accept"));
        assertEquals("weex", heardHeaders.getFirst("stage-type"));
        assertEquals(Arrays.asList("WeexPage/1", "WeexPage/1"), heardHeaders.get("User-Agent"));
        assertEquals(Arrays.asList("start", "upload 0", "headers 200", "progress 2", "finish"), r.events);
        assertEquals("200", r.response.statusCode);
        assertEquals("ok", new String(r.response.originalData, UTF_8));
    }

    @Test
    public void non2xxBodyArrivesAsErrorMessage() throws Exception {
        String host = "http://localhost:" + serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0));
        Recorder r = send(host + "/missing", "GET", null, null);

        assertEquals("GET ", heard);
        assertEquals(Arrays.asList("start", "headers 404", "progress 7", "finish"), r.events);
        assertEquals("404", r.response.statusCode);
        assertEquals("missing", r.response.errorMsg);
        assertNull(r.response.originalData);
    }

    @Test
    public void failedRequestsFinishWithMinusOne() throws Exception {
        String host = "http://localhost:" + serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0));
        Recorder getWithBody = send(host + "/data", "GET", "x", null);
        server.stop(0);
        server = null;
        Recorder noServer = send(host + "/data", "GET", null, null);

        for (Recorder r : new Recorder[]{getWithBody, noServer}) {
            assertEquals(Arrays.asList("start", "finish"), r.events);
            assertEquals("-1", r.response.statusCode);
            assertEquals("-1", r.response.errorCode);
            assertTrue(r.response.errorMsg, r.response.errorMsg.length() > 0);
        }
        assertNull(heard);
        assertTrue(getWithBody.response.errorMsg.contains("GET"));
    }
}
