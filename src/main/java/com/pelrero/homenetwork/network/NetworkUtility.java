package com.pelrero.homenetwork.network;

import com.pelrero.homenetwork.WebServices;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections to the router and writes their bodies.
 */
public class NetworkUtility {

    /**
     * The connection is not connected yet, so request properties can still be set. PUT and POST
     * carry a JSON body.
     */
    public static HttpURLConnection getURLConnection(String url, int connectTimeout, int readTimeout,
                                                     WebServices.RequestMethod requestMethod) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(requestMethod.name());
        if (requestMethod == WebServices.RequestMethod.PUT || requestMethod == WebServices.RequestMethod.POST) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
        }
        return conn;
    }

    public static HttpURLConnection getURLConnection(String url, WebServices.RequestMethod requestMethod) throws IOException {
        return getURLConnection(url, WebServices.TIMEOUT_CONNECTION, WebServices.TIMEOUT_SOCKET, requestMethod);
    }

    /**
     * Writes data as UTF-8; does nothing for null.
     */
    public static void writeToOutputStream(HttpURLConnection conn, String data) throws IOException {
        if (data == null) {
            return;
        }
        OutputStream os = conn.getOutputStream();
        try {
            os.write(data.getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }
}
