// Stand-in for the Go service worker's binding (worker package): one event the worker sends to the app.
package worker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final JSONObject json;
    private final Context context;
    private volatile long choice = -1;

    /**
     * Built from the worker's JSON form: command, module, id, name, path, tag, eventId,
     * eventData and params (the context's parameters).
     */
    public Event(String json) {
        this.json = JSON.parseObject(json);
        Map<String, String> params = this.json.containsKey("params")
                ? this.json.getObject("params", new TypeReference<Map<String, String>>() {
        }) : new HashMap<String, String>();
        this.context = new Context(params);
    }

    private String get(String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    public String getCommand() {
        return get("command");
    }

    public String getModule() {
        return get("module");
    }

    public void setModule(String module) {
        json.put("module", module);
    }

    public String getName() {
        return get("name");
    }

    public String getID() {
        return get("id");
    }

    public String getPath() {
        return get("path");
    }

    public String getTag() {
        return get("tag");
    }

    public Context contextGet() {
        return context;
    }

    public String getEventID() {
        return get("eventId");
    }

    public String getEventData() {
        return get("eventData");
    }

    /** Answers the event; the worker waiting on it reads the choice with getChoice. */
    public void updateChoice(long choice) {
        this.choice = choice;
    }

    /** The answer given with updateChoice, -1 while none. */
    public long getChoice() {
        return choice;
    }
}
