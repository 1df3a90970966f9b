/*
 * Opens a new screen for LaunchStage or ReplaceStage commands. The event's Context is stored in
 * ContextPool under a prefixed id, and that id is passed with name, path and tag in a Bundle.
 * Context params can switch the target module before Router opens it, either internally or through
 * openExternal. For ReplaceStage the current activity is finished right away (callback URLs) or
 * queued in StageManager to be finished later. The "Shutdown" module instead ends the process.
 */
package tech.belnevex.core.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Router;
import tech.belnevex.core.utils.MADPLogger;

import worker.Context;
import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 启动和重置窗口
 */
public class LaunchStageHandler implements EventHandler {
    @Override
    public void handle(Application application, ServiceWorker worker, Event event, Environ environ) {
        // Repeats the accepts test, so a call with any other command does nothing.
        if (event.getCommand().equals("LaunchStage") || event.getCommand().equals("ReplaceStage")) {
            // Ends the Countly session and finishes every activity before killing the process, so
            // none of the steps below run.
            if (event.getModule().equals("Shutdown")) {
                Countly.sharedInstance().exitAPP();
                AppManagerDelegate.getInstance().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                return;
            }

            Context context = event.contextGet();

            // Id is prefix plus event ID: prefix "7" and ID "12" give "712". The same string goes
            // into the bundle as "__ContextID", the key the context is stored under.
            String id = String.valueOf(StageManager.getInstance().getContextIdPrefix()) + event.getID();

            ContextPool.sharedPool().put(id, context);

            Bundle bundle = new Bundle();
            bundle.putString("__ContextID", id);
            bundle.putString("__Name", event.getName());
            bundle.putString("__Path", event.getPath());
            bundle.putString("__Tag", event.getTag());

            // The module overrides run in order and later ones win. x-pluginmodule "bottom" plus a
            // non-empty x-heightScale ends as "heightScale".
            if ("bottom".equals(context.getParam("x-pluginmodule")) || "top".equals(context.getParam("x-pluginmodule")) || "transparent".equals(context.getParam("x-pluginmodule")) || "full".equals(context.getParam("x-pluginmodule"))) {
                event.setModule("translucent");
                MADPLogger.i("Command Module convert: ", event.getModule());
            }

            if ("yes".equals(context.getParam("x-transparent"))) {
                event.setModule("translucent");
                MADPLogger.i("Command Module Module convert: ", event.getModule());
            }

            if (!TextUtils.isEmpty(context.getParam("x-heightScale"))) {
                event.setModule("heightScale");
                MADPLogger.i("Command heightScale Module convert: ", event.getModule());
            }

            // A ReplaceStage whose target is a callback URL finishes the current activity before
            // opening; non-callback targets are queued after opening instead.
            if (event.getCommand().equals("ReplaceStage")) {
                if (Router.sharedRouter().isCallbackUrl(event.getModule())) {
                    AppManagerDelegate.getInstance().finishActivity();
                }
            }
            try {
                // Captured before routing, so the screen queued below is the one that was in front
                // before the new screen opened.
                Activity current = AppManagerDelegate.getInstance().currentActivity();


                // With no activity in front the Router is called without one, and x-noAnimation is
                // not forwarded.
                if (AppManagerDelegate.getInstance().currentActivity() == null) {
                    if ("openext".equals(event.getModule())) {
                        Router.sharedRouter().openExternal(event.getPath());
                    } else {
                        Router.sharedRouter().open(event.getModule(), bundle);
                    }
                } else {
                    if ("openext".equals(event.getModule())) {
                        Router.sharedRouter().openExternal(event.getPath(), current);
                    } else {
                        if (!TextUtils.isEmpty(context.getParam("x-noAnimation"))) {
                            bundle.putString("x-noAnimation", context.getParam("x-noAnimation"));
                        }
                        Router.sharedRouter().open(event.getModule(), bundle, current);
                    }
                }
                // Queued rather than finished at once, so the old screen stays until StageManager
                // finishes it.
                if (event.getCommand().equals("ReplaceStage") && !Router.sharedRouter().isCallbackUrl(event.getModule()) && current != null) {
                    StageManager.getInstance().addPreFinishActivity(current);
                    MADPLogger.i(current.getClass().getSimpleName(), "Add Pre Finish Activity Set:" + current);

                }
            } catch (Exception e) {
                // Routing errors are only logged; the context stays in the pool and no stage is
                // opened.
                MADPLogger.d("RouterOpen", "run: " + e.toString());

            }
        }
    }

    @Override
    public boolean accepts(Event event) {
        return "LaunchStage".equals(event.getCommand()) || "ReplaceStage".equals(event.getCommand());
    }
}
