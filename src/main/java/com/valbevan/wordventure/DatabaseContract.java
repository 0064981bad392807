/*
 * Names every table and column of the app's SQLite schema and holds the CREATE TABLE statements
 * built from those names, so DB's queries and the schema share one spelling. Each nested class
 * implements BaseColumns, which supplies the _ID column every table uses as its INTEGER PRIMARY
 * KEY. Foreign keys link templates to packs, tokens to templates and word types, stories to
 * templates, and story words to stories and tokens. A filled-in story is read back along that
 * chain.
 */
package com.valbevan.wordventure;

import android.provider.BaseColumns;

/**
 * Holds only constants. The nested abstract classes serve as namespaces for table and column names
 * and are not instantiated.
 */
public final class DatabaseContract {

    public static abstract class WordType implements BaseColumns {
        public static final String TABLE_NAME = "wordtype";
        public static final String DEFINITION = "definition";
        /**
         * The column is named "example", while addWordType reads the JSON key "examples". SQL
         * always goes through this constant.
         */
        public static final String EXAMPLES = "example";
        public static final String WORDTYPESTRING = "wordtypestring";
    }

    /**
     * WORDTYPESTRING has no uniqueness constraint. getWordTypeId takes the first row whose string
     * matches.
     */
    public static String SQL_CREATE_WORDTYPETABLE =
            "CREATE TABLE " + WordType.TABLE_NAME + "(" +
                    WordType._ID + " INTEGER PRIMARY KEY," +
                    WordType.DEFINITION + " TEXT," +
                    WordType.EXAMPLES + " TEXT," +
                    WordType.WORDTYPESTRING + " TEXT" +
                    ");";

    /**
     * One row per story a user starts, pointing at the template it was made from.
     */
    public static abstract class Story implements BaseColumns {
        public static final String TABLE_NAME = "story";
        public static final String NAME = "name";
        public static final String CREATIONDATE = "creationdate";
        public static final String STORYTEMPLATEID = "storytemplateid";
    }

    /**
     * CREATIONDATE is an INTEGER holding the long passed to addStory. The story lists sort by it,
     * newest or oldest first.
     */
    public static String SQL_CREATE_STORYTABLE =
            "CREATE TABLE " + Story.TABLE_NAME + "(" +
                    Story._ID + " INTEGER PRIMARY KEY," +
                    Story.CREATIONDATE + " INTEGER," +
                    Story.NAME + " TEXT," +
                    Story.STORYTEMPLATEID + " INTEGER," +
                    "FOREIGN KEY(" + Story.STORYTEMPLATEID + ") REFERENCES " +
                    StoryTemplate.TABLE_NAME + "(" + StoryTemplate._ID + ")" +
                    ");";

    /**
     * One row per token per story. An empty WORD marks a blank that has not been filled in yet.
     */
    public static abstract class StoryWord implements BaseColumns {
        public static final String TABLE_NAME = "storyword";
        public static final String WORD = "word";
        public static final String TEMPLATETOKENID = "templatetokenid";
        public static final String STORYID = "storyid";
    }

    /**
     * References both the story and the template token, so each word can be ordered by its token's
     * ORDERNUM when read back.
     */
    public static String SQL_CREATE_STORYWORDTABLE =
            "CREATE TABLE " + StoryWord.TABLE_NAME + "(" +
                    StoryWord._ID + " INTEGER PRIMARY KEY," +
                    StoryWord.WORD + " TEXT," +
                    StoryWord.TEMPLATETOKENID + " INTEGER," +
                    StoryWord.STORYID + " INTEGER," +
                    "FOREIGN KEY(" + StoryWord.TEMPLATETOKENID + ") REFERENCES " +
                    TemplateToken.TABLE_NAME + "(" + TemplateToken._ID + ")," +
                    "FOREIGN KEY(" + StoryWord.STORYID + ") REFERENCES " +
                    Story.TABLE_NAME + "(" + Story._ID + ")" +
                    ");";

    public static abstract class Announcement implements BaseColumns {
        public static final String TABLE_NAME = "announcement";
        public static final String ANNOUNCEMENTID = "announcementid";
        public static final String DATETIME = "datetime";
        public static final String MESSAGE = "message";
    }

    /**
     * Announcement rows have their own ANNOUNCEMENTID besides the row _ID, plus a datetime and a
     * message, with no foreign keys.
     */
    public static String SQL_CREATE_ANNOUNCEMENTTABLE =
            "CREATE TABLE " + Announcement.TABLE_NAME + "(" +
                    Announcement._ID + " INTEGER PRIMARY KEY," +
                    Announcement.ANNOUNCEMENTID + " INTEGER," +
                    Announcement.DATETIME + " INTEGER," +
                    Announcement.MESSAGE + " TEXT" +
                    ");";

