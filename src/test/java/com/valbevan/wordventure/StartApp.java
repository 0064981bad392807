/*
 * Launches the app the way the launcher would and prints each main menu label to standard output,
 * asserting nothing.
 */
package com.valbevan.wordventure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints the main menu's
 * labels: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The launch intent comes from the package manager, so the manifest's launcher entry picks
        // the activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valbevan.wordventure");
        NavControllerActivity activity =
                Robolectric.buildActivity(NavControllerActivity_.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the menu to be the parent of the New Wordventure button and casts every child to
        // Button.
        ViewGroup mainMenu = (ViewGroup) activity.findViewById(R.id.buttonNewWordventure).getParent();
        for (int i = 0; i < mainMenu.getChildCount(); i++) {
            System.out.println(((Button) mainMenu.getChildAt(i)).getText());
        }
    }
}
