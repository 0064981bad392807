/*
 * Connects SavedStoriesFragment to the fragment lifecycle. onCreate registers this fragment with a
 * notifier, onViewCreated fires it, and onViewChanged then finds listView inside the kept
 * contentView_.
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

/**
 * Subclass that binds listView and then calls setupViews() followed by showSavedStories() once
 * the view exists. Create instances through builder() so that arguments get attached.
 */
public final class SavedStoriesFragment_
    extends SavedStoriesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this fragment's notifier
        // is swapped in first and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass returns no view; it is inflated unattached because the
            // container adds the returned view.
            contentView_ = inflater.inflate(R.layout.fragment_saved_stories, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After teardown, lookups and listView are null, not stale references to a detached view.
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupViews and showSavedStories run only after listView is bound, so both can use it.
        listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        setupViews();
        showSavedStories();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SavedStoriesFragment>
    {


        @Override
        public SavedStoriesFragment build() {
            // Builds this subclass so that the binding above happens, with the builder's arguments
            // attached.
            SavedStoriesFragment_ fragment_ = new SavedStoriesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
