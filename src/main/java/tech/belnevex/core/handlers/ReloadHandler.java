/*
 * On a Reload command, asks the activity in front to reload itself if it implements Reloadable. If
 * there is no activity, or it is some other kind of activity, nothing happens.
 */
package tech.belnevex.core.handlers;

import android.app.Activity;
import android.app.Application;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.interfaces.Reloadable;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 刷新
 */
public class ReloadHandler implements EventHandler {
    @Override
    public void handle(Application application, ServiceWorker worker, Event event, Environ environ) {
        Activity activity = AppManagerDelegate.getInstance().currentActivity();

        if (activity != null && activity instanceof Reloadable) {
            ((Reloadable) activity).reload();
        }
    }

    @Override
    public boolean accepts(Event event) {
        // Matches on the command alone; the event's other fields are not read.
        return "Reload".equals(event.getCommand());
    }
}
