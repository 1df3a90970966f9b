/*
 * One shared lifecycle callback that keeps the app's live activities in creation order, treating
 * the last as the current one. Creation adds an activity; destruction or a finish call through
 * this class removes it. The list is only touched while holding this object's lock, and finish()
 * is always called outside that lock. When an activity starts, StageManager is told so it can
 * close the activities queued before.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import tech.belnevex.core.handlers.StageManager;

/**
 * Activity 栈管理，由 Application 的生命周期回调维护
 */
public class AppManagerDelegate implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly; Engine unregisters and then registers it, so repeated setup does not add it
     * twice.
     */
    private static final AppManagerDelegate INSTANCE = new AppManagerDelegate();

    /**
     * Live activities in creation order; the last one is the current activity.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppManagerDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized Activity currentActivity() {
        // Null when no activity is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes the current activity.
     */
    public void finishActivity() {
        // Does nothing when the list is empty.
        finishActivity(currentActivity());
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            // Removing before finishing moves currentActivity on at once; the later destroy
            // callback then finds nothing to remove.
            activities.remove(activity);
        }
        // Skips activities already closing, so finish is not asked twice.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        List<Activity> all;
        synchronized (this) {
            // Copies and empties the list under the lock, then finishes the copy outside it, so
            // the loop never walks the shared list.
            all = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every activity and ends the process.
     */
    public void exitApp() {
        finishAllActivity();
        // finish() only asks an activity to close, so the process ends without waiting for their
        // destroy callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An activity recreated by the system is a new object added at the end; its old object is
        // removed when destroyed.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The stage that replaced the queued activities is up, so they can go now.
        StageManager.getInstance().finishPreFinishActivities(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // A no-op for an activity that finishActivity has already removed.
        activities.remove(activity);
    }
}
