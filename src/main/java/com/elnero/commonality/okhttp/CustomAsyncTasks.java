/*
 * One lazily created instance shares a single OkHttpClient, with 15 s connect and 30 s read
 * timeouts, and a Handler on the main looper. doPost builds a form POST and enqueues it; the
 * wrapper callback runs on an OkHttp worker thread, reads the whole body there, then posts the
 * caller's callback to the main thread.
 */
package com.elnero.commonality.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp form POSTs. The reply body is read off the main thread; the callback then runs on the
 * main thread with a response whose body is already in memory.
 */
public class CustomAsyncTasks {
    private static CustomAsyncTasks instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized CustomAsyncTasks getInstance() {
        if (instance == null) instance = new CustomAsyncTasks();
        return instance;
    }

    public void doPost(String url, FormBody.Builder builder, final Callback callback) {
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                final Response buffered;
                try {
                    // The body is copied into a new in-memory ResponseBody, so the caller can read
                    // it on the main thread without network I/O.
                    buffered = response.newBuilder()
                            .body(ResponseBody.create(body.contentType(), body.bytes())).build();
                } catch (IOException e) {
                    // This is the wrapper's own onFailure, so a body read error still reaches the
                    // caller on the main thread.
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onResponse(call, buffered);
                        } catch (IOException e) {
                            // An IOException thrown by the caller's onResponse is handed to its
                            // onFailure; other exceptions are not caught here.
                            callback.onFailure(call, e);
                        }
                    }
                });
            }
        });
    }
}
