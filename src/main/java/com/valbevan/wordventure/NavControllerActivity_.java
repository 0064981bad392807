/*
 * Subclass of NavControllerActivity that fills its Extra and ViewById fields and moves its
 * UiThread and Background methods onto the right threads. Before the parent's onCreate runs, init_
 * registers for view changes and copies the intent extras into fields. Each setContentView then
 * triggers onViewChanged to look up the two views. IntentBuilder_ writes the same three extra keys
 * that injectExtras_ reads, and chooses how to start the activity from what it was built with.
 */
package com.valbevan.wordventure;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavControllerActivity_
    extends NavControllerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key is written by IntentBuilder_ and read back by injectExtras_, so the two must stay
     * in step.
     */
    public static final String BUNDLE_FOR_FRAGMENT_EXTRA = "bundleForFragment";
    public static final String ROOT_FRAGMENT_ENHANCED_BUILDER_CLASS_EXTRA = "rootFragmentEnhancedBuilderClass";
    public static final String ROOT_FRAGMENT_NAME_EXTRA = "rootFragmentName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate, which reads rootFragmentEnhancedBuilderClass and
        // bundleForFragment to choose the root fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify, so the view fields are refreshed however the
        // layout is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavControllerActivity_.IntentBuilder_ intent(Context context) {
        return new NavControllerActivity_.IntentBuilder_(context);
    }

    public static NavControllerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NavControllerActivity_.IntentBuilder_(fragment);
    }

    public static NavControllerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NavControllerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up by id in the activity's current layout; either field is null if that layout
        // lacks the id.
        navrootlayout = ((FrameLayout) hasViews.internalFindViewById(R.id.navrootlayout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.navigationView));
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite a field, so an intent missing a key leaves the
        // earlier value in place.
        if (extras_!= null) {
            if (extras_.containsKey(ROOT_FRAGMENT_ENHANCED_BUILDER_CLASS_EXTRA)) {
                // A Class travels as a Serializable extra.
                rootFragmentEnhancedBuilderClass = ((Class) extras_.getSerializable(ROOT_FRAGMENT_ENHANCED_BUILDER_CLASS_EXTRA));
            }
            if (extras_.containsKey(ROOT_FRAGMENT_NAME_EXTRA)) {
                rootFragmentName = extras_.getString(ROOT_FRAGMENT_NAME_EXTRA);
            }
            if (extras_.containsKey(BUNDLE_FOR_FRAGMENT_EXTRA)) {
                bundleForFragment = extras_.getBundle(BUNDLE_FOR_FRAGMENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates the fields, but the root fragment chosen in onCreate is not
        // rebuilt.
        injectExtras_();
    }

    @Override
    public void replaceStackWithFragment(final Fragment fragment) {
        // The call is queued on the main thread with no delay instead of running inline, so it
        // happens after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavControllerActivity_.super.replaceStackWithFragment(fragment);
            }
        }, 0L);
    }

    @Override
    public void pushFragment(final Fragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavControllerActivity_.super.pushFragment(fragment);
            }
        }, 0L);
    }

    @Override
    public void popFragment() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavControllerActivity_.super.popFragment();
            }
        }, 0L);
    }

    @Override
    public void handleResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs on BackgroundExecutor's pool, and any Throwable is passed to the default
        // uncaught-exception handler rather than lost inside the executor.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NavControllerActivity_.super.handleResult(requestCode, resultCode, data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NavControllerActivity_.IntentBuilder_>
    {

        /**
         * Which of these is set, if either, decides how startForResult launches the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, NavControllerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() must be non-null, so the fragment has to be attached when the
            // builder is made.
            super(fragment.getActivity(), NavControllerActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NavControllerActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an Activity context.
            // Any other context falls back to startActivity, and no result is delivered.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public NavControllerActivity_.IntentBuilder_ rootFragmentEnhancedBuilderClass(Class clazz) {
            return super.extra(ROOT_FRAGMENT_ENHANCED_BUILDER_CLASS_EXTRA, clazz);
        }

        public NavControllerActivity_.IntentBuilder_ rootFragmentName(String rootFragmentName) {
            return super.extra(ROOT_FRAGMENT_NAME_EXTRA, rootFragmentName);
        }

        public NavControllerActivity_.IntentBuilder_ bundleForFragment(Bundle bundleForFragment) {
            // A null bundle is still stored under the key, and injectExtras_ then copies it as
            // null.
            return super.extra(BUNDLE_FOR_FRAGMENT_EXTRA, bundleForFragment);
        }
    }
}
