/*
 * Covers saved stories: the Read Wordventure list, opening one, and the DB calls that delete,
 * list, find unfinished, rename and remove stories. Each test writes "My Robot" stories with
 * addRobotStory, and their creation dates double as labels for the order checks.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStoriesTest extends AppTestBase {

    private static List<Long> dates(List<Story> stories) {
        List<Long> dates = new ArrayList<>();
        for (Story story : stories) {
            dates.add(story.getCreationDate());
        }
        return dates;
    }

    @Test
    public void readWordventureListsStoriesWithWordsNewestFirstAndOpensOne() {
        NavControllerActivity activity = start();
        addRobotStory(1000, "dance", "toaster", "Zap", "seven", "soggy");
        // This story is stored with no words, so it is not listed, and the list shows the two
        // others newest first.
        addRobotStory(3000);
        addRobotStory(2000, "fly", "kettle", "Boing", "two", "sticky");

        activity.findViewById(R.id.buttonReadWordventure).performClick();
        idle();
        ListView stories = list(activity);
        assertEquals(2, stories.getAdapter().getCount());
        TextView newest = (TextView) stories.getAdapter().getView(0, null, stories).findViewById(android.R.id.text1);
        assertEquals("My Robot", newest.getText().toString());
        assertEquals(List.of(2000L, 1000L), dates(DB.getSavedStories()));

        shadowOf(stories).performItemClick(0);
        idle();
        assertEquals("My robot can fly faster than a kettle. Every morning it says Boing and makes me two sticky pancakes.",
                text(activity, R.id.storyTextTV));
    }

    @Test
    public void deleteEmptyStoriesKeepsStoriesWithAWordOrWithoutWordRows() throws Exception {
        start();
        addRobotStory(1, "dance");
        addRobotStory(2);
        // A template with no blanks gives a story with no word rows, which counts as not empty.
        long blankless = DB.addStoryTemplate(new JSONObject("{name: 'Blankless', storytext: 'No blanks.'}"), 0);
        DB.addStory("Blankless", 3, blankless);

        // Only the story dated 2 has word rows that are all blank, so it is the single deletion.
        assertEquals(1, DB.deleteEmptyStories());
        assertEquals(List.of(3L, 1L), dates(DB.getSavedStories()));
    }

    @Test
    public void unfinishedStoriesComeOnceEachOldestFirst() {
        start();
        Story newer = addRobotStory(20, "dance");
        Story older = addRobotStory(10);
        addRobotStory(30, "dance", "toaster", "Zap", "seven", "soggy");

        // The story at 20 has four empty blanks and the one at 10 has five, yet each appears once,
        // and the full story at 30 is left out.
        assertEquals(List.of(older, newer), DB.getUnfinishedStories(older.getStoryTemplateId()));
    }

    @Test
    public void deleteStoryRemovesItAndItsWordsAndRenamingKeepsTheRest() {
        start();
        Story kept = addRobotStory(1, "dance");
        Story gone = addRobotStory(2, "fly");

        assertTrue(DB.updateStoryName("Robot Rumble", 1)); // ids count from 1 in each test's database
        DB.deleteStory(2);
        assertEquals(List.of(kept), DB.getSavedStories());
        assertEquals("Robot Rumble", DB.getSavedStories().get(0).getName());
        // getStoryWords reads the database again, so the deleted story's words are gone too.
        assertEquals(0, gone.getStoryWords().size());
    }
}
