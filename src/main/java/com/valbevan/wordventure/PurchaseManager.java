package com.valbevan.wordventure;

import android.app.AlertDialog;
import android.content.Intent;

import com.valbevan.wordventure.util.IabHelper;
import com.valbevan.wordventure.util.IabResult;
import com.valbevan.wordventure.util.Purchase;

import org.json.JSONObject;

/**
 * Buys story packs through the billing helper. A paid purchase's pack is fetched from the content
 * server with its receipt, stored and owned. The billing answer arrives through the activity's
 * onActivityResult, which hands it here on a background thread.
 */
public class PurchaseManager {
    private static final int PURCHASE_REQUEST_CODE = 10001;
    private static PurchaseManager instance;

    private final IabHelper iabHelper = new IabHelper();
    private NavControllerActivity activity;
    private ProductListFragment productListFragment;

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public void setActivity(NavControllerActivity activity) {
        this.activity = activity;
    }

    public void purchase(ProductListFragment productListFragment, StoryTemplatePack pack) {
        this.productListFragment = productListFragment;
        // the answer comes back to the activity that shows the list, which may not be the newest
        activity = productListFragment.getNavController();
        iabHelper.launchPurchaseFlow(activity, pack.getProductIdentifier(), PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            showError(result.getMessage());
                        } else {
                            storeStoryPack(Utils.getJSonStoryPack(purchase.getSku(), purchase.getOriginalJson()));
                        }
                    }
                });
    }

    /**
     * Runs in the background. False when the result is not a purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void storeStoryPack(final JSONObject packJSON) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (packJSON == null) {
                    showError("The story pack could not be fetched. Please try again later.");
                    return;
                }
                DB.processStoryTemplateJson(packJSON, activity);
                productListFragment.showPacks();
            }
        });
    }

    private void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Purchase Error")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}
