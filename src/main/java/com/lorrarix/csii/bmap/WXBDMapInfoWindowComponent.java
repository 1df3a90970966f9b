package com.lorrarix.csii.bmap;

import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * An info-window child of WXBDMapViewComponent, as kept in its info-window cache.
 */
public class WXBDMapInfoWindowComponent extends WXComponent<View> {

    public WXBDMapInfoWindowComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
