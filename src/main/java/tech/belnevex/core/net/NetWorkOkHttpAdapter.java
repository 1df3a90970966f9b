package tech.belnevex.core.net;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import madp.okhttp3.Call;
import madp.okhttp3.MediaType;
import madp.okhttp3.OkHttpClient;
import madp.okhttp3.Request;
import madp.okhttp3.RequestBody;
import madp.okhttp3.Response;
import madp.okio.BufferedSink;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.SslConfigurer;

import worker.ApiResponse;

/**
 * 封装网络请求工具类
 */
public class NetWorkOkHttpAdapter implements IWXHttpAdapter {
    private final static String LOG_TAG = "NetWorkOkHttpAdapter";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps between 2 and 4 core threads. With 8 CPUs, min(7, 4) = 4 gives 4 threads; with 2 CPUs,
     * min(1, 4) = 1 is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * Upper thread bound that the SynchronousQueue hands work up to; 8 CPUs give 8 * 2 + 1 = 17
     * threads.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Idle threads above the core size end after this many seconds, as passed to the
     * ThreadPoolExecutor in executeTask.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * One shared instance is returned by getConnectionCallback, so by default the OkHttp path
     * leaves the response stream untouched and ignores the connect and failure hooks.
     */
    private static final ConnectionCallback DEFAULT_CALLBACK = new NoOpConnectionCallback();

    /**
     * Stays null until the first executeTask call, which builds the pool from workQueue,
     * threadFactory and rejectionHandler.
     */
    private ExecutorService executor;

    /**
     * A SynchronousQueue holds no tasks, so each execute hands the task to an idle thread or
     * starts a new one, up to MAX_POOL_SIZE; past that, rejectionHandler runs it on the caller's
     * thread.
     */
    BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

