// Stand-in for the Go service worker's binding (worker package): the parameters of a stage's context.
package worker;

import java.util.Map;

public class Context {
    private final Map<String, String> params;

    public Context(Map<String, String> params) {
        this.params = params;
    }

    /** An unset param reads as "", as a Go string would. */
    public String getParam(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
