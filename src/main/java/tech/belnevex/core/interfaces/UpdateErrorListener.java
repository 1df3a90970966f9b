/*
 * Hook for showing an app's own update error prompt for a worker event.
 */
package tech.belnevex.core.interfaces;

import android.app.Activity;

import worker.Event;

/**
 * 自定义更新错误提示：重试时调用 event.updateChoice(1)
 */
public interface UpdateErrorListener {
    void showCustomDialog(Activity activity, Event event);
}
