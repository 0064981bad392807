/*
 * Drives the Get More Wordventures pack list against a local content server: listing the server's
 * packs, buying them through the billing helper, and the error dialogs that follow. buy() answers
 * the purchase intent that the helper started with RESULT_OK, so the outcome rests on
 * IabHelper.answerPaid and on whether the product is known.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.wordventure.util.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PacksTest extends AppTestBase {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = startContentServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // The delegate is static in ActivityCompat, so clearing it keeps one test's interception
        // from reaching the next.
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    /**
     * Starts a fresh main activity on each call, so calling it twice loads the list from the
     * server again.
     */
    static NavControllerActivity openPackList() {
        NavControllerActivity activity = start();
        activity.findViewById(R.id.buttonGetMoreWordventures).performClick();
        idle();
        return activity;
    }

    /**
     * Each row as "name: short description [button]".
     */
    static List<String> rows(NavControllerActivity activity) {
        ListView packs = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < packs.getAdapter().getCount(); i++) {
            View row = packs.getAdapter().getView(i, null, packs);
            rows.add(((TextView) row.findViewById(R.id.productNameTV)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.productDescriptionTV)).getText()
                    + " [" + ((Button) row.findViewById(R.id.buyButton)).getText() + "]");
        }
        return rows;
    }

    /**
     * Presses Buy on the row and lets the store screen that the billing helper opened answer.
     */
    static void buy(NavControllerActivity activity, int row) {
        ListView packs = list(activity);
        packs.getAdapter().getView(row, null, packs).findViewById(R.id.buyButton).performClick();
        // Pressing Buy must start an activity with the billing purchase action, and its result is
        // fed back to the activity as the store would return it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(IabHelper.ACTION_PURCHASE, store.getAction());
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent());
        idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void getMoreListsTheServersPacksAndBuysOnlyWhenPaid() {
        NavControllerActivity activity = openPackList();
        assertEquals(List.of("Spooky Stories: Stories to read with the lights off [Buy]",
                "Beach Days: Stories for a day at the beach [Buy]"), rows(activity));

        // Row 0 is pack id 2, and answerPaid was reset to false before the test, so the first buy
        // fails and ownership is unchanged.
        buy(activity, 0);
        assertEquals("Purchase Error: The purchase was not paid.", dialogMessage());
        assertFalse(DB.isStoryTemplatePackOwnedById(2));

        IabHelper.answerPaid(true);
        buy(activity, 0);
        assertTrue(DB.isStoryTemplatePackOwnedById(2));
        // Once owned, Spooky Stories moves below the pack still for sale and its button reads
        // Owned, and its two templates join the three seeded ones.
        assertEquals(List.of("Beach Days: Stories for a day at the beach [Buy]",
                "Spooky Stories: Stories to read with the lights off [Owned]"), rows(activity));
        List<String> templates = new ArrayList<>();
        for (StoryTemplate template : DB.getStoryTemplates(true)) {
            templates.add(template.getName());
        }
        assertEquals(List.of("A Day at the Zoo", "My Robot", "The Treasure Map",
                "The Haunted House", "The Hungry Vampire"), templates);
    }

    @Test
    public void anUnknownProductGetsThePurchaseErrorAndChangesNothing() throws Exception {
        start();
        // A pack stored only locally shows as a third row after the server's two. Its product is
        // unknown to the billing side, so even a paid purchase is refused and no templates are
        // added.
        DB.addStoryTemplatePack(new JSONObject("{id: 5, name: 'Mystery', productidentifier: 'com.valbevan.RadLibs.Mystery'}"));
        NavControllerActivity activity = openPackList();
        IabHelper.answerPaid(true);

        buy(activity, 2);
        assertEquals("Purchase Error: Unknown product.", dialogMessage());
        assertFalse(DB.isStoryTemplatePackOwnedById(5));
        assertEquals(3, DB.getStoryTemplates(true).size());
    }

    @Test
    public void refreshingTheListKeepsOwnership() {
        openPackList();
        // Ownership set in the database between two loads of the list must survive the server's
        // copy of the same pack, Beach Days.
        DB.buyStoryTemplatePack(1);
        NavControllerActivity activity = openPackList();
        assertEquals("Beach Days: Stories for a day at the beach [Owned]", rows(activity).get(1));
    }

    @Test
    public void aPurchaseResultReachesPurchaseManagerAndAnyOtherReachesSuper() throws Exception {
        final List<Integer> reachedSuper = new ArrayList<>();
        // The delegate records each result that the activity passes on to its superclass and
        // asserts that it arrives on the main looper.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                assertTrue("on the UI thread", Looper.myLooper() == Looper.getMainLooper());
                reachedSuper.add(requestCode);
                return true;
            }
        });
        NavControllerActivity activity = openPackList();

        // With background work on a real thread, a result handed to BackgroundExecutor has to come
        // back through the main looper. awaitTermination followed by idle() lets that hop finish
        // before the buy.
        ExecutorService background = Executors.newSingleThreadExecutor();
        BackgroundExecutor.setExecutor(background);
        activity.onActivityResult(42, Activity.RESULT_OK, null);
        background.shutdown();
        assertTrue(background.awaitTermination(5, TimeUnit.SECONDS));
        idle();
        BackgroundExecutor.setExecutor(Runnable::run);
        // The purchase result must go to the purchase manager rather than to super, so only 42 is
        // recorded, and the not-paid dialog shows that the result was handled.
        buy(activity, 0);
        assertEquals(List.of(42), reachedSuper);
        assertEquals("Purchase Error: The purchase was not paid.", dialogMessage());
    }
}
