/*
 * Shows a list where the user fills in each word of a story. Its story and finish-when-done flag
 * arrive as fragment arguments, and the flag defaults to false.
 */
package com.valbevan.wordventure;

import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Simple list fragment
 */
@EFragment(R.layout.fragment_story_word_entry)
public class StoryWordEntryFragment extends BaseFragment {

    @ViewById
    protected ListView listView;

    @FragmentArg
    protected Story story;

    @FragmentArg
    boolean shouldFinishWhenDone = false;

    @AfterViews
    protected void initializeListView() {
        // Row children can take focus, so each row's EditText can receive typing.
        listView.setItemsCanFocus(true);
        StoryWordAdapter adapter = new StoryWordAdapter(getNavController(), story.getStoryWords(), story, shouldFinishWhenDone);
        listView.setAdapter(adapter);
    }


}
