package tech.belnevex.core.handlers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面（stage）管理：上下文 ID 前缀，以及被替换、待关闭的页面
 */
public class StageManager {
    private static final StageManager INSTANCE = new StageManager();

    /**
     * Context IDs are the worker's event IDs behind this prefix, so IDs from this process's worker
     * never meet those of an earlier process.
     */
    private final int contextIdPrefix = android.os.Process.myPid();

    private final List<Activity> preFinishActivities = new ArrayList<>();

    public static StageManager getInstance() {
        return INSTANCE;
    }

    public int getContextIdPrefix() {
        return contextIdPrefix;
    }

    /**
     * Queues an activity that a new stage replaces; it is finished once that stage has started.
     */
    public synchronized void addPreFinishActivity(Activity activity) {
        preFinishActivities.add(activity);
    }

    /**
     * Called when an activity starts: finishes the queued activities other than it.
     */
    public void finishPreFinishActivities(Activity started) {
        List<Activity> finishing = new ArrayList<>();
        synchronized (this) {
            if (preFinishActivities.isEmpty() || preFinishActivities.contains(started)) {
                return;
            }
            finishing.addAll(preFinishActivities);
            preFinishActivities.clear();
        }
        for (Activity activity : finishing) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
