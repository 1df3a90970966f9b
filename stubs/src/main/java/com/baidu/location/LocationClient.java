// Stand-in for Baidu's LocationClient: while started, hands its listeners each fix the host's
// location source (feed) gives for its application.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final List<LocationClient> CLIENTS = new ArrayList<>();
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        CLIENTS.add(this);
    }

    /** Host side: a fix from the location source; each started client of the context's application gets it now. */
    public static void feed(Context context, BDLocation fix) {
        for (LocationClient client : clientsOf(context)) {
            for (int i = 0; client.started && i < client.listeners.size(); i++) {
                client.listeners.get(i).onReceiveLocation(fix);
            }
        }
    }

    /** Host side: the clients made for the context's application. */
    public static List<LocationClient> clientsOf(Context context) {
        List<LocationClient> found = new ArrayList<>();
        for (LocationClient client : CLIENTS) {
            if (client.context == context.getApplicationContext()) {
                found.add(client);
            }
        }
        return found;
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }
    public LocationClientOption getLocOption() { return option; }
    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }
    public void start() { started = true; }
    public void stop() { started = false; }
    public boolean isStarted() { return started; }
}
