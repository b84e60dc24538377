/*
 * Wraps another Retrofit client and asks the ConnectivityManager for the active network before
 * each request; with no active network it throws IOException("No connectivity") and never calls
 * the wrapped client. A network that is still connecting passes the check.
 */
package com.caltavik.stitchclientandroid.manager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

public class ConnectivityAwareUrlClient implements Client {

	ConnectivityManager cm;
	Client wrappedClient;

	public ConnectivityAwareUrlClient(Client wrappedClient,ConnectivityManager cm) {
		this.wrappedClient = wrappedClient;
		this.cm = cm;
	}

	@Override
	public Response execute(Request request) throws IOException {
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		if(!isConnected) throw new IOException("No connectivity");
		return wrappedClient.execute(request);
	}
}
