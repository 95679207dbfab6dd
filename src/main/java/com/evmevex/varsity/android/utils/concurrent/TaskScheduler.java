/*
 * Caps how many tasks run at once on a shared Executor and holds the rest in a caller-supplied
 * queue. schedule either starts a task inside a ListenableFutureTask whose listener calls
 * onTaskComplete, or queues it when the limit is reached or the scheduler is paused. Each
 * completion or cancellation frees a slot and sends the next queued task back through schedule,
 * all under the instance lock.
 */
package com.evmevex.varsity.android.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Wraps an Executor, and allows finer-grained control over the execution of a fixed, linked set of tasks (kind of a
 * local, reduced ThreadPoolExecutor).
 */
public class TaskScheduler {

    private final Executor _executor;
    private final BlockingQueue<Runnable> _queue;
    private final int _maxSimultaneousTasks;

    /**
     * Tasks handed to the executor and not yet completed; its size is what gets checked against
     * the limit.
     */
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
    private boolean _isPaused = false;
    /**
     * Maps each running task to its wrapper so cancel can find the future to cancel.
     */
    private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable, ListenableFuture<Void>>();

    TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
        // A limit below 1 would let nothing start, so every task would wait in the queue forever.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    ////////// Public API

    public synchronized void schedule(final Runnable task) {
        // Example with a limit of 2: the first two calls run at once, and the third is queued
        // until one of them finishes.
        if (hasCapacityToRun() && !_isPaused) {
            ListenableFutureTask<Void> wrapper = wrap(task);
            _taskToWrapper.put(task, wrapper);
            _runningTasks.add(task);
            _executor.execute(wrapper);
        } else {
            _queue.add(task);
        }
    }

    /** Start executing queued tasks. */
    public synchronized void resume() {
        if (_isPaused) {
            _isPaused = false;
            // Queued tasks start up to the limit; each completion then starts the next.
            while (hasCapacityToRun() && !_queue.isEmpty()) {
                runNextTask();
            }
        }
    }

    /**
     * Stop executing queued tasks. Tasks can still be queued and will be run when
     * {@link #resume()} is called.
     */
    public synchronized void pause() {
        _isPaused = true;
    }

    public synchronized boolean isPaused() {
        return _isPaused;
    }

    public synchronized void cancel(Runnable task) {
        // Only running tasks have a wrapper, so cancelling a queued task finds none and leaves it
        // in the queue.
        ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
        if (wrapper != null) {
            wrapper.cancel(true);
        }
    }

    public synchronized void cancelAll() {
        _queue.clear();
        for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext();) {
            Runnable task = iterator.next();
            ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
            // Removing through the iterator before cancelling means the removal in onTaskComplete,
            // which the cancel listener triggers, finds nothing, so the set is not changed behind
            // the loop.
            iterator.remove();
            wrapper.cancel(true);
        }
    }

    ////////// Private Functions

    synchronized Set<Runnable> getRunningTasks() {
        return new LinkedHashSet<Runnable>(_runningTasks);
    }

    synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    private synchronized void onTaskComplete(final Runnable task) {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // The null result makes the future yield null on success, and direct execution runs the
        // listener on the thread that finished or cancelled the task.
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.<Void>create(task, null);
        wrapper.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());
        return wrapper;
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            Runnable next = _queue.poll();
            if (next != null) {
                schedule(next);
            }
        }
    }
}
