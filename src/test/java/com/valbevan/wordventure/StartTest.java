/*
 * Checks that the first launch seeds the database without leaving cursors open, owns pack 0 with
 * its three templates, fills word types with their examples, and shows the four main menu buttons.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherSeedsTheDatabaseAndShowsTheMainMenu() {
        NavControllerActivity activity = start();
        // Runs right after start(), and AppTestBase reset the close guard before the test, so only
        // cursors opened while seeding are counted.
        assertEquals("cursors left open by seeding", List.of(), openCursors());

        assertTrue(DB.isStoryTemplatePackOwnedById(0));
        assertEquals(3, DB.getStoryTemplates(true).size());
        // Template 1 is My Robot, whose first blank is a Verb.
        assertEquals("Verbs are seeded with their examples", "run, sing, juggle, sneeze",
                DB.getTemplateTokensFromStoryTemplateId(DB.getStoryTemplates(true).get(1).getId())
                        .get(0).getWordType().getExamples());
        assertEquals("New Wordventure", ((Button) activity.findViewById(R.id.buttonNewWordventure)).getText());
        assertEquals("Read Wordventure", ((Button) activity.findViewById(R.id.buttonReadWordventure)).getText());
        assertEquals("Get More Wordventures", ((Button) activity.findViewById(R.id.buttonGetMoreWordventures)).getText());
        assertEquals("Company Info", ((Button) activity.findViewById(R.id.button_company_info)).getText());
    }
}
