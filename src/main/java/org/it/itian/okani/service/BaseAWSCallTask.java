/*
 * Template for the app's AWS calls. doInBackground runs on a worker thread: it checks
 * connectivity, runs the subclass's callToExecute and turns any exception into a user-facing
 * message. onPostExecute then calls onSuccess or onFailure on the main thread. Subclasses keep
 * their results in fields, which callToExecute sets and onSuccess reads.
 */
package org.it.itian.okani.service;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AbortedException;
import com.google.firebase.crash.FirebaseCrash;

import java.net.SocketTimeoutException;

import org.it.itian.okani.utl.BusinessException;
import org.it.itian.okani.utl.NetworkConnectionUtil;

public abstract class BaseAWSCallTask extends AsyncTask<String, Void, Boolean> {

    public static String NO_CONNECTION = "No Connection available..";
    public static String UNEXPECTED_ERROR = "Something went wrong please try again";

    protected Context mContext;
    /**
     * Holds the message produced in the background step so that onFailure can receive it on the
     * main thread.
     */
    private String mFailureMessage = "";

    public BaseAWSCallTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Blocking connectivity check. When there is no connection, callToExecute is never
            // called.
            if (!NetworkConnectionUtil.hasActiveInternetConnectionSyc(mContext)) {
                mFailureMessage = NO_CONNECTION;
                return false;
            }
            callToExecute(params);
            return true;
        } catch (Exception ex) {

            String message = ex.getMessage();

            // Checked in order. BusinessException keeps its own message, an aborted request gives
            // an empty message, a timeout or unknown host gets a fixed text, and anything else is
            // reported to Firebase Crash as a generic error.
            if (ex instanceof BusinessException) {
                mFailureMessage = ex.getMessage();
            } else if (ex.getCause() instanceof AbortedException) {  //user canceled request
                mFailureMessage = "";
            } else if (ex.getCause() instanceof SocketTimeoutException) {
                mFailureMessage = "Connection Timeout";
            } else if ((message != null) && (message.contains("UnknownHostException"))) {
                mFailureMessage = NO_CONNECTION;
            } else {
                FirebaseCrash.report(ex);
                mFailureMessage = UNEXPECTED_ERROR;
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccedded) {
        if (isSuccedded) {
            onSuccess();
        } else {
            onFailure(mFailureMessage);
        }
    }


    protected abstract void callToExecute(String... params) throws Exception;

    protected abstract void onSuccess();

    protected abstract void onFailure(String failureMessage);

}
