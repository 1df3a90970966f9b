/*
 * Maps module names to an Activity class or a Callback and opens them: a callback runs in place,
 * while a class is started with the bundle as extras. External URLs open through a view intent.
 * Routes can be added from any thread; the application context used by the context-less overloads
 * is set by attach, which Engine calls during setup, and must be set before those overloads are
 * used.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 路由：应用把模块名映射到 Activity 类或回调
 */
public class Router {
    /**
     * A route that runs code instead of opening an activity.
     */
    public interface Callback {
        void run(Bundle bundle, Context context);
    }

    private static final Router ROUTER = new Router();

    /**
     * One route per module: a later map call replaces the earlier one, even if it swaps a class
     * for a callback.
     */
    private final ConcurrentHashMap<String, Object> routes = new ConcurrentHashMap<>();
    private Context appContext;

    public static Router sharedRouter() {
        return ROUTER;
    }

    void attach(Context context) {
        // Keeps the application context, not the caller's, so no activity is held by this
        // singleton.
        appContext = context.getApplicationContext();
    }

    public void map(String module, Class<? extends Activity> activityClass) {
        routes.put(module, activityClass);
    }

    public void map(String module, Callback callback) {
        routes.put(module, callback);
    }

    public boolean isCallbackUrl(String module) {
        // False for an unmapped module.
        return routes.get(module) instanceof Callback;
    }

    /**
     * Opens the module from the application, with no source activity.
     */
    public void open(String module, Bundle bundle) {
        open(module, bundle, appContext);
    }

    public void open(String module, Bundle bundle, Context context) {
        Object route = routes.get(module);
        if (route == null) {
            // An unmapped module is an error, not a silent no-op.
            throw new IllegalArgumentException("No route mapped for module " + module);
        }
        if (route instanceof Callback) {
            ((Callback) route).run(bundle, context);
            return;
        }
        Intent intent = new Intent(context, (Class<?>) route);
        // The module maps to a class here, since map only stores classes or callbacks.
        intent.putExtras(bundle);
        start(intent, context);
    }

    /**
     * Opens the URL outside the app.
     */
    public void openExternal(String url) {
        openExternal(url, appContext);
    }

    public void openExternal(String url, Context context) {
        // Fails with ActivityNotFoundException when no installed app handles the URL.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context);
    }

    private void start(Intent intent, Context context) {
        // Android requires a new task when starting from a context that is not an Activity, so
        // open(module, bundle), which uses the application context, always gets this flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
