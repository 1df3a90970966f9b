package tech.belnevex.core;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.handlers.EventHandler;
import tech.belnevex.core.handlers.GrayReleaseHandler;
import tech.belnevex.core.handlers.LaunchStageHandler;
import tech.belnevex.core.handlers.RecordEventHandler;
import tech.belnevex.core.handlers.ReloadHandler;
import tech.belnevex.core.handlers.ResourceIndexingHandler;
import tech.belnevex.core.handlers.RestartAppHandler;
import tech.belnevex.core.handlers.UpdateErrorHandler;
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
    private static final List<EventHandler> handlers = new ArrayList<>();

    /**
     * Starts the worker on the app's local resource folder, tracks the app's activities and
     * registers the handlers. Each handler given replaces the default one of its class, e.g.
     * new GrayReleaseHandler(listener) or new UpdateErrorHandler(true, listener).
     */
    public static void initEnvironment(Application app, EventHandler... custom) {
        application = app;
        app.unregisterActivityLifecycleCallbacks(AppManagerDelegate.getInstance());
        app.registerActivityLifecycleCallbacks(AppManagerDelegate.getInstance());
        Router.sharedRouter().attach(app);
        EventHandler[] defaults = {new GrayReleaseHandler(), new LaunchStageHandler(), new RecordEventHandler(),
                new ReloadHandler(), new ResourceIndexingHandler(null), new RestartAppHandler(),
                new UpdateErrorHandler(false, null)};
        synchronized (handlers) {
            handlers.clear();
            for (EventHandler handler : defaults) {
                for (EventHandler own : custom) {
                    if (own.getClass() == handler.getClass()) {
                        handler = own;
                    }
                }
                handlers.add(handler);
            }
        }
        worker = new ServiceWorker(new File(app.getFilesDir(), "madp"));
        worker.start(new ServiceWorker.EventListener() {
            @Override
            public void onEvent(Event event) {
                dispatch(event);
            }
        });
    }

    /**
     * Hands the event to every handler that accepts it.
     */
    private static void dispatch(Event event) {
        MADPLogger.d("Engine::onEvent::command = [" + event.getCommand() + "]");
        List<EventHandler> current;
        synchronized (handlers) {
            current = new ArrayList<>(handlers);
        }
        for (EventHandler handler : current) {
            if (handler.accepts(event)) {
                handler.handle(application, worker, event, worker.getEnviron());
            }
        }
    }

    /**
     * Starts analytics (burial points) reporting to host; call after initEnvironment.
     */
    public static void startBurialPointWithHost(String host) {
        Countly.sharedInstance().init(application, host, application.getPackageName());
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
