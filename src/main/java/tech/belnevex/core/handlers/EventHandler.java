/*
 * Contract for event handlers: accepts picks the events a handler takes, and handle acts on them.
 */
package tech.belnevex.core.handlers;

import android.app.Application;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * 任务执行基类
 */
public interface EventHandler {
    void handle(Application application, ServiceWorker worker, Event event, Environ environ);

    boolean accepts(Event event);
}
