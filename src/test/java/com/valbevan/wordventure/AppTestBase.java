package com.valbevan.wordventure;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.wordventure.util.IabHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * Robolectric keeps the app's classes loaded between tests, so the statics that hold a test's
 * database, billing state and activity are cleared before each one. Background tasks run at once
 * on the calling thread, so a test sees their outcome after idle().
 */
public abstract class AppTestBase {

    @Before
    public void resetStatics() throws Exception {
        for (String name : new String[]{"db", "dbHelper", "context"}) {
            Field field = DB.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IabHelper.answerPaid(false);
        BackgroundExecutor.setExecutor(Runnable::run);
        ShadowCloseGuard.reset();
    }

    /**
     * The DB methods that opened the cursors that were left open since the test began.
     */
    static List<String> openCursors() {
        List<String> methods = new ArrayList<>();
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            if (!open.getMessage().contains("AbstractCursor")) {
                continue;
            }
            for (StackTraceElement frame : open.getStackTrace()) {
                if (frame.getClassName().equals(DB.class.getName())) {
                    methods.add(frame.getMethodName());
                    break;
                }
            }
        }
        return methods;
    }

    /**
     * Starts the content-server stand-in on a free port and points the app's addresses at it.
     */
    static ContentServer startContentServer() throws IOException {
        ContentServer server = new ContentServer(Paths.get("stubs/contentserver"), 0);
        Utils.storyPackListURL = server.url(ContentServer.PACK_LIST_PATH);
        Utils.storyPackURL = server.url(ContentServer.STORY_PACK_PATH);
        ZOMG.reportURL = server.url(ContentServer.REPORT_PATH);
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static ActivityController<NavControllerActivity_> launch(Intent intent) {
        ActivityController<NavControllerActivity_> controller =
                Robolectric.buildActivity(NavControllerActivity_.class, intent).setup();
        idle();
        return controller;
    }

    static NavControllerActivity start() {
        return launch(null).get();
    }

    /**
     * The activity that the given one started last.
     */
    static ActivityController<NavControllerActivity_> next(NavControllerActivity from) {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    static Fragment top(NavControllerActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.navrootlayout);
    }

    static ListView list(NavControllerActivity activity) {
        return (ListView) top(activity).getView().findViewById(R.id.listView);
    }

    static String text(NavControllerActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /**
     * Types one word per blank into the word entry on top and returns its Done button, checking
     * that Done stays disabled while a blank is empty.
     */
    static View fillIn(NavControllerActivity activity, String... words) {
        ListView listView = list(activity);
        ListAdapter adapter = listView.getAdapter();
        View done = adapter.getView(words.length, null, listView).findViewById(R.id.buttonDone);
        for (int i = 0; i < words.length; i++) {
            assertFalse(done.isEnabled());
            ((EditText) adapter.getView(i, null, listView).findViewById(R.id.templateTokenInput)).setText(words[i]);
        }
        return done;
    }

    /**
     * Stores a "My Robot" story as word entry does: one word per blank.
     */
    static Story addRobotStory(long creationDate, String... words) {
        StoryTemplate robot = DB.getStoryTemplates(true).get(1);
        long id = DB.addStory(robot.getName(), creationDate, robot.getId());
        Story story = new Story(robot.getName(), creationDate, id, robot.getId());
        List<StoryWord> storyWords = story.getStoryWords();
        for (int i = 0; i < words.length; i++) {
            storyWords.get(i).setText(words[i]);
            DB.saveStoryWord(storyWords.get(i));
        }
        return story;
    }
}