    ThreadFactory threadFactory = new ThreadFactory() {
        // Numbers the pool threads in creation order starting at 1, so names read
        // "AdvacnedAsyncTask #1", "#2" and so on.
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AdvacnedAsyncTask #" + counter.getAndIncrement());
        }
    };

    /**
     * When all MAX_POOL_SIZE threads are busy, the whole request, including the blocking OkHttp
     * execute, runs on the thread that called sendRequest.
     */
    RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.CallerRunsPolicy();


    /**
     * 连接回调接口
     */
    public interface ConnectionCallback {

        /**
         * 请求之前
         */
        void preConnect(HttpURLConnection connection, @Nullable String body);

        /**
         * 请求之后
         */
        void postConnect();

        /**
         * 获取数据流
         */
        InputStream interpretResponseStream(@Nullable InputStream inputStream);

        /**
         * 异常回调
         */
        void httpExchangeFailed(IOException e);
    }

    /**
     * Default callback: each hook does nothing, and interpretResponseStream passes the stream
     * through so readBytes reads the raw body.
     */
    private static class NoOpConnectionCallback implements ConnectionCallback {

        @Override
        public void preConnect(HttpURLConnection connection, @Nullable String requestBody) {

        }

        @Override
        public void postConnect() {

        }

        @Override
        public InputStream interpretResponseStream(@Nullable InputStream inputStream) {
            return inputStream;
        }

        @Override
        public void httpExchangeFailed(IOException e) {

        }
    }

    /**
     * 获取字符串数据
     */
    private String readString(InputStream in, OnHttpListener onHttpListener) throws IOException {
        // A null stream yields a null string, which sendByPort stores as errorMsg.
        if (in == null) {
            return null;
        } else {
            StringBuilder buffer = new StringBuilder();
            // The reader decodes with the platform default charset because none is given to
            // InputStreamReader.
            BufferedReader hr = new BufferedReader(new InputStreamReader(in));

            char[] charBuffer = new char[2048];

            int numRead;
            while ((numRead = hr.read(charBuffer)) != -1) {
                buffer.append(charBuffer, 0, numRead);
                if (onHttpListener != null) {
                    // Progress is the running count of characters read, not bytes, so multi-byte
                    // text reports less than the body's byte size.
                    onHttpListener.onHttpResponseProgress(buffer.length());
                }
            }

            // Closing the reader also closes the underlying response stream.
            hr.close();
            return buffer.toString();
        }
    }

    /**
     * 创建请求Call
     */
    private Call buildCall(WXRequest request, OnHttpListener onHttpListener) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException, which sendByPort turns
        // into a "-1" response.
        URL url = new URL(request.url);

        // Each call gets its own builder and client, so timeouts and SSL settings never carry over
        // between requests.
        OkHttpClient.Builder clientBuilder = createClientBuilder(url);

        MADPLogger.d(LOG_TAG + "::openConnection Proxy Address=" + request.url);

        // set connect, read and write timeouts
        if (request.timeoutMs == 3000) {
            // the default timeout of 3000 ms means no timeout
            clientBuilder.connectTimeout(0, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(0, TimeUnit.MILLISECONDS);
        } else {
            // Any other timeout value applies to all three phases alike; for example 10000 gives
            // 10 seconds each for connect, read and write.
            clientBuilder.connectTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
        }
        Request.Builder requestBuilder = new Request.Builder()
                .url(request.url);
        // Form encoding is the body media type unless a header whose key lowercases to
        // "content-type" replaces it in the loop below.
        MediaType mediaTypeJson = MediaType.parse("application/x-www-form-urlencoded");
        MADPLogger.d(LOG_TAG, "mediaTypeJson = [" + mediaTypeJson + "]");
        if (request.paramMap != null) {
            for (String key : request.paramMap.keySet()) {
                // The auth token is written as "***" only in the log; the header added below still
                // carries the real value.
                String loggedValue = "X-AuthToken-Local".equals(key) ? "***" : request.paramMap.get(key);
                MADPLogger.d(LOG_TAG, "request.paramMap." + key + "=[" + loggedValue + "]");
                requestBuilder.addHeader(key, request.paramMap.get(key));
                if (key.toLowerCase().equals("content-type")) {
                    mediaTypeJson = MediaType.parse(request.paramMap.get(key));
                    MADPLogger.d(LOG_TAG, "mediaTypeJson set value [" + mediaTypeJson + "]");
                }
            }
            try {
                // The lookup uses the exact key "Accept", so a default Accept header is added when
                // that key is missing or empty even if another casing such as "accept" is present.
                if (TextUtils.isEmpty(request.paramMap.get("Accept"))) {
                    requestBuilder.addHeader("Accept", "text/xml,application/json");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MADPLogger.d(LOG_TAG, "mediaTypeJson = [" + mediaTypeJson + "]");
        // The body string is encoded under the chosen media type; a null body stays null here.
        RequestBody requestBody = request.body == null ? null : RequestBody.create(mediaTypeJson, request.body);
        if ("POST".equals(request.method) || "PUT".equals(request.method) || "PATCH".equals(request.method)) {
            // An empty body that writes nothing but still reports the media type is used when
            // POST, PUT or PATCH has no body.
            if (requestBody == null) {
                final MediaType mediaType = mediaTypeJson;
                // these methods require a body, so send an empty one
                requestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // noop
                    }
                };
            }
            // notify http upload progress
            if (onHttpListener != null) {
                // Upload progress is reported only once, as 0, before the call runs.
                onHttpListener.onHttpUploadProgress(0);
            }
            requestBuilder.method(request.method, requestBody);
        } else if (!TextUtils.isEmpty(request.method)) {
            // Any other non-empty method string is passed through with whatever body exists,
            // possibly null.
            requestBuilder.method(request.method, requestBody);
        } else {
            // A null or empty method falls back to GET and drops any body.
            requestBuilder.method("GET", null);
        }

        Request okRequest = requestBuilder.build();

        OkHttpClient client = clientBuilder.build();
        return client.newCall(okRequest);
    }

    private void executeTask(Runnable runnable) {
        // The pool is built on first use with the fields above and then reused for every request
        // on this adapter.
        if (executor == null) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, workQueue, threadFactory, rejectionHandler);
        }

        executor.execute(runnable);
    }

    /**
     * Gets callback for interpreting return of input stream
     */
    @NonNull
    public ConnectionCallback getConnectionCallback() {
        // Public and not final, so a subclass can supply its own callback to rewrite the response
        // stream or observe failures.
        return DEFAULT_CALLBACK;
    }

    protected OkHttpClient.Builder createClientBuilder(URL url) throws IOException {
        MADPLogger.d(LOG_TAG + "::url:" + url);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        if (url.getProtocol().toLowerCase().equals("https")) {
            if (url.getHost() != null) {
                if (url.getHost().contains("127.0.0.1")) {
                    try {
                        SslConfigurer.configure(clientBuilder);
                    } catch (Exception e) {
                        // A configuration error is rethrown as an IOException carrying only the
                        // message, which the caller reports as a "-1" response.
                        throw new IOException(e.getMessage());
                    }
                }
            }
        }
        return clientBuilder;
    }

    @Override
    public void sendRequest(WXRequest request, OnHttpListener onHttpListener) {
        MADPLogger.d(LOG_TAG + "::sendRequest拦截 url=" + request.url + " ,method=" + request.method + " ,body=" + request.body + " ,timeoutMs:" + request.timeoutMs);
        // Gives the request a map so the header puts below cannot fail; these changes modify the
        // caller's WXRequest itself.
        if (request.paramMap == null)
            request.paramMap = new HashMap<>();

        String host = null;
        if (!TextUtils.isEmpty(request.url)) {
            try {
                // Host stays null for an empty URL, for a URL without a host, or if parsing
                // throws, and a null host routes the request to sendByPort.
                host = Uri.parse(request.url).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The token header is added only on an exact host match, while routing below uses
        // contains.
        if ("127.0.0.1".equals(host)) {
            request.paramMap.put("X-AuthToken-Local", Engine.getAuthToken());
        }
        // Every request, on either path, carries the stage-type header.
        request.paramMap.put("stage-type", "weex");

        String userAgent = null;
        for (Map.Entry<String, String> header : request.paramMap.entrySet()) {
            String loggedValue = "X-AuthToken-Local".equals(header.getKey()) ? "***" : header.getValue();
            MADPLogger.d(LOG_TAG + "::header: " + header.getKey() + ": " + loggedValue);
            // Only the exact key "User-Agent" is matched, and the last match wins.
            if ("User-Agent".equals(header.getKey())) {
                userAgent = header.getValue();
            }
        }
        if (!TextUtils.isEmpty(userAgent)) {
            // Copies the value under a lowercase key, so the map then holds both keys and
            // buildCall adds each as a header.
            request.paramMap.put("user-agent", userAgent);
        }
        MADPLogger.d(LOG_TAG + "::sendRequest拦截 url=" + request.url + " , host =" + host);
        if (MADConfig.disableLocalApi || TextUtils.isEmpty(host) || !host.contains("127.0.0.1")) {
            sendByPort(request, onHttpListener);
        } else {
            sendByApi(request, onHttpListener);
        }
    }

    /**
     * 分流到api
     */
    private void sendByApi(final WXRequest request, final OnHttpListener onHttpListener) {
        MADPLogger.d(LOG_TAG, "request by api");
        if (null != onHttpListener) {
            // onHttpStart fires on the calling thread before the task is queued.
            onHttpListener.onHttpStart();
        }
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The header map is serialized and reparsed to obtain its JSON text for
                // Engine.resourceApi.
                JSON requestHeaders = JSON.parseObject(JSON.toJSONString(request.paramMap));
                // A separate copy is made for logging so the masked token never reaches the
                // headers actually sent; the key is added even when the request had no token.
                JSONObject loggedRequest = JSON.parseObject(requestHeaders.toString());
                loggedRequest.put("X-AuthToken-Local", "***");
                MADPLogger.d(LOG_TAG, "::sendRequest拦截 requestString=" + loggedRequest.toString());

                ApiResponse apiResponse = Engine.resourceApi(request.url, request.method, request.body, requestHeaders.toString(), true);
                if (null != apiResponse) {
                    WXResponse response = new WXResponse();
                    response.statusCode = apiResponse.getCode();
                    response.originalData = apiResponse.getBody();
                    Map<String, List<String>> headersMap = new TreeMap<>();
                    // The engine returns headers as a JSON object of arrays. Keys are lowercased
                    // with Locale.US into a sorted TreeMap, and null array elements are skipped.
                    // For example, {"Content-Type":["text/html"]} becomes content-type →
                    // [text/html].
                    for (Map.Entry<String, Object> header : JSON.parseObject(apiResponse.getHeader()).entrySet()) {
                        List<String> paramList = new ArrayList<>();
                        JSONArray headerValues = JSON.parseArray(header.getValue().toString());
                        if (null != headerValues) {
                            for (Object obj : headerValues) {
                                if (null != obj) {
                                    paramList.add(obj.toString());
                                }
                            }
                            MADPLogger.d(LOG_TAG, "response拦截：url [" + request.url + "],key:: [" + header.getKey() + "],headerValues:: [" + headerValues.getString(0) + "]");
                        }
                        headersMap.put(header.getKey().toLowerCase(Locale.US), paramList);
                        MADPLogger.d(LOG_TAG, "response拦截：url " + request.url + "]," + header.getKey() + " : " + header.getValue().toString());
                    }
                    MADPLogger.d(LOG_TAG, "response拦截：url [" + request.url + "],statusCode [" + apiResponse.getCode() + "],originalData [" + apiResponse.getBody() + "],header [" + apiResponse.getHeader() + "]");
                    if (null != onHttpListener) {
                        // A non-numeric code from the engine reaches onHeadersReceived as 0, while
                        // response.statusCode keeps the raw string.
                        int statusCode = 0;
                        try {
                            statusCode = Integer.valueOf(apiResponse.getCode());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        onHttpListener.onHeadersReceived(statusCode, headersMap);
                        // Headers are always delivered before the finish callback, as on the
                        // OkHttp path.
                        onHttpListener.onHttpFinish(response);
                    }
                } else if (null != onHttpListener) {
                    // A null engine result is reported as status and error code "-1" with no
                    // headers callback.
                    WXResponse response = new WXResponse();
                    response.statusCode = "-1";
                    response.errorCode = "-1";
                    onHttpListener.onHttpFinish(response);
                }
            }
        });
    }

    /**
     * 获取Byte数组
     */
    private byte[] readBytes(InputStream in, OnHttpListener onHttpListener) throws IOException {
        // Mirrors readString for binary data; progress is the running byte total. For a 5000-byte
        // body read in full 2048-byte chunks it reports 2048, 4096 and 5000.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 2048;
        byte[] buffer = new byte[bufferSize];

        // Read bytes from the input stream in bufferSize chunks
        int totalNum = 0;
        int len;
        while ((len = in.read(buffer, 0, bufferSize)) != -1) {

            byteBuffer.write(buffer, 0, len);

            totalNum += len;
            if (onHttpListener != null) {
                onHttpListener.onHttpResponseProgress(totalNum);
            }
        }

        // flush cached data
        byteBuffer.flush();

        return byteBuffer.toByteArray();
    }

    /**
     * 直接请求服务器
     */
    private void sendByPort(final WXRequest request, final OnHttpListener onHttpListener) {
        MADPLogger.d(LOG_TAG, "request by port");
        if (null != onHttpListener) {
            // As in sendByApi, onHttpStart fires on the caller's thread before the work is queued.
            onHttpListener.onHttpStart();
        }

        executeTask(new Runnable() {
            @Override
            public void run() {
                WXResponse response = new WXResponse();
                // The callback is fetched once per request so all its hooks in this run go to the
                // same instance.
                ConnectionCallback connectionCallback = getConnectionCallback();

                try {
                    Call call = buildCall(request, onHttpListener);
                    // The call runs synchronously, so the pool thread blocks until the response
                    // headers arrive.
                    Response okResponse = call.execute();
                    Map<String, List<String>> headersMap = okResponse.headers().toMultimap();
                    int statusCode = okResponse.code();

                    // notify http response headers
                    if (onHttpListener != null) {
                        // Headers are reported, and postConnect runs, before any of the body is
                        // read.
                        onHttpListener.onHeadersReceived(statusCode, headersMap);
                    }
                    connectionCallback.postConnect();

                    response.statusCode = String.valueOf(statusCode);

                    // Only 2xx bodies pass through interpretResponseStream into originalData.
                    // Other statuses are read as text into errorMsg; for example, a 404 gives
                    // statusCode "404", the body text in errorMsg and null originalData.
                    if (statusCode >= 200 && statusCode <= 299) {
                        InputStream stream = connectionCallback.interpretResponseStream(okResponse.body().byteStream());
                        response.originalData = readBytes(stream, onHttpListener);
                    } else {
                        response.errorMsg = readString(okResponse.body().byteStream(), onHttpListener);
                    }

                    // notify finish
                    if (onHttpListener != null) {
                        onHttpListener.onHttpFinish(response);
                    }

                } catch (IllegalArgumentException | IOException e) {
                    e.printStackTrace();
                    // A failure yields status and error code "-1", with the exception message as
                    // errorMsg.
                    response.statusCode = "-1";
                    response.errorCode = "-1";
                    response.errorMsg = e.getMessage();

                    // notify finish
                    if (onHttpListener != null) {
                        // The listener is told of the failure before the connection callback, and
                        // only IOExceptions reach httpExchangeFailed.
                        onHttpListener.onHttpFinish(response);
                    }

                    if (e instanceof IOException) {
                        connectionCallback.httpExchangeFailed((IOException) e);
                    }

                    MADPLogger.d(LOG_TAG, "executed IOException:" + e);
                }
            }
        });
    }
}
