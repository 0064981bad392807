package com.valbevan.wordventure;

import java.io.Serializable;
import java.util.List;

/**
 * A story written from a template. Its words live in the database, so getStoryWords reads them
 * each time. Stories are equal when their ids are, which DB.getUnfinishedStories relies on.
 */
public class Story implements Serializable {
    private String name;
    private long creationDate;
    private long id;
    private long storyTemplateId;

    public Story(String name, long creationDate, long id, long storyTemplateId) {
        this.name = name;
        this.creationDate = creationDate;
        this.id = id;
        this.storyTemplateId = storyTemplateId;
    }

    public String getName() {
        return name;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getStoryTemplateId() {
        return storyTemplateId;
    }

    public List<StoryWord> getStoryWords() {
        return DB.getStoryWords(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Story && ((Story) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
