// Stand-in for the Weex engine's WXComponent: the base of a native component in a Weex page. The engine
// (here the host) makes it, creates its view, lays the view out, sets its props, calls its JS methods
// and passes it the activity's lifecycle; the component fires events to the page through its instance.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public T getHostView() {
        return mHost;
    }

    /**
     * The engine's first step once the component exists: makes its host view.
     */
    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    /**
     * A component with no view of its own (e.g. one that draws on its parent) keeps this.
     */
    protected T initComponentHostView(Context context) {
        return null;
    }

    /**
     * The engine's layout pass: the component's box as the page's layout worked it out, in px.
     */
    public void setLayout(int width, int height, int left, int top, int right, int bottom) {
        if (mHost != null) {
            setHostLayoutParams(mHost, width, height, left, top, right, bottom);
        }
    }

    /**
     * Weex places each view in its parent by margins, as in a FrameLayout.
     */
    protected void setHostLayoutParams(T host, int width, int height, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        host.setLayoutParams(params);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
