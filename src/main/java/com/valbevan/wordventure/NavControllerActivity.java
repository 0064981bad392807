/*
 * Single activity that hosts a stack of fragments inside navrootlayout. onCreate installs the
 * exception handler, purchase manager and database, and sets up the toolbar. It then adds a root
 * fragment: the main menu when neither root extra is given, otherwise a reflectively created
 * instance of rootFragmentEnhancedBuilderClass. Fragments push, pop or replace the stack through
 * the UiThread methods, and the static launch helpers start a fresh instance with another root.
 * Activity results go to PurchaseManager on a background thread first.
 */
package com.valbevan.wordventure;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class NavControllerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled from the layout by the subclass each time setContentView runs, so it is null before
     * onCreate sets the layout.
     */
    @ViewById
    FrameLayout navrootlayout;

    @ViewById
    NavigationView navigationView;

    /**
     * Only tested for null when choosing the root fragment; its value is not read anywhere else in
     * this class.
     */
    @Extra
    String rootFragmentName;

    // Class of the enhanced root fragment. These
    // extras are for consumers of this launching class
    @Extra
    Class rootFragmentEnhancedBuilderClass;

    /**
     * Arguments for a root fragment built from rootFragmentEnhancedBuilderClass; they are not
     * applied to the default main menu.
     */
    @Extra
    Bundle bundleForFragment;

    /**
     * Null until setStoryFragment is called; a granted storage permission is forwarded to it.
     */
    private StoryFragment storyFragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in setup, including reflective creation of the root fragment, is only
        // printed, so the activity can be left without a root fragment.
        try {
            ZOMG.registerDefaultExceptionHandler();
            ZOMG.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PurchaseManager.getInstance().setActivity(this);
            DB.initializeDatabase(this, NavControllerActivity.this);
            // Setting the layout is what fills navrootlayout, so it has to come before the
            // hardware-layer check.
            setContentView(R.layout.draweractivity);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setIcon(R.mipmap.ic_toolbar);
            setTitle(null);

            // render the root layout in a hardware layer when possible
            if (navrootlayout.isHardwareAccelerated()) {
                navrootlayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            Fragment rootFragment;
            if (rootFragmentEnhancedBuilderClass == null && rootFragmentName == null) {
                rootFragment = MainMenuFragment_.builder().build();
            } else {
                // Callers pass a fragment class such as AboutUsFragment_.class. It needs a public
                // no-argument constructor, or newInstance throws into the catch below.
                rootFragment = (Fragment) rootFragmentEnhancedBuilderClass.newInstance();
                if (bundleForFragment != null) {
                    rootFragment.setArguments(bundleForFragment);
                }
            }

            FragmentTransaction tx = getFragmentManager().beginTransaction();
            // The root is added without addToBackStack, so it sits at back-stack count 0 and the
            // first pushed fragment gets position 1.
            tx.add(R.id.navrootlayout, rootFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @UiThread
    public void replaceStackWithFragment(Fragment fragment) {
        invalidateOptionsMenu();
        FragmentManager fm = getFragmentManager();

        // The count is read once because each immediate pop lowers it. With three entries the loop
        // pops three times, leaving only the root transaction before the replace. The replace is
        // not added to the back stack, so the new fragment becomes the new base.
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }

        FragmentTransaction tx = fm.beginTransaction();
        tx.setCustomAnimations(
                R.animator.slide_in_from_right, R.animator.slide_out_to_the_left,
                R.animator.slide_in_from_the_left, R.animator.slide_out_to_the_right);

        tx.replace(R.id.navrootlayout, fragment).commit();

    }

    @UiThread
    public void pushFragment(Fragment fragment) {
        // The position is the depth the fragment will have after this commit. With two entries it
        // gets 3, and positionIsTopOfNavStack(3) is true while the count stays 3.
        if (fragment instanceof NavigationStackable) {
            ((NavigationStackable) fragment).setNavStackPosition(getFragmentManager().getBackStackEntryCount() + 1);
        }
        FragmentManager fm = getFragmentManager();

        FragmentTransaction tx = fm.beginTransaction();
        tx.setCustomAnimations(
                R.animator.slide_in_from_right, R.animator.slide_out_to_the_left,
                R.animator.slide_in_from_the_left, R.animator.slide_out_to_the_right);

        // Using add rather than replace keeps the fragments underneath in the container, and
        // addToBackStack lets Back or popFragment remove just this one.
        tx.add(R.id.navrootlayout, fragment);
        tx.addToBackStack(null);
        tx.commit();

        invalidateOptionsMenu();
    }

    @UiThread
    public void popFragment() {
        getFragmentManager().popBackStack();
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves drawer item taps unhandled and the items unselected.
        return false;
    }

    public Bundle getBundleForFragment() {
        return bundleForFragment;
    }

    public void setBundleForFragment(Bundle bundleForFragment) {
        this.bundleForFragment = bundleForFragment;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("NAV", "onPrepareOptionsMenu: " + menu.size() + " back stack count: " + getFragmentManager().getBackStackEntryCount());
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean positionIsTopOfNavStack(int position) {
        return position == (getFragmentManager().getBackStackEntryCount());
    }

    /**
     * A null args is replaced before launching. The Activity overload below passes null through,
     * so the root fragment then gets no arguments.
     */
    public static void launch(Fragment fragment, Bundle args, Class clazz) {
        if (args==null) args = new BundleBuilder().args();
        NavControllerActivity_.intent(fragment).rootFragmentEnhancedBuilderClass(clazz).bundleForFragment(args).start();
    }

    public static void launch(Activity activity, Bundle args, Class clazz) {
        NavControllerActivity_.intent(activity).rootFragmentEnhancedBuilderClass(clazz).bundleForFragment(args).start();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult is not called here. handleResult calls it only when
        // PurchaseManager does not consume the result, and then back on the UI thread.
        Log.d("PPA", String.format("onActivityResult(%d, %d, data", requestCode, resultCode));
        // let the purchase manager handle the result in the background; if it doesn't,
        // pass the result up to the super
        handleResult(requestCode, resultCode, data);
    }

    @Background
    public void handleResult(int requestCode, int resultCode, Intent data) {
        boolean result = PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (!result) {
            Log.d("PPA", "calling super.onActivityResult");
            // The super call is posted back to the UI thread because this method runs on a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NavControllerActivity.super.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i("RequestPermissions", "" + requestCode);
        // Only the story's storage request is acted on; other codes are just logged. Nothing is
        // rendered if no storyFragment has been set.
        if (requestCode == StoryFragment.WRITE_EXTERNAL_STORAGE_REQUEST) {
            // An empty grantResults, as when the request is cancelled, counts as not granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted, render the story image
                if (storyFragment != null) {
                    storyFragment.renderStoryAsImageAsync();
                }
            } else {
                Log.i("ExternalWrite", "Permission not granted");
            }
        }
    }

    public StoryFragment getStoryFragment() {
        return storyFragment;
    }

    public void setStoryFragment(StoryFragment storyFragment) {
        this.storyFragment = storyFragment;
    }
}
