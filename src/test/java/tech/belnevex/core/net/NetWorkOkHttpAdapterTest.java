package tech.belnevex.core.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADConfig;
import worker.ApiResponse;
import worker.ServiceWorker;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetWorkOkHttpAdapterTest {
    /**
     * Set by serve and stopped in tearDown; a test that stops it early sets it to null so tearDown
     * skips it.
     */
    private HttpServer server;
    /**
     * The method and body of the last request, joined by a space, e.g. "POST {\"a\":1}".
     */
    private String heard;
    private Headers heardHeaders;

    /**
     * Records each callback as a string in call order, so tests can compare the whole sequence;
     * headers and response keep the last values given.
     */
    static class Recorder implements IWXHttpAdapter.OnHttpListener {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Map<String, List<String>> headers;
        WXResponse response;

        public void onHttpStart() { events.add("start"); }
        public void onHttpUploadProgress(int p) { events.add("upload " + p); }
        public void onHeadersReceived(int code, Map<String, List<String>> h) { events.add("headers " + code); headers = h; }
        public void onHttpResponseProgress(int n) { events.add("progress " + n); }
        /**
         * The response is stored before countDown, so a thread returning from done.await sees it.
         */
        public void onHttpFinish(WXResponse r) { events.add("finish"); response = r; done.countDown(); }
    }

    /** Answers /missing with 404 "missing" and any other path with 200 "ok". */
    private int serve(HttpServer s) throws Exception {
        // Port 0 lets the system pick a free port, which is returned for building the URL; a
        // server passed in (the HTTPS one) gets the same handler.
        server = s != null ? s : HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            heard = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
            heardHeaders = ex.getRequestHeaders();
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            byte[] out = (missing ? "missing" : "ok").getBytes(UTF_8);
            // The length is the byte count, 2 for "ok" and 7 for "missing", which the "progress"
            // events are checked against.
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
        // Fails after 20 seconds if onHttpFinish never comes, rather than hanging the test.
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    @After
    public void tearDown() {
        // A static flag, so it must be reset or a later local-API test would be sent over the
        // network.
        MADConfig.disableLocalApi = false;
        if (server != null) server.stop(0);
    }

    @Test
    public void requestToOtherHostGoesThroughOkHttp() throws Exception {
        String host = "http://localhost:" + serve(null);
        Map<String, String> headers = new HashMap<>(Map.of("Content-Type", "application/json", "User-Agent", "WeexPage/1"));
        Recorder r = send(host + "/data", "POST", "{\"a\":1}", headers);

        assertEquals("POST {\"a\":1}", heard);
        assertTrue(heardHeaders.getFirst("Content-Type").startsWith("application/json"));
        // Accept and stage-type are not in the request, so the adapter must add them; User-Agent
        // is expected twice, both times WeexPage/1.
        assertEquals("text/xml,application/json", heardHeaders.getFirst("Accept"));
        assertEquals("weex", heardHeaders.getFirst("stage-type"));
        assertEquals(List.of("WeexPage/1", "WeexPage/1"), heardHeaders.get("User-Agent"));
        // "upload 0" comes only for this request with a body; "progress 2" is the length of "ok".
        assertEquals(List.of("start", "upload 0", "headers 200", "progress 2", "finish"), r.events);
        assertEquals("200", r.response.statusCode);
        assertEquals("ok", new String(r.response.originalData, UTF_8));
    }

    @Test
    public void non2xxAndFailedRequestsReachTheListener() throws Exception {
        String host = "http://localhost:" + serve(null);
        // A 404 still passes through headers and finish, with the body put in errorMsg and
        // originalData left null.
        Recorder missing = send(host + "/missing", "GET", null, null);
        assertEquals(List.of("start", "headers 404", "progress 7", "finish"), missing.events);
        assertEquals("404", missing.response.statusCode);
        assertEquals("missing", missing.response.errorMsg);
        assertNull(missing.response.originalData);

        // A GET with a body is expected to fail without reaching the server: only start and
        // finish, both codes "-1", and an errorMsg naming GET.
        Recorder getWithBody = send(host + "/data", "GET", "x", null);
        // Stopping the server makes the next request to the same port fail to connect.
        server.stop(0);
        server = null;
        Recorder noServer = send(host + "/data", "GET", null, null);
        for (Recorder r : new Recorder[]{getWithBody, noServer}) {
            assertEquals(List.of("start", "finish"), r.events);
            assertEquals("-1", r.response.statusCode);
            assertEquals("-1", r.response.errorCode);
        }
        assertTrue(getWithBody.response.errorMsg.contains("GET"));
        assertTrue(noServer.response.errorMsg.contains("connect"));
    }

    @Test
    public void localRequestGoesToEngineLocalApi() throws Exception {
        // Sets up the environment the local API reads files from; the path /page/index.html is
        // served from madp/page/index.html under the files directory.
        Engine.initEnvironment(getApplication());
        File page = new File(getApplication().getFilesDir(), "madp/page/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>hi</p>".getBytes(UTF_8));
        Recorder r = send("https://127.0.0.1/page/index.html", "GET", null, null);

        // Unlike the remote answers, a local answer is expected to give no progress event.
        assertEquals(List.of("start", "headers 200", "finish"), r.events);
        assertEquals("200", r.response.statusCode);
        assertEquals("<p>hi</p>", new String(r.response.originalData, UTF_8));
        // Header names are looked up in lower case.
        assertEquals(List.of("text/html"), r.headers.get("content-type"));
    }

    /** Puts a worker in the engine whose local API answers with the given function. */
    private static void localApi(Function<String, ApiResponse> api) throws Exception {
        // Replaces the Engine's static worker field; the override ignores every argument but the
        // URL.
        Field worker = Engine.class.getDeclaredField("worker");
        worker.setAccessible(true);
        worker.set(null, new ServiceWorker(new File("unused")) {
            @Override
            public ApiResponse resourceApi(String u, String m, String b, String h, boolean w) {
                return api.apply(u);
            }
        });
    }

    @Test
    public void nonNumericOrMissingLocalAnswersStillFinish() throws Exception {
        // "pending" is not a number, so onHeadersReceived is expected to get 0 while statusCode
        // keeps the string; a null answer still ends in finish with errorCode "-1".
        localApi(u -> u.endsWith("state") ? new ApiResponse("pending", new byte[0], "{\"X-Step\":[\"a\",\"b\"]}") : null);
        Recorder r = send("http://127.0.0.1/state", "GET", null, null);

        // The header JSON "X-Step" is expected back lower-cased as "x-step" with both values.
        assertEquals(List.of("start", "headers 0", "finish"), r.events);
        assertEquals("pending", r.response.statusCode);
        assertEquals(List.of("a", "b"), r.headers.get("x-step"));
        Recorder none = send("http://127.0.0.1/gone", "GET", null, null);
        assertEquals(List.of("start", "finish"), none.events);
        assertEquals("-1", none.response.errorCode);
    }

    @Test
    public void requestPastAFullPoolRunsOnTheCallersThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        localApi(u -> {
            try {
                // Only requests running on threads whose names start with "AdvacnedAsyncTask"
                // block, so a request run on the test thread answers at once.
                if (Thread.currentThread().getName().startsWith("AdvacnedAsyncTask")) release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ApiResponse("200", new byte[0], "{}");
        });
        NetWorkOkHttpAdapter adapter = new NetWorkOkHttpAdapter();
        WXRequest request = new WXRequest();
        request.url = "http://127.0.0.1/busy";
        List<Recorder> busy = new ArrayList<>();
        // Twice the processor count plus one requests, e.g. 17 with 8 processors, all blocked on
        // release, are taken to fill the adapter's pool.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() * 2 + 1; i++) {
            busy.add(new Recorder());
            adapter.sendRequest(request, busy.get(i));
        }
        Recorder extra = new Recorder();
        adapter.sendRequest(request, extra);
        // Checked with no wait right after sendRequest returns, so the extra request must have run
        // to finish on the calling thread.
        assertEquals(List.of("start", "headers 200", "finish"), extra.events);
        // Unblocks the pooled requests; each must then finish within 20 seconds.
        release.countDown();
        for (Recorder r : busy) {
            assertTrue(r.done.await(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void disabledLocalApiSendsHttpsToLocalHostThroughOkHttp() throws Exception {
        Engine.initEnvironment(getApplication());
        MADConfig.disableLocalApi = true;
        File keys = new File(getApplication().getCacheDir(), "local.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-keystore", keys.getPath(), "-storepass", "secret").start().waitFor());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keys, "secret".toCharArray()), "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        Recorder r = send("https://127.0.0.1:" + serve(https) + "/data", "GET", null, null);

        // The adapter is expected to add the Engine's auth token as X-AuthToken-Local; the "ok"
        // body shows the TLS connection to the self-signed server went through.
        assertEquals(Engine.getAuthToken(), heardHeaders.getFirst("X-AuthToken-Local"));
        assertEquals("ok", new String(r.response.originalData, UTF_8));
    }
}
