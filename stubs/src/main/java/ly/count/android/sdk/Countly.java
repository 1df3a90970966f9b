// Stand-in for the project's build of the Countly analytics SDK (ly.count.android.sdk): keeps the
// events it records in memory, where a caller can read them, instead of sending them to the host.
package ly.count.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Countly {
    /** One recorded event. */
    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;
        public final double sum;

        Event(String key, Map<String, String> segmentation, int count, double sum) {
            this.key = key;
            this.segmentation = segmentation;
            this.count = count;
            this.sum = sum;
        }
    }

    private static final Countly INSTANCE = new Countly();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile String serverURL;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized Countly init(Context context, String serverURL, String appKey) {
        if (serverURL == null || serverURL.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("valid serverURL and appKey are required");
        }
        this.serverURL = serverURL;
        return this;
    }

    public boolean isInitialized() {
        return serverURL != null;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        if (!isInitialized()) {
            throw new IllegalStateException("Countly.sharedInstance().init must be called before recordEvent");
        }
        events.add(new Event(key, segmentation, count, sum));
    }

    /** The events recorded since the session began. */
    public List<Event> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    /** Ends the session as the app exits: later events need a new init. */
    public synchronized void exitAPP() {
        serverURL = null;
        events.clear();
    }
}
