package com.valbevan.wordventure.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception{
    /**
     * The result this exception signals. It also provides the exception message.
     */
    IabResult mResult;

    public IabException(IabResult r){
        this(r, null);
    }

    /**
     * Builds the IabResult from the response code and message.
     */
    public IabException(int response, String message){
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause){
        // r must not be null, because its message is read here.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause){
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult(){
        return mResult;
    }
}
