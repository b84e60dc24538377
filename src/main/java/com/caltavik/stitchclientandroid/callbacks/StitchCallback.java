package com.caltavik.stitchclientandroid.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The callback is the bus event: the result and error state are stored on it, then it posts
 * itself on StitchServiceBus. Subscribers tell requests apart by the callback class and its tag.
 *
 * Every field is transient: reply bodies such as OnLoadResponse extend this class, and Gson must
 * neither read nor write the callback's own state.
 *
 * An error reply may carry a JSON object with "errorMessage" and "errorTitle"; without them the
 * manager's default error message is used.
 */
public class StitchCallback<T> implements Callback<T> {

    private transient StitchServiceManager stitchServiceManager;
    private transient String tag;
    private transient T response;
    private transient boolean error;
    private transient String errorMessage;
    private transient String errorTitle;
    private transient Integer responseCode;
    private transient boolean isCanceled;

    public StitchCallback(StitchServiceManager stitchServiceManager, String tag) {
        this.stitchServiceManager = stitchServiceManager;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public T getResponse() {
        return response;
    }

    public boolean hasError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    /**
     * The HTTP status of the reply, or null when no reply arrived (no connectivity, timeout).
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    /**
     * A canceled callback drops its late result: nothing is posted.
     */
    public void cancel() {
        isCanceled = true;
    }

    @Override
    public void success(T result, Response response) {
        if (isCanceled) {
            return;
        }
        this.response = result;
        completed(response);
        post();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (isCanceled) {
            return;
        }
        if (retrofitError.getMessage() != null) {
            Log.d("RETROFIT ERROR", retrofitError.getMessage());
        }
        Response response = retrofitError.getResponse();
        completed(response);
        error = true;
        readErrorBody(retrofitError);
        if (errorMessage == null || errorMessage.length() == 0) {
            errorMessage = stitchServiceManager.getDefaultErrorMessage();
        }
        if (responseCode != null && responseCode == 401) {
            stitchServiceManager.requestUnauthorized();
        }
        post();
    }

    private void completed(Response response) {
        if (response != null) {
            responseCode = response.getStatus();
            stitchServiceManager.setCookieFromAuthHeaders(response.getHeaders());
        }
        stitchServiceManager.serviceRequestCompleted(tag);
    }

    /**
     * A body that is missing or not a JSON object leaves message and title unset.
     */
    private void readErrorBody(RetrofitError retrofitError) {
        try {
            JsonObject body = (JsonObject) retrofitError.getBodyAs(JsonObject.class);
            errorMessage = stringOrNull(body.get("errorMessage"));
            errorTitle = stringOrNull(body.get("errorTitle"));
        } catch (Exception ignored) {
        }
    }

    private static String stringOrNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * The bus enforces the main thread, so a result finished elsewhere is handed over to it.
     */
    private void post() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            StitchServiceBus.getInstance().post(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    StitchServiceBus.getInstance().post(StitchCallback.this);
                }
            });
        }
    }
}
