package tech.belnevex.core.utils;

/**
 * MADP 全局配置
 */
public class MADConfig {
    /**
     * When true, Weex requests to 127.0.0.1 go over the network (OkHttp) instead of the engine's
     * local API.
     */
    public static boolean disableLocalApi = false;
}
