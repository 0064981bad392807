/*
 * Shows every template from DB.getStoryTemplates(true) in a list, and a tap stores a new story row
 * for the tapped template and pushes word entry for it. The list and the click listener share one
 * adapter, so the position the listener gets indexes the same templates the rows show.
 */
package com.valbevan.wordventure;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the templates of the owned packs. Choosing one starts a story from it and opens word entry.
 */
@EFragment(R.layout.fragment_story_templates)
public class StoryTemplateListFragment extends BaseFragment {

    @ViewById
    protected ListView listView;

    @AfterViews
    protected void setup() {
        final TemplatesAdapter adapter = new TemplatesAdapter(getActivity(), DB.getStoryTemplates(true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoryTemplate template = adapter.getItem(position);
                // One timestamp serves both the stored row and the in-memory Story, so the two
                // agree on the creation date.
                long creationDate = System.currentTimeMillis();
                long storyId = DB.addStory(template.getName(), creationDate, template.getId());
                Story story = new Story(template.getName(), creationDate, storyId, template.getId());
                getNavController().pushFragment(StoryWordEntryFragment_.builder().story(story).build());
            }
        });
    }
}
