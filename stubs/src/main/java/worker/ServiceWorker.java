// Stand-in for the Go service worker (worker package): its host side hands the events it emits to
// the app and serves the local API from the app's local resource folder.
package worker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;

public class ServiceWorker {
    /** The app's side: receives each event the worker emits. */
    public interface EventListener {
        void onEvent(Event event);
    }

    private final File root;
    private final Environ environ = new Environ();
    private final String authToken;
    private EventListener listener;

    /** root: the app's local resource folder that the local API serves. */
    public ServiceWorker(File root) {
        this.root = root;
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        this.authToken = token.toString();
    }

    public void start(EventListener listener) {
        this.listener = listener;
    }

    public Environ getEnviron() {
        return environ;
    }

    /** The token each local API request must carry as X-AuthToken-Local. */
    public String getAuthToken() {
        return authToken;
    }

    /** Sends an event to the app, as the worker does when its work needs the app. */
    public void emit(Event event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /**
     * Answers a local API request (https://127.0.0.1/...) with the file at the URL's path under the
     * resource folder; headersJson is the request's header map as JSON. Without withBody only the
     * status and headers are returned.
     */
    public ApiResponse resourceApi(String url, String method, String body, String headersJson, boolean withBody) {
        JSONObject headers = headersJson == null ? new JSONObject() : JSON.parseObject(headersJson);
        if (!authToken.equals(headers.getString("X-AuthToken-Local"))) {
            return text("401", "unauthorized");
        }
        String path = URI.create(url).normalize().getPath();
        File file = new File(root, path == null ? "" : path);
        if (path == null || path.startsWith("/..") || !file.isFile()) {
            return text("404", "not found");
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            JSONObject header = new JSONObject();
            header.put("Content-Type", Collections.singletonList(type == null ? "application/octet-stream" : type));
            header.put("Content-Length", Collections.singletonList(String.valueOf(data.length)));
            return new ApiResponse("200", withBody ? data : new byte[0], header.toJSONString());
        } catch (IOException e) {
            return text("500", e.getMessage());
        }
    }

    private static ApiResponse text(String code, String message) {
        JSONObject header = new JSONObject();
        header.put("Content-Type", Collections.singletonList("text/plain"));
        return new ApiResponse(code, message.getBytes(StandardCharsets.UTF_8), header.toJSONString());
    }
}
