// Stand-in for the Go service worker's binding (worker package): the environment shared by app and worker.
package worker;

import java.util.concurrent.ConcurrentHashMap;

public class Environ {
    private final ConcurrentHashMap<String, String> env = new ConcurrentHashMap<>();

    public void setEnv(String key, String value) {
        env.put(key, value);
    }

    /** Like a Go string, an unset key reads as "". */
    public String getEnv(String key) {
        String value = env.get(key);
        return value == null ? "" : value;
    }
}
