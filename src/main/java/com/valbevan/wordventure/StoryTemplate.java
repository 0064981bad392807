package com.valbevan.wordventure;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A story text with blanks. Each blank is written {WordType} or {WordType|definition|examples}.
 */
public class StoryTemplate {
    /**
     * One blank; group 1 is what stands between the braces.
     */
    static final Pattern BLANK = Pattern.compile("\\{([^}]*)\\}");

    private String name;
    private String storyText;
    private long id;
    private long storyTemplatePackId;

    StoryTemplate(JSONObject storyJSON, long id) throws JSONException {
        this.name = storyJSON.getString("name");
        this.storyText = storyJSON.getString("storytext");
        this.id = id;
    }

    StoryTemplate(String name, String storyText, long id, long storyTemplatePackId) {
        this.name = name;
        this.storyText = storyText;
        this.id = id;
        this.storyTemplatePackId = storyTemplatePackId;
    }

    public String getName() {
        return name;
    }

    public String getStoryText() {
        return storyText;
    }

    public long getId() {
        return id;
    }

    /**
     * What stands between the braces of each blank, in the order of the text.
     */
    public String[] getTemplateTokenStrings() {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = BLANK.matcher(storyText);
        while (matcher.find()) {
            tokens.add(matcher.group(1));
        }
        return tokens.toArray(new String[0]);
    }
}
