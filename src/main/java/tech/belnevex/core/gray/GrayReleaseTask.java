/*
 * Follows a download by polling the worker's worker_downloadpers value on a background thread
 * until it reaches 100, and publishes each new percentage. Each update is logged. When isAlert is
 * set, the update goes to the listener if one was given; otherwise it goes to a non-cancelable
 * GrayDialog opened on the current activity, which onPostExecute dismisses. The Environ must be
 * passed as the first execute argument.
 */
package tech.belnevex.core.gray;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.R;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;

/**
 * 灰度发布下载任务：跟随 worker 写入 worker_downloadpers 的下载进度直到完成
 */
public class GrayReleaseTask extends AsyncTask<Environ, Integer, Void> {
    /**
     * Poll interval: the environ value is read once every 200 ms until the download completes.
     */
    private static final long POLL_MS = 200;

    private final boolean isAlert;
    private final GrayUIListener listener;
    private GrayDialog progressDialog;

    public GrayReleaseTask(boolean isAlert) {
        this(isAlert, null);
    }

    public GrayReleaseTask(boolean isAlert, GrayUIListener listener) {
        this.isAlert = isAlert;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Environ... environs) {
        // -1 matches no real reading, so the first value, even 0, is always published.
        int last = -1;
        while (true) {
            String value = environs[0].getEnv("worker_downloadpers");
            // A missing or empty value counts as 0.
            int percent = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
            if (percent != last) {
                last = percent;
                publishProgress(percent);
            }
            if (percent >= 100) {
                return null;
            }
            SystemClock.sleep(POLL_MS);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        MADPLogger.d("GrayReleaseTask::download = [" + values[0] + "%]");
        if (!isAlert) {
            return;
        }
        if (listener != null) {
            listener.showProgress(values[0]);
            return;
        }
        // If there is no live activity yet, no dialog is made and the next update tries again.
        if (progressDialog == null) {
            Activity activity = AppManagerDelegate.getInstance().currentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            progressDialog = new GrayDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitleText(activity.getString(R.string.core_gray_downloading));
            progressDialog.show();
        }
        progressDialog.setContentText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
