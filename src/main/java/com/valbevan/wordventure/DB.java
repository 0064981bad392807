/*
 * Keeps one shared SQLite database behind static methods that load, store and query word types,
 * story template packs, templates, their tokens, and the stories users fill in. initializeDatabase
 * must run first, because it sets the static context, helper and handle that every other method
 * uses. On a database with no pack of id 0, it seeds word types and the bundled pack from asset
 * JSON. A template's text is stored as ordered tokens linked to word types. addStory then creates
 * one blank story word per token, and those words are later filled in and saved one by one. The
 * read methods join these tables and build model objects from fixed cursor column positions.
 */
package com.valbevan.wordventure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the process holds a single open database. The three fields stay null
 * until initializeDatabase runs, and any other method called before then fails on the null handle.
 */
public class DB {
    /**
     * Writable handle that every query and write goes through. resetDatabase replaces it with a
     * handle on the recreated file.
     */
    private static SQLiteDatabase db;
    private static DatabaseHelper dbHelper;
    /**
     * Also serves as the one-time guard: once it is set, later initializeDatabase calls do
     * nothing, even when a different context is passed.
     */
    private static Context context;

    /**
     * Only the first call has effect. The absence of a pack row with id 0 is taken to mean a fresh
     * database, which is then seeded. Word types are loaded before the packs because storing
     * template tokens looks each token up by word type string, and getWordTypeId creates a bare
     * entry, with empty definition and examples, for any string it cannot find.
     */
    public static void initializeDatabase(Context currentContext, Activity parentActivity) {
        if (context == null) {
            context = currentContext;
            dbHelper = new DatabaseHelper(currentContext);
            db = dbHelper.getWritableDatabase();

            if (!hasStoryTemplatePack(0)) {
                Log.d("DB", "Setting up initial database!");
                // Must come before loadStoryTemplatePacks so that token lookups find these full
                // word type rows instead of creating bare ones.
                loadWordTypes();
                loadStoryTemplatePacks(parentActivity);
            }
        }
    }

