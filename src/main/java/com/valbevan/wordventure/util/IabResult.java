package com.valbevan.wordventure.util;

/**
 * The outcome of an in-app billing call: the billing response code and a message saying what
 * happened. Only BILLING_RESPONSE_RESULT_OK is a success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
