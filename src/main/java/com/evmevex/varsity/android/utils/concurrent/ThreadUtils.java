/*
 * Helpers for running code on the Android main thread through one static main-looper Handler, plus
 * a thread factory that names the threads of each pool.
 */
package com.evmevex.varsity.android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * UI-specific async and UI-thread related functions.
 */
@Singleton
public class ThreadUtils {

    public static ThreadFactory getNamedThreadFactory(final String name) {
        return new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                // Names come out as name-Thread-0, name-Thread-1 and so on, counted separately for
                // each factory.
                thread.setName(name + "-Thread-" + count++);
                return thread;
            }
        };
    }

    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {
    }

    public boolean isMainThread() {
        // A thread with no Looper gets null here, so it is never treated as the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            _uiHandler.post(runnable);
        }
    }

    public void postOnUiThread(Runnable runnable, long delayMillis, boolean cancelPending) {
        // Removes earlier posts of this same Runnable instance, so only the new one stays pending.
        if (cancelPending) {
            _uiHandler.removeCallbacks(runnable);
        }
        if (delayMillis > 0) {
            _uiHandler.postDelayed(runnable, delayMillis);
        } else {
            _uiHandler.post(runnable);
        }
    }

    public void post(View view, Runnable runnable) {
        view.post(runnable);
    }

    public void removeUiThreadRunnable(Runnable runnable) {
        _uiHandler.removeCallbacks(runnable);
    }
}
