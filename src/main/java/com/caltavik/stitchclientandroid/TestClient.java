package com.caltavik.stitchclientandroid;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The client StitchServiceManager uses in test mode: it answers without a network, from the
 * app's assets. A request for /1.0.0/user/authenticateUser.json is answered, after the given
 * delay in milliseconds, with the asset stitch/1.0.0/user/authenticateUser.json, or with a 404
 * when there is no such asset.
 */
public class TestClient implements Client {

    private final Context context;
    private final int delay;

    public TestClient(Context context, int delay) {
        this.context = context;
        this.delay = delay;
    }

    @Override
    public Response execute(Request request) throws IOException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = new URL(request.getUrl()).getPath();
        InputStream in;
        try {
            in = context.getAssets().open("stitch" + path);
        } catch (IOException e) {
            return new Response(request.getUrl(), 404, "Not Found", Collections.<Header>emptyList(), null);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new Response(request.getUrl(), 200, "OK", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.toByteArray()));
    }
}
