/*
 * Adds argument injection, view binding and threading to the story screen. In onCreate, init_
 * registers this fragment for the view-ready callback and reads the story from the arguments
 * before super.onCreate runs. onCreateView inflates the layout, and onViewCreated triggers
 * onViewChanged, which binds both text views and then calls setupViews() and initializeStory().
 * renderStoryAsImageAsync is moved onto a background executor and shareImage onto the UI thread.
 * The builder puts the story into the argument bundle under STORY_ARG.
 */
package com.valbevan.wordventure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the story argument, then binds the views before calling setupViews() and
 * initializeStory(). Create instances through builder().
 */
public final class StoryFragment_
    extends StoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder's story() and injectFragmentArguments_ must use this same key, or the story is
     * never found.
     */
    public static final String STORY_ARG = "story";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_ and super.onCreate, so the registration in init_ goes to
        // this fragment's notifier.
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
        // A view from the superclass wins; fragment_story is inflated only when none is returned.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_story, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields go null with the view; onViewChanged binds them again when a new view is
        // created.
        contentView_ = null;
        storyNameTV = null;
        storyTextTV = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate and before any view exists, so story is already set when
        // initializeStory reads it.
        injectFragmentArguments_();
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
        storyNameTV = (TextView) hasViews.internalFindViewById(R.id.storyNameTV);
        storyTextTV = (TextView) hasViews.internalFindViewById(R.id.storyTextTV);
        setupViews();
        // Both views are bound before initializeStory, which writes the name into storyNameTV.
        initializeStory();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, story keeps its previous value, which is null on a new instance.
            if (args_.containsKey(STORY_ARG)) {
                story = ((Story) args_.getSerializable(STORY_ARG));
            }
        }
    }

    @Override
    public void renderStoryAsImageAsync() {
        // The superclass method runs inside this task on the background executor rather than on
        // the calling thread.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    StoryFragment_.super.renderStoryAsImageAsync();
                } catch (Throwable e) {
                    // Any Throwable from rendering is passed to the default uncaught exception
                    // handler instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    void shareImage(final File file) {
        // Posted to the UI thread with no delay; file is final so the runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoryFragment_.super.shareImage(file);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StoryFragment>
    {


        @Override
        public StoryFragment build() {
            // Always builds this subclass, so arguments get injected and views bound; args holds
            // whatever story(...) put there.
            StoryFragment_ fragment_ = new StoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ story(Story story) {
            // Story is Serializable, which lets it go into the bundle under the key
            // injectFragmentArguments_ reads.
            args.putSerializable(STORY_ARG, story);
            return this;
        }
    }

}
