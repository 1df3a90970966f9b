/*
 * Turns a GrayRelease command into an update prompt or a direct start of GrayReleaseTask. handle
 * parses the event's name as JSON on a background thread and takes out its "GrayRelease" object.
 * On the main thread it either starts the task at once (isAlert false) or shows a dialog: the
 * built-in GrayDialog when no GrayUIListener was given, otherwise the listener's own UI. Every
 * accept path sets "worker_downloadpers" to "0", starts the task with the shared Environ, then
 * records "yes" under "worker_userchoice"; cancel records "no".
 */
package tech.belnevex.core.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.gray.GrayDialog;
import tech.belnevex.core.gray.GrayReleaseTask;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 灰度发布
 */
public class GrayReleaseHandler implements EventHandler {

    /**
     * Optional UI hook; when null, handle falls back to the built-in GrayDialog.
     */
    private GrayUIListener listener;

    /**
     * Leaves listener null, so prompts always use GrayDialog.
     */
    public GrayReleaseHandler() {

    }

    public GrayReleaseHandler(GrayUIListener listener) {
        this.listener = listener;
    }


    /**
     * Fills default title and content into the passed JSON itself, then hands it to the listener.
     * If "buttons" is absent, nothing is shown and the Environ is not touched.
     */
    private void showWithListener(final JSONObject json, final Environ environ) {
        // The placeholders are written into the map, so the listener always finds both keys.
        if (!json.containsKey("title")) {
            json.put("title", "标题");
        }
        if (!json.containsKey("content")) {
            json.put("content", "内容");
        }
        if (json.containsKey("buttons")) {
            listener.showDialog(json, new GrayUIListener.GrayBtnClickCallBack() {
                @Override
                public void onCancelClick(boolean isDownload) {
                    MADPLogger.d("Gray Release Cancel Click");
                    environ.setEnv("worker_userchoice", "no");
                }

                @Override
                public void onOkClick(boolean isDownload) {
                    MADPLogger.d("Gray Release OK Click");
                    // The percentage is reset before the task starts. isAlert defaults to true
                    // when missing. Only this path also hands the listener to the task.
                    environ.setEnv("worker_downloadpers", "0");
                    new GrayReleaseTask(json.containsKey("isAlert") ? json.getBooleanValue("isAlert") : true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, environ);
                    environ.setEnv("worker_userchoice", "yes");
                }
            });
        }
    }

    /**
     * Buttons are added only when both "isForce" and "buttons" exist; otherwise the dialog shows
     * title and content with no buttons. Forced mode adds just the first "ok" entry. Non-forced
     * mode adds each "ok" and "cancel" entry in array order, and the flag passed to addButton is
     * true only for the last entry: [cancel, ok] gives cancel false and ok true.
     */
    private void showGrayDialog(final JSONObject json, final Environ environ) {
        //创建并显示灰度Dialog
        final GrayDialog dialog = new GrayDialog(AppManagerDelegate.getInstance().currentActivity());
        dialog.setTitleText(json.containsKey("title") ? json.getString("title") : "标题");
        dialog.setContentText(json.containsKey("content") ? json.getString("content") : "内容");
        if (json.containsKey("isForce")) {
            if (json.containsKey("buttons")) {
                JSONArray buttons = json.getJSONArray("buttons");
                boolean isForce = json.getBooleanValue("isForce");
                if (isForce) {
                    // Forced: scan for the first "ok" entry only; any cancel entry is ignored.
                    for (int i = 0; i < buttons.size(); i++) {
                        JSONObject button = buttons.getJSONObject(i);
                        if ("ok".equals(button.getString("key"))) {
                            // In forced mode the addButton flag is always true.
                            dialog.addButton(AppManagerDelegate.getInstance().currentActivity(), button.getString("value"), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guarded so a dismiss on an already closed dialog is skipped.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    environ.setEnv("worker_downloadpers", "0");
                                    // Same accept sequence as the listener path, but without
                                    // passing the listener to the task.
                                    new GrayReleaseTask(json.containsKey("isAlert") ? json.getBooleanValue("isAlert") : true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, environ);
                                    environ.setEnv("worker_userchoice", "yes");
                                }
                            });
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < buttons.size(); i++) {
                        JSONObject button = buttons.getJSONObject(i);
                        if ("ok".equals(button.getString("key"))) {
                            // Entries whose key is neither "ok" nor "cancel" are skipped.
                            dialog.addButton(AppManagerDelegate.getInstance().currentActivity(), button.getString("value"), i == buttons.size() - 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    environ.setEnv("worker_downloadpers", "0");
                                    new GrayReleaseTask(json.containsKey("isAlert") ? json.getBooleanValue("isAlert") : true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, environ);
                                    environ.setEnv("worker_userchoice", "yes");
                                }
                            });
                        }
                        if ("cancel".equals(button.getString("key"))) {
                            dialog.addButton(AppManagerDelegate.getInstance().currentActivity(), button.getString("value"), i == buttons.size() - 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Cancel records the refusal only; no task is started.
                                    environ.setEnv("worker_userchoice", "no");
                                }
                            });

                        }
                    }
                }
            }
        }
        // Shown even when no button was added.
        dialog.show();
    }

    @Override
    public void handle(final Application application, final ServiceWorker worker, final Event event, final Environ environ) {
        // Parsing runs in doInBackground; onPostExecute delivers the result back on the main
        // thread, where dialogs can be built.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                MADPLogger.d("Engine::AsyncTask::doInBackground::params = [" + params + "]");
                // The event name carries the payload as JSON text, e.g.
                // {"GrayRelease":{"title":"t","isAlert":true}} yields the inner object.
                if (event != null && !TextUtils.isEmpty(event.getName())) {
                    JSONObject grayReleaseJSON = JSON.parseObject(event.getName());
                    MADPLogger.d("dealGrayRelease::grayReleaseJSON = [" + grayReleaseJSON + "]");
                    if (grayReleaseJSON != null && grayReleaseJSON.containsKey("GrayRelease")) {
                        JSONObject grayRelease = grayReleaseJSON.getJSONObject("GrayRelease");
                        if (grayRelease != null) {
                            return grayRelease;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // No GrayRelease object was found: nothing is shown and the Environ is left
                // unchanged.
                if (json == null) {
                    return;
                }
                Activity activity = AppManagerDelegate.getInstance().currentActivity();
                // Without a live activity the prompt is dropped and no choice is recorded.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Explicit isAlert false means a silent accept: the task starts with false and
                    // "yes" is recorded, with no dialog.
                    if (json.containsKey("isAlert") && !json.getBooleanValue("isAlert")) {
                        environ.setEnv("worker_downloadpers", "0");
                        new GrayReleaseTask(json.containsKey("isAlert") ? json.getBooleanValue("isAlert") : true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, environ);
                        environ.setEnv("worker_userchoice", "yes");
                    } else {
                        if (listener == null) {
                            showGrayDialog(json, environ);
                        } else {
                            showWithListener(json, environ);
                        }
                    }
                } else {
                    MADPLogger.d("dealGrayRelease::activity not exist or isFinishing , isDestroyed");
                }
            }
        }.execute();
    }


    @Override
    public boolean accepts(Event event) {
        // Matches by command only; the actual payload travels in the event's name.
        return "GrayRelease".equals(event.getCommand());
    }
}
