// Stand-in for the Weex engine's WXSDKInstance: one rendered Weex page. It holds the page's context and
// hands the events that components fire to the page's script, here an EventListener that the host sets.
package com.taobao.weex;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {

    /**
     * The page's script side: receives each event fired on an element of the page.
     */
    public interface EventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private final Context mContext;
    private EventListener mEventListener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void fireEvent(String ref, String type) {
        fireEvent(ref, type, new HashMap<String, Object>());
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(ref, type, params);
        }
    }
}
