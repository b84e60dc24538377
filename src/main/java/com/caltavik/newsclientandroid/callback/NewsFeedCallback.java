/*
 * JSON callback that converts the parsed result into the Type given at construction before storing
 * it and posting it on the bus.
 */
package com.caltavik.newsclientandroid.callback;

import com.google.gson.Gson;
import com.caltavik.newsclientandroid.NewsServiceBus;

import java.lang.reflect.Type;

import retrofit.client.Response;

public class NewsFeedCallback<T> extends NewsCallback<T> {

    private Type type;

    public NewsFeedCallback(Type type) {
        this.type = type;
    }

    public void success(T results, Response response) {
        if (!isCanceled()) {
            // Serializes the result to JSON and parses it back using type, so the stored object is
            // a new instance built for that type.
            Gson gson = new Gson();
            String strResults = gson.toJson(results, type);
            T t = (T) gson.fromJson(strResults, type);

            setResponse(t);
            NewsServiceBus.getInstance().serviceCompleted();
            NewsServiceBus.getInstance().post(this);
        }
    }
}
