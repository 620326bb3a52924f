/*
 * Builds a DefaultHttpClient with a 10-second connect timeout and a 20-second read timeout. Each
 * call returns a new client, which the caller is responsible for shutting down.
 */
package com.misarex.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes a fresh Apache HTTP client, with timeouts, for each request.
 */
public class NewHttpClient {

    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Limits each wait for data once connected, not the time for the whole reply.
     */
    private static final int SOCKET_TIMEOUT = 20000;

    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
