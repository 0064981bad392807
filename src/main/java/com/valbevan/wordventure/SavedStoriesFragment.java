/*
 * Builds the saved-stories list once the view is bound: empty stories are deleted, the rest are
 * read, and tapping a row pushes a StoryFragment for that story onto the navigation stack.
 */
package com.valbevan.wordventure;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Every saved story, newest first, each with its name and date. Stories whose blanks were all
 * left empty are cleared first.
 */
@EFragment(R.layout.fragment_saved_stories)
public class SavedStoriesFragment extends BaseFragment {

    @ViewById
    protected ListView listView;

    @AfterViews
    protected void showSavedStories() {
        // Deleting before reading keeps cleared stories out of the list that both the adapter and
        // the click handler index.
        DB.deleteEmptyStories();
        final List<Story> stories = DB.getSavedStories();
        listView.setAdapter(new ArrayAdapter<Story>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, stories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates or reuses the two-line row; text1 is then overwritten
                // with the name instead of the story's toString.
                View row = super.getView(position, convertView, parent);
                Story story = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(story.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        DateFormat.getDateTimeInstance().format(new Date(story.getCreationDate())));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list handed to the adapter, so the tapped row and the
                // pushed story match.
                getNavController().pushFragment(StoryFragment_.builder().story(stories.get(position)).build());
            }
        });
    }
}
