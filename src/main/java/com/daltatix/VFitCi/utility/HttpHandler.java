/*
 * makeServiceCall opens a connection, waits up to 30 seconds each to connect and to read, and
 * returns the body only on HTTP 200.
 */
package com.daltatix.VFitCi.utility;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to an endpoint whose parameters are already in the URL (the JSON text that
 * the caller appended), the same way as the app's other requests: a POST with no body.
 */
public class HttpHandler {

    public HttpHandler() {
    }

    /**
     * Returns the response body as text, or null when there is no response, the status is not
     * 200, or the request fails.
     */
    public String makeServiceCall(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The body is read before finally disconnects the connection.
                return Utils.readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            // Any failure, whether a bad URL or a network error, is printed and null is returned,
            // so callers tell failure from success only by null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
