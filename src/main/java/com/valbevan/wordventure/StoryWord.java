package com.valbevan.wordventure;

/**
 * The word a story holds for one blank of its template. An empty text marks an unfilled blank.
 */
public class StoryWord {
    TemplateToken token;
    long id;
    String text;

    StoryWord(TemplateToken token, long id, String text) {
        this.token = token;
        this.id = id;
        this.text = text;
    }

    public TemplateToken getToken() {
        return token;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
