/*
 * Turns a name/value list into a UTF-8 form string, appends it to the URL for GET or writes it as
 * the request body for POST, then reads the whole reply into memory. The call blocks for up to the
 * connect and read timeouts, and Android throws NetworkOnMainThreadException if it runs on the
 * main thread. Any failure is printed and returned as null.
 */
package com.lanrarel.mychild.tempnetwork;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * A blocking HTTP call for background tasks: the parameters go form-encoded in the query (GET) or
 * the body (POST), and the reply body comes back as text.
 */
public class ServiceHandler {

    /**
     * Any method value other than POST is sent as a GET, but only GET itself puts the form into
     * the URL, so for other values the parameters are dropped.
     */
    public final static int GET = 1;
    public final static int POST = 2;
    private static final int TIMEOUT_MS = 15000;

    /**
     * The response body, also for an error status; null when no answer could be read.
     */
    public String makeServiceCall(Context context, String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            // Example: url "a?x=1" with form "y=2" becomes "a?x=1&y=2", url "a" becomes "a?y=2";
            // an empty form leaves the URL unchanged.
            if (method == GET && form.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + form;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for status 400 and above, so the error stream is read instead
            // and its body is returned just like a success; it is null when the server sent no
            // body.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decoding only after all bytes have arrived keeps multi-byte UTF-8 characters whole
            // across 4096-byte reads.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins URL-encoded name=value pairs with "&", turning a null value into an empty one: [(a,"x
     * y"),(b,null)] gives "a=x+y&b=". A null list gives "".
     */
    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
