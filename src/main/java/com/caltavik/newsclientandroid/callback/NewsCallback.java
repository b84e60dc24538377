/*
 * Base Retrofit callback that carries the outcome of one request. On success it stores the result.
 * On failure it sets the error flag and a fixed title and message. In both cases it first clears
 * the bus's running request and then posts itself on NewsServiceBus, where subscribers read the
 * outcome through the getters. Cancel() only sets a flag; once it is set, both paths do nothing,
 * so a canceled callback is never posted.
 */
package com.caltavik.newsclientandroid.callback;

import android.util.Log;

import com.caltavik.newsclientandroid.NewsServiceBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class NewsCallback<T> implements Callback<T> {

    private T response;
    private String errorTitle;
    private boolean error;
    private String errorMessage;
    /**
     * Set only through setResponseCode. The success and failure paths here leave it at 0.
     */
    private int responseCode;
    private boolean isCanceled;

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public boolean hasError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void Cancel() {
        isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Subscribers receive this callback object, not the result, and read the result through
     * getResponse().
     */
    public void success(T service, Response response) {
        if (!isCanceled) {
            this.response = service;
            NewsServiceBus.getInstance().serviceCompleted();
            NewsServiceBus.getInstance().post(this);
        }
    }

    public void failure(RetrofitError error) {
        if (!isCanceled) {
            NewsServiceBus.getInstance().serviceCompleted();

            if (error.getMessage() != null) {
                Log.d("RETROFIT ERROR", error.getMessage());
            }

            // The Retrofit error is only logged. Subscribers get this fixed text instead, and
            // getResponse() keeps whatever value it held before.
            setError(true);
            setErrorMessage("Unable to retrieve news feed at this time. Please try again later.");
            setErrorTitle("Get News Request Failed");
            NewsServiceBus.getInstance().post(this);
        }
    }
}
