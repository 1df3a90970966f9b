/*
 * Shows and hides resource-indexing progress for GetChangeList events. An event ID of "Start"
 * shows progress and "Finish" hides it; other IDs are ignored. Both steps are posted to the main
 * looper, so they run on the main thread in the order posted. When a ResourcIndexingListener was
 * given it gets the calls; otherwise the built-in ResourceIndexingDialog is used and kept in a
 * field between Start and Finish.
 */
package tech.belnevex.core.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.resindex.ResourceIndexingDialog;
import tech.belnevex.core.resindex.ResourcIndexingListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 资源索引进度展示
 */
public class ResourceIndexingHandler implements EventHandler {
    private static final String TAG = "ResourceIndexingEvent";
    /**
     * Created on the first Start event and reused by later ones while the same activity is in
     * front. It is only touched inside main-thread runnables.
     */
    private ResourceIndexingDialog indexingDialog;
    /**
     * When non-null it replaces the built-in dialog, and the dialog field then stays null.
     */
    private ResourcIndexingListener indexingListener = null;

    public ResourceIndexingHandler(ResourcIndexingListener listener) {
        this.indexingListener = listener;
    }

    //监听的回调
    @Override
    public void handle(Application application, ServiceWorker worker, final Event event, final Environ environ) {
        //客户端创建的后台加载页进行展示
        if ("Start".equals(event.getID())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Activity activity = AppManagerDelegate.getInstance().currentActivity();
                    MADPLogger.d(TAG, "syncStart activity=" + activity + " ; indexingListener = " + indexingListener);
                    if (indexingListener == null) {
                        if (activity == null) {
                            return;
                        }
                        // A new dialog is built unless the held one reports the current activity
                        // as its owner.
                        if (indexingDialog == null || indexingDialog.getOwnerActivity() != activity) {
                            indexingDialog = new ResourceIndexingDialog(activity);
                        }
                        indexingDialog.show();
                    } else {
                        // The listener gets the current activity even when it is null.
                        indexingListener.startIndexing(activity);
                    }
                }
            });
        } else if ("Finish".equals(event.getID())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    MADPLogger.d(TAG, "syncFinish ; indexingListener = " + indexingListener);
                    if (indexingListener == null) {
                        // Dismisses the last dialog built, which may belong to an earlier
                        // activity; a Finish with no prior Start does nothing.
                        if (indexingDialog != null) {
                            indexingDialog.dismiss();
                        }
                    } else {
                        Activity activity = AppManagerDelegate.getInstance().currentActivity();
                        // Reads the current activity again, which may differ from the one passed
                        // at Start.
                        indexingListener.finishIndexing(activity);
                    }

                }
            });

        }
    }

    @Override
    public boolean accepts(Event event) {
        return "GetChangeList".equals(event.getCommand());
    }
}
