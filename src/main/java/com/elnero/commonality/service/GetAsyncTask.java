package com.elnero.commonality.service;

import android.os.AsyncTask;

/**
 * GETs a url off the main thread and hands the reply body to {@link #httpListener} on the main
 * thread, or the failure to onError.
 */
public class GetAsyncTask extends AsyncTask<String, Void, String> {
    public HttpListener httpListener;
    private String error;

    @Override
    protected String doInBackground(String... urls) {
        try {
            return AsyncHttpConnect.request(urls[0], "GET", null, "utf-8");
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (httpListener == null) return;
        if (result == null) {
            httpListener.onError(error);
        } else {
            httpListener.onPostData(result);
        }
    }
}
