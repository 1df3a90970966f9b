// Stand-in for the Weex engine's JSCallback: the script function passed to a JS method, called back
// with the method's answer.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
