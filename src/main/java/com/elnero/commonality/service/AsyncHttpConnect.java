/*
 * Runs one HTTP request in an AsyncTask. doInBackground unpacks the first HttpParam, keeps its
 * listener and calls the static request(), which GetAsyncTask also uses for GETs. A failure leaves
 * its message in a field. onPostExecute then calls onError when the result is null and onPostData
 * otherwise.
 */
package com.elnero.commonality.service;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an {@link HttpParam} as a form POST (its method, url, encoding and parameters) off the main
 * thread and hands the reply body to its listener on the main thread, or the failure to onError.
 */
public class AsyncHttpConnect extends AsyncTask<HttpParam, Void, String> {
    /**
     * Milliseconds: 15 s to connect and 30 s to wait on each read.
     */
    static final int CONNECT_TIMEOUT = 15000, READ_TIMEOUT = 30000;

    private HttpListener listener;
    private String error;

    @Override
    protected String doInBackground(HttpParam... params) {
        HttpParam param = params[0];
        // Kept in a field because onPostExecute receives only the result string.
        listener = param.httpListener;
        try {
            return request(param.url, param.method, param.param.entry(), param.encoding);
        } catch (Exception e) {
            // Some exceptions carry no message, so toString() supplies the class name and onError
            // gets some text.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener == null) return;
        if (result == null) {
            listener.onError(error);
        } else {
            listener.onPostData(result);
        }
    }

    /** One request through HttpURLConnection (which follows the JVM's proxy settings); a body only for non-GET. */
    static String request(String url, String method, String body, String encoding) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            // A null body, or a GET, sends no payload.
            if (body != null && !"GET".equalsIgnoreCase(method)) {
                byte[] bytes = body.getBytes(encoding);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
                // The length is the byte count after encoding, not the string length, so
                // multi-byte characters are counted correctly.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status of 400 or more becomes an IOException with the code and reason, which
            // doInBackground turns into onError.
            if (code >= 400) throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
            in.close();
            // The reply is decoded with the same encoding as the request body.
            return buf.toString(encoding);
        } finally {
            conn.disconnect();
        }
    }
}
