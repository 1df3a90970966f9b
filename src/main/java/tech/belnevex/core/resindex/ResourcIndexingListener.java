/*
 * Callbacks around resource indexing, so an app can show its own progress.
 */
package tech.belnevex.core.resindex;

import android.app.Activity;

/**
 * 自定义资源索引进度展示；activity 可能为 null
 */
public interface ResourcIndexingListener {
    void startIndexing(Activity activity);

    void finishIndexing(Activity activity);
}
