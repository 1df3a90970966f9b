// Stand-in for the Weex SDK's response: what the HTTP adapter hands back to the Weex page.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
