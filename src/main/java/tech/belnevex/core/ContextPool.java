package tech.belnevex.core;

import java.util.concurrent.ConcurrentHashMap;

import worker.Context;

/**
 * 页面上下文池：键为传给页面的 __ContextID
 */
public class ContextPool {
    private static final ContextPool POOL = new ContextPool();

    private final ConcurrentHashMap<String, Context> contexts = new ConcurrentHashMap<>();

    public static ContextPool sharedPool() {
        return POOL;
    }

    public void put(String id, Context context) {
        contexts.put(id, context);
    }

    /**
     * The context of the stage whose bundle carries this __ContextID.
     */
    public Context get(String id) {
        return contexts.get(id);
    }
}
