/*
 * Base for the router tasks. Each subclass does one web-service call in doBackgroundWork, off the
 * main thread. onPreExecute calls beforeTask, and onPostExecute then calls onTaskSuccess or
 * onTaskError. A null result is the only error signal: subclasses record the cause with setError
 * before returning null.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrero.homenetwork.WebServices;

public abstract class BaseTask<T> extends AsyncTask<Void, Void,T> {
    /**
     * Holds the runtime subclass name, so log lines show which task ran.
     */
    protected final String TAG = getClass().getName();
    protected final TaskListener<T> mTaskCallback;
    protected final WebServices mWebService;
    protected Exception mE;
    /**
     * Stays ERROR_NONE unless setError runs, so a null result with no setError reaches onTaskError
     * with a null exception and code -1.
     */
    protected int mErrorCode = ERROR_NONE;

    public static final int ERROR_NONE = -1;
    public static final int ERROR_UNSPECIFIED = 1;
    public static final int ERROR_NEGATIVE = 5;
    public static final int ERROR_WIZARD = 10;

    public BaseTask(Context context, TaskListener<T> taskCallback) {
        mTaskCallback = taskCallback;
        mWebService = WebServices.getInstance(context);
    }

    /**
     * This method must be called to set errors.
     * @param exception
     */
    protected void setError(Exception exception, int errorCode){
        // exception must be non-null, because getMessage is called on it below.
        mE = exception;
        mErrorCode = errorCode;

        // log
        Log.e(TAG, exception.getMessage()==null?"no message":exception.getMessage());
        exception.printStackTrace();
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG,"onPreExecute()");
        super.onPreExecute();
        mTaskCallback.beforeTask();
    }

    protected abstract T doBackgroundWork();

    @Override
    protected T doInBackground(Void... params) {
        Log.d(TAG,"doInBackground()");
        return doBackgroundWork();
    }

    @Override
    protected void onPostExecute(T result) {
        Log.d(TAG,"onPostExecute()");
        // Any non-null result counts as success, even if setError ran earlier.
        if (result == null){
            mTaskCallback.onTaskError(mE, mErrorCode);
        }
        else{
            mTaskCallback.onTaskSuccess(result);
        }
    }
}
