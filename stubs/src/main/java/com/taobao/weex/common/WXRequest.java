// Stand-in for the Weex SDK's request: what a Weex page asks the HTTP adapter to send.
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {
    /** Request headers, name to value. */
    public Map<String, String> paramMap;
    public String url;
    public String method;
    public String body;
    /** Weex's default timeout is 3000 ms. */
    public int timeoutMs = 3000;
}
