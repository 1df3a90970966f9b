/*
 * Restarts the app: it finishes every tracked activity, then starts the package's launch intent
 * with CLEAR_TOP from the application object.
 */
package tech.belnevex.core.handlers;

import android.app.Application;
import android.content.Intent;

import tech.belnevex.core.AppManagerDelegate;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 重启任务
 */
public class RestartAppHandler implements EventHandler {
    @Override
    public void handle(Application application, ServiceWorker worker, Event event, Environ environ) {
        // Activities are finished before the relaunch so the new launch screen starts alone.
        AppManagerDelegate.getInstance().finishAllActivity();
        Intent intent = application.getBaseContext().getPackageManager().getLaunchIntentForPackage(application.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        application.startActivity(intent);
    }

    @Override
    public boolean accepts(Event event) {
        return "RestartApp".equals(event.getCommand());
    }
}
