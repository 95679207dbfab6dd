/*
 * Singleton Executor that hands every submitted Runnable to one shared cached thread pool whose
 * threads carry BackgroundExecutor names.
 */
package com.evmevex.varsity.android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Serves as a global singleton for background task execution.
 */
@Singleton
public class BackgroundExecutor implements Executor {

    private Executor _executor;

    @Inject
    public BackgroundExecutor() {
        // A cached pool makes new threads on demand with no upper limit and reuses idle ones.
        _executor = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
    }

    ////////// Public API

    @Override
    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
