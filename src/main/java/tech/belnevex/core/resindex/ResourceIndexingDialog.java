/*
 * Owned by the given activity and filled from the core_resource_indexing_dialog layout; back
 * presses and outside touches are ignored, so only a dismiss call closes it.
 */
package tech.belnevex.core.resindex;

import android.app.Activity;
import android.app.Dialog;

import tech.belnevex.core.R;

/**
 * 资源索引进度框：索引完成前不可关闭
 */
public class ResourceIndexingDialog extends Dialog {
    public ResourceIndexingDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(R.layout.core_resource_indexing_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
