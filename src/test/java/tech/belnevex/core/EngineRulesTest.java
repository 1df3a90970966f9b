/*
 * Tests the branches inside the handlers: how LaunchStage params pick a mapped callback, openext
 * and ReplaceStage, when analytics drop events, custom listeners that take the place of the
 * built-in dialogs, and the gray-release dialog's buttons, back key and progress. Tests that need
 * other handlers call init again with them after the base class's setup. Gray-release work runs
 * off the main thread, so those tests poll with waitFor or make the AsyncTask executor run inline.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ly.count.android.sdk.Countly;
import tech.belnevex.core.gray.GrayDialog;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.handlers.GrayReleaseHandler;
import tech.belnevex.core.handlers.ResourceIndexingHandler;
import tech.belnevex.core.handlers.UpdateErrorHandler;
import tech.belnevex.core.resindex.ResourcIndexingListener;
import worker.Environ;
import worker.Event;

/** The rules and branches that the handlers rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest extends EngineTestBase {
    /**
     * Records each callback route as module:name in the order the callbacks ran.
     */
    private final List<String> opened = new ArrayList<>();

    private void mapCallback(final String module) {
        // Maps the module to a callback instead of an activity, so opening it adds to the list and
        // starts nothing.
        Router.sharedRouter().map(module, (bundle, context) -> opened.add(module + ":" + bundle.getString("__Name")));
    }

    @Test
    public void launchParamsConvertTheModuleAndUnknownModulesAreOnlyLogged() {
        mapCallback("translucent");
        mapCallback("heightScale");
        // Each event names the module "stage"; the assert shows x-pluginmodule and x-transparent
        // send it to translucent, while x-heightScale sends it to heightScale.
        emit("command", "LaunchStage", "module", "stage", "name", "a", "params", Collections.singletonMap("x-pluginmodule", "bottom"));
        emit("command", "LaunchStage", "module", "stage", "name", "b", "params", Collections.singletonMap("x-transparent", "yes"));
        JSONObject both = new JSONObject();
        both.put("x-pluginmodule", "top");
        both.put("x-heightScale", "0.5");
        emit("command", "LaunchStage", "module", "stage", "name", "c", "params", both);
        emit("command", "LaunchStage", "module", "nowhere", "name", "d");
        assertEquals(Arrays.asList("translucent:a", "translucent:b", "heightScale:c"), opened);
        // The unknown module, and the stage events that were turned into callbacks, start no
        // activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openextOpensThePathOutsideTheApp() {
        Activity current = open(HomeActivity.class);
        emit("command", "LaunchStage", "module", "openext", "path", "https://example.com/help");
        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/help", started.getDataString());
    }

    @Test
    public void replaceStageFinishesThePreviousActivityOnceTheNewStageStarts() {
        Activity previous = open(HomeActivity.class);
        emit("command", "ReplaceStage", "module", "stage", "id", "7");
        // The previous activity stays alive until the new stage has been created, so a failed
        // launch does not leave the app without a screen.
        assertFalse(previous.isFinishing());

        // Building the activity from the started intent runs its setup, and only then is the
        // previous one finishing.
        Robolectric.buildActivity(StageActivity.class, shadowOf(previous).getNextStartedActivity()).setup();
        assertTrue(previous.isFinishing());
    }

    @Test
    public void replaceStageWithCallbackFinishesTheCurrentActivityFirst() {
        mapCallback("scan");
        Activity current = open(HomeActivity.class);
        emit("command", "ReplaceStage", "module", "scan", "name", "s");
        // With a callback there is no new activity to wait for, so the current one is finished at
        // once and the callback then runs.
        assertTrue(current.isFinishing());
        assertEquals(Collections.singletonList("scan:s"), opened);
    }

    @Test
    public void recordEventIsDroppedBeforeCountlyStartsOrWithoutId() {
        emit("command", "RecordEvent", "eventId", "login", "eventData", "{}");
        Engine.startBurialPointWithHost("https://stats.example.com");
        emit("command", "RecordEvent", "eventData", "{}");
        // Neither event is recorded: the first came before analytics started, the second had no
        // eventId.
        assertTrue(Countly.sharedInstance().getRecordedEvents().isEmpty());
    }

    @Test
    public void indexingListenerReplacesTheDialogEvenWithoutActivity() {
        final List<String> calls = new ArrayList<>();
        // This init replaces the handlers from setup; with no activity open, both listener calls
        // get null.
        init(new ResourceIndexingHandler(new ResourcIndexingListener() {
            @Override
            public void startIndexing(Activity activity) {
                calls.add("start:" + activity);
            }

            @Override
            public void finishIndexing(Activity activity) {
                calls.add("finish:" + activity);
            }
        }));
        emit("command", "GetChangeList", "id", "Start");
        emit("command", "GetChangeList", "id", "Finish");
        assertEquals(Arrays.asList("start:null", "finish:null"), calls);
        // The listener takes the place of the built-in indexing dialog, so none is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void customUpdateErrorDialogIsShownByTheListenerOnlyOnALiveActivity() {
        final List<Event> shown = new ArrayList<>();
        init(new UpdateErrorHandler(true, (activity, event) -> shown.add(event)));
        emit("command", "UpdateError", "name", "no activity");
        // With no activity open the listener is not called, and the event gets no dialog.
        assertTrue(shown.isEmpty());

        open(HomeActivity.class);
        Event event = emit("command", "UpdateError", "name", "failed");
        assertEquals(Collections.singletonList(event), shown);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Two buttons, ok and cancel, each given as a key and a label.
     */
    private static final String BUTTONS = "\"buttons\":[{\"key\":\"ok\",\"value\":\"更新\"},{\"key\":\"cancel\",\"value\":\"取消\"}]";

    private ViewGroup grayButtons(String json) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        emit("command", "GrayRelease", "name", "{\"GrayRelease\":{\"title\":\"新版本\"," + json + "}}");
        // Waits for a GrayDialog other than the one shown before, since a dialog from an earlier
        // call may still be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrayDialog && ShadowDialog.getLatestDialog() != before);
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.core_gray_buttons);
    }

    @Test
    public void grayDialogOffersOkAndCancelUnlessForcedAndShowsTheDownload() throws InterruptedException {
        open(HomeActivity.class);
        Environ environ = Engine.getWorker().getEnviron();
        ViewGroup optional = grayButtons("\"isForce\":false," + BUTTONS);
        // Two buttons give three children in the button container, and the button at index 2 is
        // the one whose click sets the choice "no".
        assertEquals(3, optional.getChildCount());
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back does not close a dialog that has buttons, forced or not.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        optional.getChildAt(2).performClick();
        assertEquals("no", environ.getEnv("worker_userchoice"));
        // Cancelling sets the choice "no" and clears the progress to "".
        assertEquals("", environ.getEnv("worker_downloadpers"));

        ViewGroup forced = grayButtons("\"isForce\":true," + BUTTONS);
        // A forced update leaves one child, whose click accepts the update.
        assertEquals(1, forced.getChildCount());
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        forced.getChildAt(0).performClick();
        assertEquals("yes", environ.getEnv("worker_userchoice"));
        // After accepting, the content area shows the progress; setting it to 100 closes the
        // dialog.
        waitFor(() -> "0%".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_gray_content)).getText().toString()));
        environ.setEnv("worker_downloadpers", "100");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grayDialogWithoutButtonsClosesOnBack() throws InterruptedException {
        open(HomeActivity.class);
        assertEquals(0, grayButtons("\"content\":\"今晚升级\"").getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.core_gray_title)).getText().toString());
        assertEquals("今晚升级", ((TextView) dialog.findViewById(R.id.core_gray_content)).getText().toString());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // Closing by back makes no choice, so the worker's choice stays empty.
        assertEquals("", Engine.getWorker().getEnviron().getEnv("worker_userchoice"));
    }

    @Test
    public void grayEventNamedNullIsDropped() {
        // Runs AsyncTask work inline on the calling thread, so the result is known as soon as emit
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(HomeActivity.class);
        emit("command", "GrayRelease", "name", "null");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grayListenerGetsFilledJsonAndTheDownloadProgress() throws InterruptedException {
        final List<Object> seen = new ArrayList<>();
        init(new GrayReleaseHandler(new GrayUIListener() {
            @Override
            public void showDialog(JSONObject json, GrayBtnClickCallBack callBack) {
                seen.add(json.getString("title"));
                callBack.onOkClick(true);
            }

            @Override
            public void showProgress(int percent) {
                seen.add(percent);
            }
        }));
        open(HomeActivity.class);
        final Environ environ = Engine.getWorker().getEnviron();
        emit("command", "GrayRelease", "name", "{\"GrayRelease\":{" + BUTTONS + "}}");
        waitFor(() -> seen.contains(0));
        // The event gave no title, yet the listener gets "标题", so the handler fills the title in
        // before calling it.
        assertEquals("标题", seen.get(0));
        assertEquals("yes", environ.getEnv("worker_userchoice"));

        environ.setEnv("worker_downloadpers", "100");
        // Progress reported through the Environ reaches the listener as numbers, 0 first and then
        // 100.
        waitFor(() -> seen.contains(100));
    }
}
