// Stand-in for the Weex engine's BasicComponentData: what the page's DOM says of a component when the
// engine creates it (its ref, its type, its parent's ref).
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }
}
