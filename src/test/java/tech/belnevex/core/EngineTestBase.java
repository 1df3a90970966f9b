/*
 * Gives the Engine tests a started environment: before each test the Engine is set up with the
 * test application and its default handlers, and the routes home and stage are mapped to two empty
 * activities; after each test every activity is finished and analytics are stopped, so no state
 * leaks into the next test. Subclasses send worker events through emit, which runs the main
 * looper, and use waitFor when the effect comes from background work.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ly.count.android.sdk.Countly;
import tech.belnevex.core.handlers.EventHandler;
import tech.belnevex.core.interfaces.Reloadable;
import worker.Event;

/** Starts the Engine as an app does and sends events as the worker would. */
public abstract class EngineTestBase {
    public static class HomeActivity extends Activity {
    }

    public static class StageActivity extends Activity {
    }

    public static class ReloadActivity extends Activity implements Reloadable {
        /**
         * Counts reload calls so a test can check how often the Engine reloaded the current
         * activity.
         */
        int reloads;

        @Override
        public void reload() {
            reloads++;
        }
    }

    protected Application app;

    @Before
    public void startEngine() {
        app = RuntimeEnvironment.getApplication();
        // Uses the default handlers; tests that need custom ones call init again with them.
        init();
        Router.sharedRouter().map("home", HomeActivity.class);
        Router.sharedRouter().map("stage", StageActivity.class);
    }

    @After
    public void stopApp() {
        // The activities and analytics are shared state, so they are reset here or the next test
        // would see them.
        AppManagerDelegate.getInstance().finishAllActivity();
        Countly.sharedInstance().exitAPP();
    }

    protected void init(EventHandler... handlers) {
        Engine.initEnvironment(app, handlers);
    }

    protected <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Builds the worker's event from key/value pairs and emits it, then runs the main looper. */
    protected Event emit(Object... keyValues) {
        JSONObject json = new JSONObject();
        // Args alternate key and value; each key must be a String, and an odd count fails on the
        // missing last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        Event event = new Event(json.toJSONString());
        Engine.getWorker().emit(event);
        idle();
        return event;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work of an AsyncTask has met the condition. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, running the main looper each time,
        // then fails if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
