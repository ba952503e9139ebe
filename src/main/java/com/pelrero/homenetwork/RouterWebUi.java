/*
 * Fetches the home page of the router's web interface with a blocking HTTP GET and returns the
 * response body as a string. Each call builds a fresh client with connect and read timeouts, runs
 * the request, reads the body, and shuts the client down in a finally block. The URL is taken from
 * the homenetwork.gateway system property when it is set.
 */
package com.pelrero.homenetwork;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RouterWebUi {

    private static final String TAG = RouterWebUi.class.getName();
    /**
     * Both timeouts are in milliseconds: up to 30 s to connect, then up to 32 s of silence between
     * reads. A call can therefore block for a minute or more.
     */
    private static final int TIMEOUT_CONNECTION = 30000; // Timeout Limit
    private static final int TIMEOUT_SOCKET = 32000; // Timeout Limit
    /**
     * Read once, when the class loads. Changing the property afterwards has no effect.
     */
    private static final String DEFAULT_GATEWAY_IP = System.getProperty("homenetwork.gateway", "http://192.168.1.1");

    public String getWebUiFromGateway() {
        Log.d(TAG, "getting web ui");

        // Returned unchanged if the request throws, so an empty string means either a failure or
        // an empty page.
        String ret = "";

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

        DefaultHttpClient client = new DefaultHttpClient(httpParameters);

        // some kind of hardcoded solution
        HttpGet httpGet = new HttpGet(DEFAULT_GATEWAY_IP);


        HttpResponse response;
        try {
            // The status code is only logged, and the body is returned for any status, including
            // an error page.
            response = client.execute(httpGet);
            client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "Status code: " + statusCode);
            // EntityUtils.toString uses the charset declared by the response, falling back to
            // ISO-8859-1 when none is given.
            ret = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "response: " + ret);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure and releases the client's connections. A shut-down
            // client cannot be reused, which is why each call creates its own.
            client.getConnectionManager().shutdown();
        }

        return ret;
    }
}
