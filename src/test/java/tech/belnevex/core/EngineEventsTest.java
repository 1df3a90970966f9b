/*
 * Drives the Engine as its worker would: each test opens activities through the base class, emits
 * one event carrying a command, and checks what the default handlers did to activities, dialogs,
 * analytics or the worker's Environ. The Engine and Router state set up in EngineTestBase is
 * shared by all tests, and emit runs the main looper so that each effect is visible right after
 * the call.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import ly.count.android.sdk.Countly;
import tech.belnevex.core.handlers.StageManager;
import tech.belnevex.core.resindex.ResourceIndexingDialog;
import worker.Environ;
import worker.Event;

/** One test per command the worker's events carry. */
@RunWith(RobolectricTestRunner.class)
public class EngineEventsTest extends EngineTestBase {

    @Test
    public void launchStageOpensMappedActivityWithItsContext() {
        Activity current = open(HomeActivity.class);
        Event event = emit("command", "LaunchStage", "module", "stage", "id", "12", "name", "Pay",
                "path", "/pay/index.js", "tag", "t1");

        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), started.getComponent().getClassName());
        // The context ID is the StageManager prefix plus the event's id, "12" here, and the pool
        // must hold the event's own context object under it.
        String id = StageManager.getInstance().getContextIdPrefix() + "12";
        assertEquals(id, started.getStringExtra("__ContextID"));
        assertSame(event.contextGet(), ContextPool.sharedPool().get(id));
        assertEquals("Pay", started.getStringExtra("__Name"));
        assertEquals("/pay/index.js", started.getStringExtra("__Path"));
        assertEquals("t1", started.getStringExtra("__Tag"));
    }

    @Test
    public void recordEventGoesToCountlyOnceStarted() {
        // Analytics must be started first; EngineRulesTest shows that events sent before this are
        // dropped.
        Engine.startBurialPointWithHost("https://stats.example.com");
        emit("command", "RecordEvent", "eventId", "login", "eventData", "{\"channel\":\"app\"}");

        List<Countly.Event> recorded = Countly.sharedInstance().getRecordedEvents();
        assertEquals(1, recorded.size());
        assertEquals("login", recorded.get(0).key);
        // The eventData JSON becomes the event's segmentation and the eventId its key, counted
        // once.
        assertEquals("app", recorded.get(0).segmentation.get("channel"));
        assertEquals(1, recorded.get(0).count);
    }

    @Test
    public void reloadReloadsReloadableActivity() {
        ReloadActivity current = open(ReloadActivity.class);
        emit("command", "Reload");
        // Reload is passed to the current activity, which counts it through its Reloadable method.
        assertEquals(1, current.reloads);
    }

    @Test
    public void changeListStartShowsIndexingDialogAndFinishDismissesIt() {
        open(HomeActivity.class);
        emit("command", "GetChangeList", "id", "Start");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResourceIndexingDialog);
        assertTrue(dialog.isShowing());

        emit("command", "GetChangeList", "id", "Finish");
        assertFalse(dialog.isShowing());
        // After a Finish, the next Start must make a new dialog owned by the activity that is
        // current at that time, not the earlier one.
        Activity next = open(StageActivity.class);
        emit("command", "GetChangeList", "id", "Start");
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void restartAppFinishesActivitiesAndLaunchesApp() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = HomeActivity.class.getName();
        // Robolectric resolves the launcher intent only if it is registered, so HomeActivity is
        // set as the app's launch entry before RestartApp.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        Activity first = open(HomeActivity.class);
        Activity second = open(StageActivity.class);

        emit("command", "RestartApp");

        assertTrue(first.isFinishing() && second.isFinishing());
        // After the restart no activity is recorded as current, and the launcher activity is
        // started fresh with CLEAR_TOP.
        assertNull(AppManagerDelegate.getInstance().currentActivity());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void updateErrorDialogRetriesWithChoiceOneOrExits() {
        Activity current = open(HomeActivity.class);
        Event event = emit("command", "UpdateError", "id", "E100", "name", "资源更新失败");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("资源更新失败", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is run before the
        // event's choice is read.
        idle();
        assertEquals(1L, event.getChoice());

        Event second = emit("command", "UpdateError", "id", "E100", "name", "资源更新失败");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button sets choice -1, finishes the activity and kills the process, which
        // the shadow records instead of dying.
        assertEquals(-1L, second.getChoice());
        assertTrue(current.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void grayReleaseWithoutAlertDownloadsAtOnce() throws InterruptedException {
        open(HomeActivity.class);
        final Environ environ = Engine.getWorker().getEnviron();
        emit("command", "GrayRelease", "name", "{\"GrayRelease\":{\"isAlert\":false}}");

        // The gray-release handling runs in background work, so the test polls until the worker's
        // Environ shows the choice "yes".
        waitFor(() -> "yes".equals(environ.getEnv("worker_userchoice")));
        assertEquals("0", environ.getEnv("worker_downloadpers"));
        assertNull(ShadowDialog.getLatestDialog());
        // Sets the progress to 100, the value the gray-release tests in EngineRulesTest use to end
        // the download display.
        environ.setEnv("worker_downloadpers", "100");
    }
}
