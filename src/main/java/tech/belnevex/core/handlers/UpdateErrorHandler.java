/*
 * Reports an update failure on the main thread. It either passes the activity and event to
 * UpdateErrorListener or shows a built-in dialog that cannot be cancelled. Its "重试" button answers
 * the event with choice 1, and "退出" calls exitApp. When no live activity is in front, nothing is
 * shown and the event gets no answer.
 */
package tech.belnevex.core.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.R;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 更新错误提示
 */
public class UpdateErrorHandler implements EventHandler {
    /**
     * Fixed at construction; when true, errorListener is called without a null check.
     */
    private boolean useCustomDialog;
    private UpdateErrorListener errorListener = null;

    public UpdateErrorHandler(boolean useCustomDialog, UpdateErrorListener listener) {
        this.useCustomDialog = useCustomDialog;
        this.errorListener = listener;
    }

    @Override
    public void handle(Application application, ServiceWorker worker, final Event event, Environ environ) {
        // Posted to the main looper so the dialog is built on the UI thread whatever thread handle
        // runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The event ID carries the error code and the name carries the message shown in
                // the dialog.
                MADPLogger.d(UpdateErrorHandler.class.getSimpleName(), "Engine::UpdateError::ID[CODE]:" + event.getID() + " ,Name:" + event.getName());
                final Activity activity = AppManagerDelegate.getInstance().currentActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (useCustomDialog) {
                        errorListener.showCustomDialog(activity, event);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ErrorDialogTheme);
                        builder.setTitle("错误");
                        builder.setMessage(event.getName());
                        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int pos) {
                                // 1 is the only choice this class sends back to the event.
                                event.updateChoice(1L);
                            }

                        });
                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int pos) {
                                AppManagerDelegate.getInstance().exitApp();
                            }
                        });
                        AlertDialog alert = builder.create();
                        // Back press and outside taps cannot close it, so the user must pick retry
                        // or exit.
                        alert.setCancelable(false);
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                }
            }
        });
    }

    @Override
    public boolean accepts(Event event) {
        return "UpdateError".equals(event.getCommand());
    }
}
