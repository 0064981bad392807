/*
 * Holds one fill-in slot of a story template: its word type, database id, 0-based position, and
 * text. The text starts as an empty string rather than null.
 */
package com.valbevan.wordventure;

import java.io.Serializable;

public class TemplateToken implements Serializable {
    WordType type;
    long id;
    int ordernum;
    String text = "";

    TemplateToken(WordType wordType, long id, int ordernum)
    {
        this.type = wordType;
        this.id = id;
        this.ordernum = ordernum;
    }
    public int getOrdernum() {
        return ordernum;
    }

    public WordType getWordType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public long getId() {
        return id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
