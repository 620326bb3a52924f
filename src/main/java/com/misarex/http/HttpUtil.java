/*
 * Sends a form as a blocking POST and returns the reply body as text, using a new client that is
 * shut down after each call. The call blocks for up to the client's timeouts and uses the network,
 * so it must not run on Android's main thread. Every failure, whether an exception or a non-200
 * status, is logged and reaches the caller only as null.
 */
package com.misarex.http;

import com.misarex.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Synchronous form POSTs through NewHttpClient.
 */
public class HttpUtil {

    /**
     * Posts the form in UTF-8 and returns the body of a 200 reply; any failure gives null.
     */
    public static String postDataByUrl(String url, List<NameValuePair> params) {
        HttpClient client = NewHttpClient.getNewHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(httpPost);
            // The body is read before the status is checked, so even an error reply is fully
            // consumed. A reply without an entity yields null.
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogUtil.e("HttpUtil", url + " returned " + response.getStatusLine());
                return null;
            }
            return body;
        } catch (Exception e) {
            LogUtil.e("HttpUtil", url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns, because the client is never reused.
            client.getConnectionManager().shutdown();
        }
    }
}