    /**
     * Closes the helper, deletes the database file and opens a fresh one through a new helper.
     * Unlike initializeDatabase, it does not reload word types or packs. It relies on context
     * already being set, so initializeDatabase must have run earlier.
     */
    protected static void resetDatabase(Activity parentActivity) {
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!! RESETTING DATABASE !!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Log.d("DB", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        // The helper is closed before the file is deleted so its handle is released. db is
        // reassigned afterwards because the old handle belonged to the deleted file.
        dbHelper.close();
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Inserts every object in the "content" array of WordTypes.json as a word type row. A JSON
     * error stops the loop at the failing entry, and rows inserted before it stay in the table.
     */
    private static void loadWordTypes() {
        JSONObject json = Utils.loadJSONFromFile(context.getAssets(), "WordTypes.json");

        try {
            JSONArray arr = json.getJSONArray("content");
            for (int i = 0; i < arr.length(); i++) {
                addWordType(arr.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e("LoadWordTypes", "Error adding word type!");
        }
    }

    /**
     * Returns 1 when success is 1 and the pack holds at least one template, after marking the pack
     * purchased. Returns 0 when success is 1 but the template array is empty, showing an alert if
     * an activity is given. The pack row is inserted only when missing, templates are matched by
     * name within the pack, and tokens are matched by position. Because of that, processing the
     * same pack JSON twice updates rows instead of adding duplicates.
     */
    public static int processStoryTemplateJson(JSONObject packJSON,
                                               Activity parentActivity) {
        try {
            int success = packJSON.getInt("success");
            if (success == 1) {
                int id = packJSON.getInt("id");
                // The pack id is used as the row's primary key, so a second insert of the same id
                // would conflict. The check skips the insert for a pack that is already stored.
                boolean hasPack = DB.hasStoryTemplatePack(id);
                Log.d("has story", String.valueOf(hasPack));
                if (!hasPack) {
                    DB.addStoryTemplatePack(packJSON);
                }

                // loop through each of the templates and add it
                JSONArray stories =
                        packJSON.getJSONArray("storytemplates");
                for (int j = 0; j < stories.length(); j++) {
                    JSONObject story = stories.getJSONObject(j);
                    // addStoryTemplate returns the existing row id when a template with this name
                    // is already in the pack. Tokens therefore attach to that same template.
                    long templateId = DB.addStoryTemplate(story,
                            packJSON.getInt("id"));
                    // The model gets the stored row id, and addTemplateTokens keys every token row
                    // by that id.
                    StoryTemplate st = new StoryTemplate(story, templateId);
                    DB.addTemplateTokens(st);
                }
                // The purchase flag is set only after all templates and tokens are stored. For
                // example, a pack with 3 templates is marked purchased and returns 1. A pack with
                // 0 templates keeps the ispurchased value it was inserted with and returns 0.
                if (stories.length() > 0) {
                    DB.buyStoryTemplatePack(packJSON.getInt("id"));
                    return 1;
                } else {
                    if (parentActivity != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
                        alertDialog.setTitle("Loading Error");
                        alertDialog.setMessage("Story template is empty!");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        alertDialog.show();
                    }
                    return 0;
                }
            } else if (parentActivity != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
                alertDialog.setTitle("Purchase Error");
                alertDialog.setMessage(packJSON.getString("error"));
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                alertDialog.show();
            }
        } catch (JSONException e) {
            Log.e("processStoryTemplateJson", "Error loading story template pack!", e);
        }

        // Reached only when success is not 1 or on a JSON error.
        return -1;
    }

    /**
     * Loads the pack bundled in the app's assets through the same path used for other pack JSON.
     * The 1/0/-1 result is ignored here.
     */
    private static void loadStoryTemplatePacks(Activity parentActivity) {
        JSONObject packJSON =
                Utils.loadJSONFromFile(context.getAssets(), "freebies_story_template_pack.json");

        processStoryTemplateJson(packJSON, parentActivity);
    }

    /**
     * Gives callers direct access to the shared handle. It is null until initializeDatabase has
     * run.
     */
    public static SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * True when at least one pack row has this _ID. The NAME column is projected only so the query
     * has something to return, and the id is bound as a string argument.
     */
    public static boolean hasStoryTemplatePack(long id) {
        String[] projection = {DatabaseContract.StoryTemplatePack.NAME};

        String[] selectionArgs = { "" + id };
        String selection = DatabaseContract.StoryTemplatePack._ID + "=?";
        Cursor cursor =
                db.query(
                        DatabaseContract.StoryTemplatePack.TABLE_NAME,  // The table to query
                        projection,                     // The columns to return
                        selection,                       // The columns for the WHERE clause
                        selectionArgs,                   // The values for the WHERE clause
                        null,                            // don't group the rows
                        null,                            // don't filter by row groups
                        null                             // The sort order
                );
        // moveToFirst is false on an empty result, so found is true exactly when a row matched.
        // The cursor is closed before returning.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * All three JSON keys are required: getString throws JSONException for a missing one, and
     * nothing is inserted. The JSON key "examples" is written to the EXAMPLES column. The result
     * is the new row id, or -1 when Android's insert fails.
     */
    public static long addWordType(JSONObject wordTypeJSON) throws JSONException {
        ContentValues wordTypeEntry = new ContentValues();
        wordTypeEntry.put(DatabaseContract.WordType.WORDTYPESTRING,
                wordTypeJSON.getString("wordtypestring"));
        wordTypeEntry.put(DatabaseContract.WordType.EXAMPLES,
                wordTypeJSON.getString("examples"));
        wordTypeEntry.put(DatabaseContract.WordType.DEFINITION,
                wordTypeJSON.getString("definition"));

        return db.insert(
                DatabaseContract.WordType.TABLE_NAME,
                null,
                wordTypeEntry);
    }

    /**
     * The JSON id becomes the row's _ID, which is the value templates store as their pack id.
     * ispurchased is 1 only when the key is present and equals 1; otherwise it is 0. The featured
     * flag and descriptions are left unset.
     */
    public static void addStoryTemplatePack(JSONObject packJSON) throws JSONException {
        ContentValues packEntry = new ContentValues();
        packEntry.put(DatabaseContract.StoryTemplatePack._ID,
                packJSON.getInt("id"));
        packEntry.put(DatabaseContract.StoryTemplatePack.NAME,
                packJSON.getString("name"));
        packEntry.put(DatabaseContract.StoryTemplatePack.PRODUCT_IDENTIFIER,
                packJSON.getString("productidentifier"));
        if (packJSON.has("ispurchased") &&
                packJSON.getInt("ispurchased") == 1) {
            packEntry.put(DatabaseContract.StoryTemplatePack.ISPURCHASED, 1);
        } else {
            packEntry.put(DatabaseContract.StoryTemplatePack.ISPURCHASED, 0);
        }

        db.insert(
                DatabaseContract.StoryTemplatePack.TABLE_NAME,
                null,
                packEntry);
    }

    /**
     * Builds the row from a model object instead of JSON, keeping its id as _ID. The pack is
     * always stored as not purchased, and isFeatured is stored as 1 or 0 so the read methods' == 1
     * checks work.
     */
    public static void addStoryTemplatePack(StoryTemplatePack pack) {
        ContentValues packEntry = new ContentValues();
        packEntry.put(DatabaseContract.StoryTemplatePack._ID, pack.getId());
        packEntry.put(DatabaseContract.StoryTemplatePack.NAME, pack.getName());
        packEntry.put(DatabaseContract.StoryTemplatePack.PRODUCT_IDENTIFIER, pack.getProductIdentifier());
        packEntry.put(DatabaseContract.StoryTemplatePack.ISPURCHASED, 0);
        packEntry.put(DatabaseContract.StoryTemplatePack.ISFEATURED, pack.isFeatured() ? 1 : 0);
        packEntry.put(DatabaseContract.StoryTemplatePack.SHORT_DESCRIPTION, pack.getShortDescription());
        packEntry.put(DatabaseContract.StoryTemplatePack.LONG_DESCRIPTION, pack.getLongDescription());

        db.insert(
                DatabaseContract.StoryTemplatePack.TABLE_NAME,
                null,
                packEntry);
    }

    /**
     * Upserts by name and pack id. It looks for a template with this name in this pack, updates
     * that row and returns its id if found, and inserts otherwise. For example, storing "Beach" in
     * pack 3 twice first inserts and returns a new id such as 12. The second call finds 12,
     * overwrites its text and returns 12. When several rows match, only the first one the cursor
     * returns is updated.
     */
    public static long addStoryTemplate(JSONObject storyJSON, int storyTemplatePackId)
            throws JSONException {
        ContentValues storyTemplateEntry = new ContentValues();
        storyTemplateEntry.put(DatabaseContract.StoryTemplate.NAME,
                storyJSON.getString("name"));
        storyTemplateEntry.put(DatabaseContract.StoryTemplate.STORYTEXT,
                storyJSON.getString("storytext"));
        storyTemplateEntry.put(DatabaseContract.StoryTemplate.STORYTEMPLATEPACKID, storyTemplatePackId);

        String[] projection = { DatabaseContract.StoryTemplate._ID};
        String[] selectionArgs = {storyJSON.getString("name"),
                "" + storyTemplatePackId};
        String selection = DatabaseContract.StoryTemplate.NAME + "=? and "
                + DatabaseContract.StoryTemplate.STORYTEMPLATEPACKID + "=?";
        Cursor cursor =
                db.query(
                        DatabaseContract.StoryTemplate.TABLE_NAME,  // The table to query
                        projection,                     // The columns to return
                        selection,                       // The columns for the WHERE clause
                        selectionArgs,                   // The values for the WHERE clause
                        null,                            // don't group the rows
                        null,                            // don't filter by row groups
                        null                             // The sort order
                );

        // null means no existing row matched, which selects the insert branch below.
        Integer id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        long newRowId;
        if (id != null) {
            selection = DatabaseContract.StoryTemplate._ID + "=?";
            selectionArgs = new String[]{ id + "" };
            db.update(
                    DatabaseContract.StoryTemplate.TABLE_NAME,
                    storyTemplateEntry, selection, selectionArgs);
            // the existing template keeps its row id
            newRowId = id;
        } else {
            // insert returns the new row id, or -1 if the insert fails.
            newRowId =
                    db.insert(
                            DatabaseContract.StoryTemplate.TABLE_NAME,
                            null,
                            storyTemplateEntry);
        }
        return newRowId;
    }

    /**
     * Writes only the word text of the row whose _ID is the word's id. Returns the number of rows
     * updated: 1 normally, 0 when no row has that id.
     */
    public static long saveStoryWord(StoryWord word) {
        String selection = DatabaseContract.StoryWord._ID + "=?";
        String[] selectionArgs = { word.getId() + ""};
        ContentValues storyEntry = new ContentValues();
        storyEntry.put(DatabaseContract.StoryWord.WORD, word.getText());
        return db.update(
                DatabaseContract.StoryWord.TABLE_NAME,
                storyEntry, selection, selectionArgs);
    }

    /**
     * ordernum is the token's index in getTemplateTokenStrings, and reads sort by it to rebuild
     * the story's order. A token already stored at that position for this template is updated in
     * place, so storing a template again adds no rows.
     */
    public static void addTemplateTokens(StoryTemplate st) {
        // Array index i becomes the token's ORDERNUM. For example, the third token gets 2.
        String[] tokens = st.getTemplateTokenStrings();
        for (int i = 0; i < tokens.length; i++) {
            ContentValues templateToken = new ContentValues();
            templateToken.put(DatabaseContract.TemplateToken.ORDERNUM, i);
            templateToken.put(DatabaseContract.TemplateToken.STORYTEMPLATEID, st.getId());

            // getWordTypeId may insert a new word type as a side effect of this lookup. It can
            // also return null, in which case WORDTYPEID is stored as null.
            templateToken.put(DatabaseContract.TemplateToken.WORDTYPEID, getWordTypeId(tokens[i]));

            String selection = DatabaseContract.TemplateToken.STORYTEMPLATEID + "=? and "
                    + DatabaseContract.TemplateToken.ORDERNUM + "=?";
            String[] selectionArgs = { st.getId() + "", i + "" };
            // update returns the count of rows it changed. Only when nothing was stored at this
            // template and position is a new row inserted. Rows at positions past the current
            // token count are left as they are.
            if (db.update(DatabaseContract.TemplateToken.TABLE_NAME,
                    templateToken, selection, selectionArgs) == 0) {
                db.insert(
                        DatabaseContract.TemplateToken.TABLE_NAME,
                        null,
                        templateToken);
            }
        }
    }

    /**
     * Inserts the story row, then one story word per template token with an empty word. A new
     * story therefore starts fully blank, and an empty word is how getUnfinishedStories and
     * deleteEmptyStories recognise a blank. The template's tokens must already be stored; a
     * template with no tokens yields a story with no word rows.
     */
    public static long addStory(String name, long creationDate, long storyTemplateId) {
        Log.d("DB", "Adding story for template " + storyTemplateId);
        ContentValues storyEntry = new ContentValues();
        storyEntry.put(DatabaseContract.Story.NAME, name);
        storyEntry.put(DatabaseContract.Story.CREATIONDATE, creationDate);
        storyEntry.put(DatabaseContract.Story.STORYTEMPLATEID, storyTemplateId);
        long storyId =
                db.insert(
                        DatabaseContract.Story.TABLE_NAME,
                        null,
                        storyEntry);

        Log.d("DB", "story inserted: " + storyId);

        // The tokens come back sorted by ORDERNUM, so story words are inserted in story order and
        // each one records its token id.
        List<TemplateToken> tokens = getTemplateTokensFromStoryTemplateId(storyTemplateId);
        for (TemplateToken tt : tokens) {
            ContentValues wordEntry = new ContentValues();
            wordEntry.put(DatabaseContract.StoryWord.STORYID, storyId);
            wordEntry.put(DatabaseContract.StoryWord.TEMPLATETOKENID, tt.getId());
            wordEntry.put(DatabaseContract.StoryWord.WORD, "");

            long wordId =
                    db.insert(
                            DatabaseContract.StoryWord.TABLE_NAME,
                            null,
                            wordEntry);
            Log.d("DB", "inserted word: " + wordId);
        }
        return storyId;
    }

    /**
     * Returns the stories of one template that still have at least one empty word, oldest first.
     * The inner join produces one row per blank word, so a story with three blanks appears three
     * times. The contains check, which goes through Story's equals, is what reduces them to one
     * entry.
     */
    public static List<Story> getUnfinishedStories(long templateId) {
        String rawQuery = "SELECT s." + DatabaseContract.Story.NAME + ", "
                + "s." + DatabaseContract.Story.CREATIONDATE + ", "
                + "s." + DatabaseContract.Story.STORYTEMPLATEID + ", "
                + "s." + DatabaseContract.Story._ID + " "
                + "FROM " + DatabaseContract.Story.TABLE_NAME + " AS s "
                + "INNER JOIN " + DatabaseContract.StoryWord.TABLE_NAME + " AS sw "
                + "ON s." + DatabaseContract.Story._ID + "=sw." + DatabaseContract.StoryWord.STORYID
                + " WHERE s." + DatabaseContract.Story.STORYTEMPLATEID + "=? "
                + "and length(sw." + DatabaseContract.StoryWord.WORD + ")=0"
                + " ORDER BY s." + DatabaseContract.Story.CREATIONDATE;
        String[] selectionArgs = { templateId + ""};
        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        List<Story> stories = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The query selects name, date, template id, id, but the constructor takes the story
            // id (column 3) before the template id (column 2).
            Story story = new Story(cursor.getString(0), cursor.getLong(1),
                    cursor.getLong(3), cursor.getLong(2));
            if (!stories.contains(story)) {
                stories.add(story);
            }
        }
        cursor.close();
        return stories;
    }

    /**
     * Computes a set difference: every story id that has word rows, minus the ids that have at
     * least one non-empty word. For example, if stories 1, 2 and 3 have words and only story 2 has
     * a filled word, stories 1 and 3 are deleted and 2 is returned. length(NULL) is not greater
     * than 0, so a null word counts as empty. Stories with no word rows appear in neither set.
     */
    public static int deleteEmptyStories() {
        String rawQuery = "SELECT distinct " + DatabaseContract.StoryWord.STORYID
                + " FROM " + DatabaseContract.StoryWord.TABLE_NAME;
        String[] selectionArgs = {};
        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        Set<Long> allStoryIds = new HashSet<>();
        while (cursor.moveToNext()) {
            allStoryIds.add(cursor.getLong(0));
        }
        cursor.close();

        rawQuery = "SELECT distinct " + DatabaseContract.StoryWord.STORYID
                + " FROM " + DatabaseContract.StoryWord.TABLE_NAME
                + " WHERE length(" + DatabaseContract.StoryWord.WORD + ") > 0";
        cursor = db.rawQuery(rawQuery, selectionArgs);
        Set<Long> allFullStoryIds = new HashSet<>();
        while (cursor.moveToNext()) {
            allFullStoryIds.add(cursor.getLong(0));
        }
        cursor.close();
        Set<Long> emptyStories = new HashSet<>();
        emptyStories.addAll(allStoryIds);
        emptyStories.removeAll(allFullStoryIds);

        // deleteStory removes each story's words as well as its own row.
        for (long id : emptyStories) {
            deleteStory(id);
        }

        return emptyStories.size();
    }

    /**
     * Returns every story, filled or not, newest first by CREATIONDATE. Column indexes follow the
     * projection order.
     */
    public static List<Story> getSavedStories() {
        List<Story> stories = new ArrayList<>();

        String[] projection = {DatabaseContract.Story.NAME, DatabaseContract.Story.CREATIONDATE,
                DatabaseContract.Story.STORYTEMPLATEID, DatabaseContract.Story._ID};
        String sortOrder = DatabaseContract.Story.CREATIONDATE + " DESC";

        Cursor cursor =
                db.query(
                        DatabaseContract.Story.TABLE_NAME,      // The table to query
                        projection,                               // The columns to return
                        null,                                     // The columns for the WHERE clause
                        null,                                     // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        sortOrder                                 // The sort order
                );
        while (cursor.moveToNext()) {
            Story story = new Story(cursor.getString(0), cursor.getLong(1),
                        cursor.getLong(3), cursor.getLong(2));
            stories.add(story);
        }
        cursor.close();

        return stories;
    }

    /**
     * Loads one template by row id and returns null when none matches. The finally block closes
     * the cursor on both return paths.
     */
    public static StoryTemplate getStoryTemplate(long id) {
        String[] projection = {
                DatabaseContract.StoryTemplate._ID,
                DatabaseContract.StoryTemplate.NAME,
                DatabaseContract.StoryTemplate.STORYTEXT,
                DatabaseContract.StoryTemplate.STORYTEMPLATEPACKID,
        };
        String selection = DatabaseContract.StoryTemplate._ID + "=?";
        String[] selectionArgs = { id + ""};

        Cursor cursor =
                db.query(
                        DatabaseContract.StoryTemplate.TABLE_NAME,  // The table to query
                        projection,                               // The columns to return
                        selection,                                // The columns for the WHERE clause
                        selectionArgs,                            // The values for the WHERE clause
                        null,                                     // don't group the rows
                        null,                                     // don't filter by row groups
                        null                               // The sort order
                );
        try {
            if (cursor.moveToFirst()) {
                // The constructor takes name, text, id and pack id, which is not the projection's
                // column order.
                return new StoryTemplate(cursor.getString(1), cursor.getString(2),
                        cursor.getLong(0), cursor.getLong(3));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a template's tokens sorted by ORDERNUM, each paired with its word type. The LEFT
     * JOIN keeps tokens whose WORDTYPEID matches no word type row; for those, the word type
     * columns are null. The do/while after moveToFirst visits every row and adds nothing when the
     * template has no tokens.
     */
    public static List<TemplateToken> getTemplateTokensFromStoryTemplateId(long storyTemplateId) {
        List<TemplateToken> tokens = new ArrayList<>();
        String rawQuery = "SELECT "
                + "tt." + DatabaseContract.TemplateToken._ID + ", "
                + "tt." + DatabaseContract.TemplateToken.ORDERNUM + ", "
                + "wt." + DatabaseContract.WordType.WORDTYPESTRING + ", "
                + "wt." + DatabaseContract.WordType.DEFINITION + ", "
                + "wt." + DatabaseContract.WordType.EXAMPLES + ", "
                + "wt." + DatabaseContract.WordType._ID + " "
                + "FROM " + DatabaseContract.TemplateToken.TABLE_NAME
                + " AS tt "
                + "LEFT JOIN " + DatabaseContract.WordType.TABLE_NAME
                + " AS wt "
                + "ON tt." + DatabaseContract.TemplateToken.WORDTYPEID + " = "
                + "wt." + DatabaseContract.WordType._ID
                + " WHERE tt." + DatabaseContract.TemplateToken.STORYTEMPLATEID + "=?"
                + " ORDER BY tt." + DatabaseContract.TemplateToken.ORDERNUM;
        String[] selectionArgs = { storyTemplateId + "" };
        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                WordType wt = new WordType(cursor.getLong(5), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                TemplateToken tt = new TemplateToken(wt, cursor.getLong(0), cursor.getInt(1));
                tokens.add(tt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tokens;
    }

    /**
     * Lists templates from packs whose purchase flag is 1, or not 1 when isPurchased is false. A
     * pack with a NULL flag matches neither, because NULL compared with 1 is not true.
     */
    public static List<StoryTemplate> getStoryTemplates(boolean isPurchased) {
        // forms "== 1" for purchased packs and "!= 1" otherwise
        String purchasedQuery = "!";
        if (isPurchased) {
            purchasedQuery = "=";
        }
        List<StoryTemplate> storyTemplates = new ArrayList<>();
        // The query starts from packs and LEFT JOINs templates, so a pack with no templates still
        // yields one row, with null template columns. Results are grouped by pack name and then
        // sorted by template name.
        String rawQuery = "SELECT "
                + "st." + DatabaseContract.StoryTemplate.NAME + ", "
                + "st." + DatabaseContract.StoryTemplate.STORYTEXT + ", "
                + "st." + DatabaseContract.StoryTemplate._ID + ", "
                + "st." + DatabaseContract.StoryTemplate.STORYTEMPLATEPACKID + " "
                + "FROM " + DatabaseContract.StoryTemplatePack.TABLE_NAME
                + " AS stp "
                + "LEFT JOIN " + DatabaseContract.StoryTemplate.TABLE_NAME
                + " AS st "
                + "ON stp." + DatabaseContract.StoryTemplatePack._ID + " = "
                + "st." + DatabaseContract.StoryTemplate.STORYTEMPLATEPACKID + " "
                + "WHERE stp." + DatabaseContract.StoryTemplatePack.ISPURCHASED
                + " " + purchasedQuery + "= 1 "
                + "ORDER BY stp." + DatabaseContract.StoryTemplatePack.NAME + ", "
                + "st." + DatabaseContract.StoryTemplate.NAME;
        String[] selectionArgs = {};

        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        while (cursor.moveToNext()) {
            StoryTemplate st = new StoryTemplate(cursor.getString(0), cursor.getString(1),
                    cursor.getLong(2), cursor.getLong(3));
            storyTemplates.add(st);
        }
        cursor.close();
        return storyTemplates;
    }

    /**
     * Returns a story's words in template order. Each word carries its token and the token's word
     * type. The LEFT JOINs keep a word even when its token or word type row is missing.
     */
    public static List<StoryWord> getStoryWords(long storyId) {
        List<StoryWord> words = new ArrayList<>();
        String rawQuery = "SELECT "
                + "sw." + DatabaseContract.StoryWord._ID + ", "
                + "sw." + DatabaseContract.StoryWord.WORD + ", "
                + "tt." + DatabaseContract.TemplateToken._ID + ", "
                + "tt." + DatabaseContract.TemplateToken.ORDERNUM + ", "
                + "wt." + DatabaseContract.WordType.WORDTYPESTRING + ", "
                + "wt." + DatabaseContract.WordType.DEFINITION + ", "
                + "wt." + DatabaseContract.WordType.EXAMPLES + ", "
                + "wt." + DatabaseContract.WordType._ID + " "
                + "FROM " + DatabaseContract.StoryWord.TABLE_NAME
                + " AS sw "
                + "LEFT JOIN " + DatabaseContract.TemplateToken.TABLE_NAME
                + " AS tt "
                + "ON sw." + DatabaseContract.StoryWord.TEMPLATETOKENID + " = "
                + "tt." + DatabaseContract.TemplateToken._ID + " "
                + "LEFT JOIN " + DatabaseContract.WordType.TABLE_NAME
                + " AS wt "
                + "ON tt." + DatabaseContract.TemplateToken.WORDTYPEID + " = "
                + "wt." + DatabaseContract.WordType._ID + " "
                + "WHERE sw." + DatabaseContract.StoryWord.STORYID + "=? "
                + "ORDER BY tt." + DatabaseContract.TemplateToken.ORDERNUM;
        String[] selectionArgs = {storyId + ""};

        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        // The SQL text is rebuilt with the id in place of the placeholder only for the log. The
        // query above has already run with the bound argument.
        rawQuery = rawQuery.replace("?", selectionArgs[0]);
        Log.d("DB", "getStoryWords: " + rawQuery);

        while (cursor.moveToNext()) {
            WordType wt = new WordType(cursor.getLong(7), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6));
            TemplateToken tt = new TemplateToken(wt, cursor.getLong(2), cursor.getInt(3));
            StoryWord sw = new StoryWord(tt, cursor.getLong(0), cursor.getString(1));

            words.add(sw);
        }
        cursor.close();

        // An empty list means no word rows carry this story id, so the full query text is logged
        // to help trace which id was asked for.
        if (words.size() == 0) {
            Log.d("DB", "getStoryWords empty: " + rawQuery);
        }

        return words;
    }

    /**
     * Finds a word type by exact string and creates one when missing. A piped token is split into
     * type, definition and examples; for example, "noun|a thing|cat, hat" stores those three parts
     * and returns the new id. Any other part count stores nothing and returns null. A token
     * without a pipe is stored with empty definition and examples.
     */
    public static Integer getWordTypeId(String wordType) {
        String[] projection = { DatabaseContract.WordType._ID, DatabaseContract.WordType.WORDTYPESTRING };

        String[] selectionArgs = { wordType };
        String selection = DatabaseContract.WordType.WORDTYPESTRING + "=?";
        Cursor cursor =
                db.query(
                        DatabaseContract.WordType.TABLE_NAME,  // The table to query
                        projection,                     // The columns to return
                        selection,                       // The columns for the WHERE clause
                        selectionArgs,                   // The values for the WHERE clause
                        null,                            // don't group the rows
                        null,                            // don't filter by row groups
                        null                             // The sort order
                );
        Integer id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        } else {
            if (wordType.contains("|")) {
                Log.i("getWordTypeId", "Found piped template word: " + wordType);
                // split takes a regular expression, so the pipe is escaped. Java's split drops
                // trailing empty strings, so "noun|a thing|" gives two parts and is not stored.
                String[] segs = wordType.split("\\|");
                if (segs.length == 3) {
                    JSONObject wt = new JSONObject();
                    try {
                        wt.put("wordtypestring", segs[0]);
                        wt.put("definition", segs[1]);
                        wt.put("examples", segs[2]);
                        // The row id from addWordType is narrowed to an int to fit the Integer
                        // return type.
                        id = (int) addWordType(wt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                JSONObject wt = new JSONObject();
                try {
                    wt.put("wordtypestring", wordType);
                    wt.put("examples", "");
                    wt.put("definition", "");
                    id = (int) addWordType(wt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return id;
    }

    /**
     * True only when a pack with this id exists and its ISPURCHASED value is 1. A missing pack
     * gives false.
     */
    public static boolean isStoryTemplatePackOwnedById(long storyTemplatePackId) {
        String[] projection = { DatabaseContract.StoryTemplatePack.ISPURCHASED };
        String selection = DatabaseContract.StoryTemplatePack._ID + "=?";
        String[] selectionArgs = { "" + storyTemplatePackId };
        return fetchBooleanValue(DatabaseContract.StoryTemplatePack.TABLE_NAME,
                projection, selection, selectionArgs);
    }

    /**
     * Same check, keyed by product identifier. When several packs share an identifier, the first
     * row returned decides. A null identifier becomes the text "null" through the string
     * concatenation.
     */
    public static boolean isStoryTemplatePackOwnedByProductIdentifier(String productIdentifier) {
        String[] projection = { DatabaseContract.StoryTemplatePack.ISPURCHASED };
        String selection = DatabaseContract.StoryTemplatePack.PRODUCT_IDENTIFIER + "=?";
        String[] selectionArgs = { "" + productIdentifier };
        return fetchBooleanValue(DatabaseContract.StoryTemplatePack.TABLE_NAME,
                projection, selection, selectionArgs);
    }

    /**
     * Reads the first column of the first matching row and treats only the value 1 as true. No
     * matching row gives false, and the cursor is closed in finally on both paths.
     */
    private static boolean fetchBooleanValue(String tableName, String[] projection,
                                             String selection, String[] selectionArgs) {
        Cursor cursor =
                db.query(
                        tableName,  // The table to query
                        projection,                     // The columns to return
                        selection,                       // The columns for the WHERE clause
                        selectionArgs,                   // The values for the WHERE clause
                        null,                            // don't group the rows
                        null,                            // don't filter by row groups
                        null                             // The sort order
                );
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * True when at least one story row was renamed, false when no story has this id.
     */
    public static boolean updateStoryName(String newStoryName, long id) {
        ContentValues storyEntry = new ContentValues();
        storyEntry.put(DatabaseContract.Story.NAME, newStoryName);
        String selection = DatabaseContract.Story._ID + "=?";
        String[] selectionArgs = { "" + id };
        long rowsUpdated = db.update(DatabaseContract.Story.TABLE_NAME,
                storyEntry, selection, selectionArgs);
        return rowsUpdated != 0;
    }

    /**
     * Refreshes a pack's name, descriptions and featured flag while leaving ISPURCHASED and the
     * product identifier untouched, so ownership survives the update. Android binds the Boolean
     * isFeatured as 1 or 0, which matches the == 1 reads. Returns false when no pack has this id.
     */
    public static boolean updateStoryTemplatePack(StoryTemplatePack stp) {
        ContentValues stpEntry = new ContentValues();
        stpEntry.put(DatabaseContract.StoryTemplatePack.NAME, stp.getName());
        stpEntry.put(DatabaseContract.StoryTemplatePack.LONG_DESCRIPTION, stp.getLongDescription());
        stpEntry.put(DatabaseContract.StoryTemplatePack.SHORT_DESCRIPTION, stp.getShortDescription());
        stpEntry.put(DatabaseContract.StoryTemplatePack.ISFEATURED, stp.isFeatured());

        String selection = DatabaseContract.StoryTemplatePack._ID + "=?";
        String[] selectionArgs = { "" + stp.getId() };
        long rowsUpdated = db.update(DatabaseContract.StoryTemplatePack.TABLE_NAME,
                stpEntry, selection, selectionArgs);
        return rowsUpdated != 0;
    }

    /**
     * Sets ISPURCHASED to 1 and returns whether a pack row with this id was changed. The log line
     * reads the pack back to show the stored flag.
     */
    public static boolean buyStoryTemplatePack(long storyTemplatePackId) {
        ContentValues stpEntry = new ContentValues();
        stpEntry.put(DatabaseContract.StoryTemplatePack.ISPURCHASED, 1);
        String selection = DatabaseContract.StoryTemplatePack._ID + "=?";
        String[] selectionArgs = { "" + storyTemplatePackId };
        long rowsUpdated = db.update(DatabaseContract.StoryTemplatePack.TABLE_NAME,
                stpEntry, selection, selectionArgs);
        Log.d("DB", "this pack SHOULD be purchased: " + getStoryTemplatePack(storyTemplatePackId).isOwned());
        return rowsUpdated != 0;
    }

    /**
     * Word rows are deleted before the story row, so no story word is left pointing at a removed
     * story. Both deletes bind the same argument because both filters compare against the story
     * id.
     */
    public static void deleteStory(long storyId) {
        Log.d("DB", "DELETE STORY! " + storyId);
        // Define 'where' part of query.
        String selection = DatabaseContract.StoryWord.STORYID + " =?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {storyId + ""};
        // Issue SQL statement.
        db.delete(DatabaseContract.StoryWord.TABLE_NAME, selection, selectionArgs);

        selection = DatabaseContract.Story._ID + " =?";
        db.delete(DatabaseContract.Story.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Returns null when absent.
     */
    public static StoryTemplatePack getStoryTemplatePack(long id) {
        // Starts as null and is set only if the query returns a row. That is how an absent id
        // produces the null result.
        StoryTemplatePack stp = null;
        String rawQuery = "SELECT "
                + "stp." + DatabaseContract.StoryTemplatePack._ID + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.PRODUCT_IDENTIFIER + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.NAME + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.LONG_DESCRIPTION + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.SHORT_DESCRIPTION + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.ISFEATURED + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.ISPURCHASED + " "
                + "FROM " + DatabaseContract.StoryTemplatePack.TABLE_NAME
                + " AS stp "
                + "WHERE stp." + DatabaseContract.StoryTemplatePack._ID + "=?";
        String[] selectionArgs = { id + "" };

        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        // Columns are read in the SELECT's order, 0 to 6. The two flags become true only for a
        // stored value of 1.
        if (cursor.moveToNext()) {
            int packId = cursor.getInt(0);
            String productIdentifier = cursor.getString(1);
            String name = cursor.getString(2);
            String longDescription = cursor.getString(3);
            String shortDescription = cursor.getString(4);
            boolean isFeatured = cursor.getInt(5) == 1;
            boolean isPurchased = cursor.getInt(6) == 1;
            stp = new StoryTemplatePack(packId, productIdentifier, name,
                    longDescription, shortDescription, isFeatured, isPurchased);
        }
        cursor.close();

        return stp;
    }

    /**
     * Returns every pack except the one named 'Freebies'. Unpurchased packs come first, because 0
     * sorts before 1; then featured before non-featured, then by name. For example, unpurchased
     * featured "B", unpurchased "A" and purchased "C" come out as B, A, C.
     */
    public static List<StoryTemplatePack> getAllStoryTemplatePacks() {
        List<StoryTemplatePack> stps = new ArrayList<>();
        String rawQuery = "SELECT "
                + "stp." + DatabaseContract.StoryTemplatePack._ID + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.PRODUCT_IDENTIFIER + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.NAME + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.LONG_DESCRIPTION + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.SHORT_DESCRIPTION + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.ISFEATURED + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.ISPURCHASED + " "
                + "FROM " + DatabaseContract.StoryTemplatePack.TABLE_NAME
                + " AS stp "
                + String.format("WHERE stp.%s != 'Freebies'",
                                 DatabaseContract.StoryTemplatePack.NAME)
                + " ORDER BY stp." + DatabaseContract.StoryTemplatePack.ISPURCHASED + ", "
                + "stp." + DatabaseContract.StoryTemplatePack.ISFEATURED + " desc, "
                + "stp." + DatabaseContract.StoryTemplatePack.NAME;
        String[] selectionArgs = {};

        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        // getCount runs the query to count its rows before the loop reads them. The count goes
        // only to the log.
        Log.d("DB", "fetching all packs: " + cursor.getCount());
        while (cursor.moveToNext()) {
            int packId = cursor.getInt(0);
            String productIdentifier = cursor.getString(1);
            String name = cursor.getString(2);
            String longDescription = cursor.getString(3);
            String shortDescription = cursor.getString(4);
            boolean isFeatured = cursor.getInt(5) == 1;
            boolean isPurchased = cursor.getInt(6) == 1;
            StoryTemplatePack stp = new StoryTemplatePack(packId, productIdentifier, name,
                    longDescription, shortDescription, isFeatured, isPurchased);
            stps.add(stp);
        }
        cursor.close();

        return stps;
    }
}
