/*
 * Builds on the word-entry fragment and wires in its arguments and views in lifecycle order. In
 * onCreate, this object registers with its own notifier and the story and flag are copied out of
 * the argument bundle, so both are set before any view exists. onCreateView keeps the root view.
 * onViewCreated fires the notifier. The resulting onViewChanged looks up the list view, then calls
 * setupViews and initializeListView, which builds the adapter from the injected story. The nested
 * builder writes arguments under the same keys that injectFragmentArguments_ reads back.
 */
package com.valbevan.wordventure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoryWordEntryFragment_
    extends StoryWordEntryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder's setters and injectFragmentArguments_; changing one
     * side alone would make an argument silently go missing.
     */
    public static final String SHOULD_FINISH_WHEN_DONE_ARG = "shouldFinishWhenDone";
    public static final String STORY_ARG = "story";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ attaches to it, then
        // restores the previous one after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever there is no root view, either before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class's view is used if it has one; otherwise the word-entry layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_story_word_entry, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these lets the destroyed hierarchy be collected; story and the flag are kept
        // because they come from arguments, not views.
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        setupViews();
        // initializeListView comes last because it needs listView to be set and relies on the
        // story injected during onCreate.
        initializeListView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field as it was: the flag stays false and story stays
        // null.
        if (args_!= null) {
            if (args_.containsKey(SHOULD_FINISH_WHEN_DONE_ARG)) {
                shouldFinishWhenDone = args_.getBoolean(SHOULD_FINISH_WHEN_DONE_ARG);
            }
            if (args_.containsKey(STORY_ARG)) {
                // The story comes back through Java serialization, so Story and what it refers to
                // must be Serializable.
                story = ((Story) args_.getSerializable(STORY_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StoryWordEntryFragment>
    {


        @Override
        public StoryWordEntryFragment build() {
            StoryWordEntryFragment_ fragment_ = new StoryWordEntryFragment_();
            // The accumulated bundle becomes the arguments read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ shouldFinishWhenDone(boolean shouldFinishWhenDone) {
            args.putBoolean(SHOULD_FINISH_WHEN_DONE_ARG, shouldFinishWhenDone);
            return this;
        }

        public FragmentBuilder_ story(Story story) {
            // The story is stored as a Serializable in the bundle, so the fragment receives it
            // through serialization.
            args.putSerializable(STORY_ARG, story);
            return this;
        }
    }

}