    /**
     * ORDERNUM is the token's position within its template. DB matches a token by STORYTEMPLATEID
     * plus ORDERNUM, but the table declares no unique constraint on that pair.
     */
    public static abstract class TemplateToken implements BaseColumns {
        public static final String TABLE_NAME = "templatetoken";
        public static final String STORYTEMPLATEID = "storytemplateid";
        public static final String ORDERNUM = "ordernum";
        public static final String WORDTYPEID = "wordtypeid";
    }

    public static final String SQL_CREATE_TEMPLATETOKEN_TABLE =
            "CREATE TABLE " + TemplateToken.TABLE_NAME + "(" +
                    TemplateToken._ID + " INTEGER PRIMARY KEY," +
                    TemplateToken.ORDERNUM + " INTEGER," +
                    TemplateToken.STORYTEMPLATEID + " INTEGER," +
                    TemplateToken.WORDTYPEID + " INTEGER," +
                    "FOREIGN KEY(" + TemplateToken.STORYTEMPLATEID + ") REFERENCES " +
                    StoryTemplate.TABLE_NAME + "(" + StoryTemplate._ID + ")," +
                    "FOREIGN KEY(" + TemplateToken.WORDTYPEID + ") REFERENCES " +
                    WordType.TABLE_NAME + "(" + WordType._ID + ")" +
                    ");";

    /**
     * Holds each template's name and full text, plus the id of the pack it belongs to.
     */
    public static abstract class StoryTemplate implements BaseColumns {
        public static final String TABLE_NAME = "storytemplate";
        // not unique: a pack may hold several templates with the same name
        public static final String NAME = "name";
        public static final String STORYTEXT = "storytext";
        public static final String STORYTEMPLATEPACKID = "storytemplatepackid";
    }

    /**
     * STORYTEMPLATEPACKID references the pack's _ID, which DB sets from the pack JSON's id, so
     * templates stay linked to packs by that value.
     */
    public static final String SQL_CREATE_STORY_TEMPLATE_TABLE =
            "CREATE TABLE " + StoryTemplate.TABLE_NAME + " (" +
                    StoryTemplate._ID + " INTEGER PRIMARY KEY," +
                    StoryTemplate.NAME + " TEXT," +
                    StoryTemplate.STORYTEXT + " TEXT," +
                    StoryTemplate.STORYTEMPLATEPACKID + " INTEGER," +
                    "FOREIGN KEY(" + StoryTemplate.STORYTEMPLATEPACKID + ") REFERENCES " +
                    StoryTemplatePack.TABLE_NAME + "(" + StoryTemplatePack._ID + ")" +
                    ");";

    /**
     * PRODUCT_IDENTIFIER allows a pack to be found by product id as well as by _ID.
     */
    public static abstract class StoryTemplatePack implements BaseColumns {
        public static final String TABLE_NAME = "storytemplatepack";
        // product id used for in-app purchases
        public static final String PRODUCT_IDENTIFIER = "productidentifier";
        public static final String ISPURCHASED = "ispurchased";
        // shown first among the packs offered for purchase
        public static final String ISFEATURED = "isfeatured";
        public static final String NAME = "name";
        public static final String ORIGINAL_PURCHASE_DATE = "originalpurchasedate";
        public static final String LONG_DESCRIPTION = "longdescription";
        public static final String SHORT_DESCRIPTION = "shortdescription";
    }

    /**
     * SQLite has no boolean storage class: the BOOLEAN columns get numeric affinity, DB writes 1
     * or 0 into them, and every read compares the value with 1.
     */
    public static final String SQL_CREATE_STORYTEMPLATEPACK_TABLE =
            "CREATE TABLE " + StoryTemplatePack.TABLE_NAME + "(" +
                    StoryTemplatePack._ID + " INTEGER PRIMARY KEY," +
                    StoryTemplatePack.PRODUCT_IDENTIFIER + " TEXT," +
                    StoryTemplatePack.ISPURCHASED + " BOOLEAN," +
                    StoryTemplatePack.ISFEATURED + " BOOLEAN, " +
                    StoryTemplatePack.NAME + " TEXT," +
                    StoryTemplatePack.ORIGINAL_PURCHASE_DATE + " INTEGER, " +
                    StoryTemplatePack.LONG_DESCRIPTION + " TEXT, " +
                    StoryTemplatePack.SHORT_DESCRIPTION + " TEXT" +
                    ");";
}
