package com.gy.yongyong.media.selector.rxbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 描述：线程切换 - runs a task's work on a background thread and hands its result to the main
 * thread.
 */
public class RxUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "media-io");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * doSth runs off the main thread; its result (getDefault when it returns null or throws)
     * reaches onNext on the main thread.
     */
    public static <T> void io(final RxSimpleTask<T> task) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = task.doSth();
                } catch (Throwable e) {
                    Log.e(RxUtils.class.getName(), "io task failed", e);
                    result = null;
                }
                final T value = result != null ? result : task.getDefault();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.onNext(value);
                    }
                });
            }
        });
    }

    public abstract static class RxSimpleTask<T> {

        public abstract T doSth(Object... objects);

        /**
         * The result used when doSth gives none.
         */
        public T getDefault() {
            return null;
        }

        public void onNext(T returnData) {
        }
    }
}
