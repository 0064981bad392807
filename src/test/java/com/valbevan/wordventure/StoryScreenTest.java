/*
 * Exercises the story screen reached from Read Wordventure: editing words in a second activity,
 * sharing the story as a PNG once storage permission is granted, and the toolbar items that belong
 * to the story. openStory returns the controller rather than the activity, so a test can pause and
 * resume the story around an edit.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest extends AppTestBase {
    /**
     * The share action asks for this permission with request code 1234.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opens a saved "My Robot" story from the main menu's Read Wordventure.
     */
    static ActivityController<NavControllerActivity_> openStory() {
        ActivityController<NavControllerActivity_> main = launch(null);
        addRobotStory(1, "dance", "toaster", "Zap", "seven", "soggy");
        main.get().findViewById(R.id.buttonReadWordventure).performClick();
        idle();
        shadowOf(list(main.get())).performItemClick(0);
        idle();
        return main;
    }

    @Test
    public void editChangesTheWordsInItsOwnActivityAndTheStoryShowsThem() {
        ActivityController<NavControllerActivity_> story = openStory();
        shadowOf(story.get()).clickMenuItem(R.id.action_edit);
        // Pausing the story as a real switch of activities would lets resume() below redraw it
        // with the edited word.
        story.pause();

        NavControllerActivity edit = next(story.get()).get();
        Bundle args = edit.getBundleForFragment();
        // The edit runs with the flag that makes Done finish the activity.
        assertTrue(args.getBoolean(StoryWordEntryFragment_.SHOULD_FINISH_WHEN_DONE_ARG));
        ListView words = list(edit);
        ((EditText) words.getAdapter().getView(0, null, words).findViewById(R.id.templateTokenInput)).setText("sing");
        // Row 5 is the Done row after the five blanks, and only the first word changes.
        words.getAdapter().getView(5, null, words).findViewById(R.id.buttonDone).performClick();
        assertTrue(edit.isFinishing());

        story.resume();
        assertEquals("My robot can sing faster than a toaster. Every morning it says Zap and makes me seven soggy pancakes.",
                text(story.get(), R.id.storyTextTV));
    }

    @Test
    public void shareAsksForStorageThenRendersThePngAndOffersItToAChooser() throws Exception {
        NavControllerActivity activity = openStory().get();
        Application app = RuntimeEnvironment.getApplication();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The first share has no grant yet, so it only requests permission, and Robolectric
        // records the request activity.
        assertEquals(1234, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Grants the permission to the app and then delivers the result the system would send,
        // after which the PNG is shared.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(1234, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertSharedPng(shadowOf(activity).getNextStartedActivity());

        // granted already: no new request, straight to the image
        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle();
        assertSharedPng(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A PNG share is a chooser wrapping ACTION_SEND whose stream points at a file that decodes as
     * a bitmap.
     */
    private static void assertSharedPng(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(png.getPath().endsWith(".png"));
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
    }

    @Test
    public void menuItemsShowOnlyWhileTheStoryIsOnTop() {
        NavControllerActivity activity = openStory().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_edit));
        assertNotNull(menu.findItem(R.id.action_share));

        // Any other fragment on top must take the story's items off the toolbar menu.
        activity.pushFragment(new AboutUsFragment_());
        idle();
        assertNull(menu.findItem(R.id.action_edit));
        assertNull(menu.findItem(R.id.action_share));
    }
}
