/*
 * Holds one word category with its database id, display name, definition and example text; empty
 * example text disables the examples button in the word-entry list.
 */
package com.valbevan.wordventure;

import java.io.Serializable;

public class WordType implements Serializable {
    private String name;
    private String definition;
    private String examples;
    private long id;

    public WordType (long id, String wordType, String wordTypeDef, String wordTypeExamples)
    {
        this.id = id;
        this.name = wordType;
        this.definition = wordTypeDef;
        this.examples = wordTypeExamples;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getDefinition() { return definition; }
    public String getExamples() { return examples; }
}
