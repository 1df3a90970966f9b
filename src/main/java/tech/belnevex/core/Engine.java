package tech.belnevex.core;

import android.app.Application;

import java.io.File;

import tech.belnevex.core.utils.MADPLogger;

import worker.ApiResponse;
import worker.Event;
import worker.ServiceWorker;

/**
 * 引擎入口：启动 service worker，并把它发出的事件交给各个任务
 */
public class Engine {
    private static Application application;
    private static ServiceWorker worker;

    /**
     * Starts the worker on the app's local resource folder.
     */
    public static void initEnvironment(Application app) {
        application = app;
        worker = new ServiceWorker(new File(app.getFilesDir(), "madp"));
        worker.start(new ServiceWorker.EventListener() {
            @Override
            public void onEvent(Event event) {
                MADPLogger.d("Engine::onEvent::command = [" + event.getCommand() + "]");
            }
        });
    }

    public static ServiceWorker getWorker() {
        return worker;
    }

    /**
     * The token the worker's local API expects in X-AuthToken-Local.
     */
    public static String getAuthToken() {
        return worker.getAuthToken();
    }

    /**
     * Asks the worker's local API; headersJson is the request's header map as JSON.
     */
    public static ApiResponse resourceApi(String url, String method, String body, String headersJson, boolean withBody) {
        return worker.resourceApi(url, method, body, headersJson, withBody);
    }
}
