/*
 * Covers writing a story: choosing a template from New Wordventure, filling its blanks and saving
 * the words. It also covers the steps beneath that: reading blanks from template text, finding or
 * making word types, storing a downloaded pack and listing templates by ownership.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WriteStoryTest extends AppTestBase {

    @Test
    public void newWordventureFromTheMainMenuWritesAndShowsTheStory() {
        NavControllerActivity main = start();
        main.findViewById(R.id.buttonNewWordventure).performClick();
        // New Wordventure opens the template list in a second activity.
        NavControllerActivity activity = next(main).get();

        shadowOf(list(activity)).performItemClick(1); // My Robot
        idle();
        ListView words = list(activity);
        // One row for each blank of My Robot, plus the Done row at the end.
        assertEquals(5 + 1, words.getAdapter().getCount());
        View firstRow = words.getAdapter().getView(0, null, words);
        assertEquals("Verb", ((TextView) firstRow.findViewById(R.id.wordTypeTV)).getText().toString());
        // The counter gives the blank's place among all the blanks.
        assertEquals("1 of 5", ((TextView) firstRow.findViewById(R.id.templateCounterTV)).getText().toString());
        firstRow.findViewById(R.id.wordExamplesButton).performClick();
        AlertDialog examples = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("run, sing, juggle, sneeze", shadowOf(examples).getMessage().toString());

        // fillIn checks that Done stays disabled until every blank holds a word, so enabled here
        // means all five are filled.
        View done = fillIn(activity, "dance", "toaster", "Zap", "seven", "soggy");
        assertTrue(done.isEnabled());
        done.performClick();
        idle();

        assertEquals("My robot can dance faster than a toaster. Every morning it says Zap and makes me seven soggy pancakes.",
                text(activity, R.id.storyTextTV));
        List<String> saved = new ArrayList<>();
        // The only saved story is the one just written, and its words come back in blank order.
        for (StoryWord word : DB.getSavedStories().get(0).getStoryWords()) {
            saved.add(word.getText());
        }
        assertEquals(List.of("dance", "toaster", "Zap", "seven", "soggy"), saved);
    }

    @Test
    public void blanksAreReadBetweenBracesInTheirPlainAndPipedForms() {
        StoryTemplate template = new StoryTemplate("t", "A {Noun} can {Verb|An action|run, hop} at {Place}.", 1, 0);
        // Everything between braces is kept as one token, pipes included, and the split into parts
        // is left to word types.
        assertArrayEquals(new String[]{"Noun", "Verb|An action|run, hop", "Place"}, template.getTemplateTokenStrings());
    }

    @Test
    public void wordTypesAreFoundOrMadeFromPlainAndPipedTokens() {
        start();
        Integer verb = DB.getWordTypeId("Verb");
        // Asking twice for the same name gives the same id rather than a second row.
        assertEquals(verb, DB.getWordTypeId("Verb"));

        // A piped token carries a name, a definition and examples, and each part fills its own
        // column.
        Integer gizmo = DB.getWordTypeId("Gizmo|A small machine|widget, sprocket");
        Cursor row = DB.getDatabase().rawQuery("SELECT wordtypestring, definition, example FROM wordtype WHERE _id=?",
                new String[]{"" + gizmo});
        assertTrue(row.moveToFirst());
        assertEquals("Gizmo / A small machine / widget, sprocket",
                row.getString(0) + " / " + row.getString(1) + " / " + row.getString(2));
        row.close();
        // With an empty third part the token gets no id at all.
        assertNull("a piped token without three parts", DB.getWordTypeId("Gizmo|A small machine|"));

        row = DB.getDatabase().rawQuery("SELECT definition, example FROM wordtype WHERE _id=?",
                new String[]{"" + DB.getWordTypeId("Doohickey")});
        assertTrue(row.moveToFirst());
        assertEquals("", row.getString(0) + row.getString(1));
        row.close();
    }

    @Test
    public void processStoryTemplateJsonStoresOwnsOrRefusesAPack() throws Exception {
        NavControllerActivity activity = start();
        JSONObject pack = new JSONObject("{success: 1, id: 7, name: 'Pets', productidentifier: 'pets',"
                + " storytemplates: [{name: 'Cat', storytext: 'My cat likes {Noun}.'}]}");
        // A successful pack with templates returns 1 and becomes owned, and storing it again also
        // returns 1.
        assertEquals(1, DB.processStoryTemplateJson(pack, activity));
        assertTrue(DB.isStoryTemplatePackOwnedById(7));
        assertEquals("the same pack stored again", 1, DB.processStoryTemplateJson(pack, activity));
        StoryTemplate cat = DB.getStoryTemplates(true).get(3);
        assertEquals("Cat", cat.getName());
        // The Cat text has one blank, so a story made from it gets one word.
        assertEquals(1, new Story("Cat", 0, DB.addStory("Cat", 0, cat.getId()), cat.getId()).getStoryWords().size());

        JSONObject empty = new JSONObject("{success: 1, id: 8, name: 'Empty', productidentifier: 'empty', storytemplates: []}");
        // A pack without templates returns 0 and shows a warning, yet its row is kept, unowned.
        assertEquals(0, DB.processStoryTemplateJson(empty, activity));
        assertEquals("Story template is empty!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DB.hasStoryTemplatePack(8));
        assertFalse(DB.isStoryTemplatePackOwnedById(8));

        // A failed response returns -1 and shows its error text when there is an activity, and
        // with null it still returns -1.
        assertEquals(-1, DB.processStoryTemplateJson(new JSONObject("{success: 0, error: 'Bad receipt'}"), activity));
        assertEquals("Bad receipt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("no activity to tell", -1, DB.processStoryTemplateJson(new JSONObject("{success: 0, error: 'Bad receipt'}"), null));

        ShadowAlertDialog.reset();
        // Without an error field no dialog appears.
        assertEquals(-1, DB.processStoryTemplateJson(new JSONObject("{success: 0}"), activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storyTemplatesAreListedByOwnership() throws Exception {
        start();
        DB.addStoryTemplatePack(new JSONObject("{id: 9, name: 'Unowned', productidentifier: 'unowned'}"));
        // Locked belongs to pack 9, which was added but never bought.
        DB.addStoryTemplate(new JSONObject("{name: 'Locked', storytext: 'A {Noun}.'}"), 9);

        List<String> owned = new ArrayList<>();
        for (StoryTemplate template : DB.getStoryTemplates(true)) {
            owned.add(template.getName());
        }
        assertEquals(List.of("A Day at the Zoo", "My Robot", "The Treasure Map"), owned);
        // With false only templates of unowned packs are listed, so the seeded ones are left out.
        assertEquals(1, DB.getStoryTemplates(false).size());
        assertEquals("Locked", DB.getStoryTemplates(false).get(0).getName());
    }
}
