/*
 * Forwards a RecordEvent to Countly as a custom event. The event ID becomes the key, and the event
 * data is parsed from a flat JSON object into a string map used as segmentation. The event is
 * dropped when Countly is not initialized or the ID is empty.
 */
package tech.belnevex.core.handlers;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 日志
 */
public class RecordEventHandler implements EventHandler {
    @Override
    public void handle(Application application, ServiceWorker worker, Event event, Environ environ) {
        if (event == null) return;
        if (Countly.sharedInstance().isInitialized()) {
            if (TextUtils.isEmpty(event.getEventID())) {
                return;
            }
            // Flat JSON such as {"page":"home"} becomes the segment page=home.
            Map<String, String> segments = JSON.parseObject(event.getEventData(), new TypeReference<Map<String, String>>() {
            });
            // Each event counts once, with sum 0.0.
            Countly.sharedInstance().recordEvent(event.getEventID(), segments, 1, 0.0d);
        } else {
            MADPLogger.d("Magician--[dealRecordEvent]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
        }
    }

    @Override
    public boolean accepts(Event event) {
        return "RecordEvent".equals(event.getCommand());
    }
}
