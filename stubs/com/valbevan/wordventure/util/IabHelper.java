package com.valbevan.wordventure.util;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for Google Play's in-app billing helper, which cannot be had here; it keeps only the
 * members that PurchaseManager calls. launchPurchaseFlow opens the store's purchase screen as an
 * activity started for a result, and handleActivityResult takes that screen's result. Whatever the
 * result, the stand-in answers the purchase unpaid, unless a test has called answerPaid(true):
 * then it answers paid, with a purchase whose receipt names the product.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ACTION_PURCHASE = "com.valbevan.wordventure.util.PURCHASE";

    private static boolean answersPaid;

    private int requestCode;
    private String sku;
    private OnIabPurchaseFinishedListener listener;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * For tests alone: whether later purchases answer paid.
     */
    public static void answerPaid(boolean paid) {
        answersPaid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        this.sku = sku;
        this.requestCode = requestCode;
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /**
     * True when the result belongs to the purchase in flight, which the listener then hears of.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener finished = listener;
        listener = null;
        if (answersPaid) {
            finished.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(sku));
        } else {
            finished.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "The purchase was not paid."), null);
        }
        return true;
    }
}
