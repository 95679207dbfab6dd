/*
 * Checks the order in which PrioritizedTaskScheduler starts tasks, using an executor that only
 * queues what it is handed, so each test decides when work runs and can count what has been
 * started. runAll drains that queue, and each task appends its name to _ran, so every assertion
 * compares the order of execution.
 */
package com.evmevex.varsity.android.utils.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.junit.Test;

public class PrioritizedTaskSchedulerTest
{
    /** Holds what the scheduler hands over, to run it one at a time. */
    private final Queue<Runnable> _submitted = new ArrayDeque<Runnable>();
    /**
     * Nothing runs inside execute, so _submitted.size() is the number of tasks the scheduler has
     * handed over and not yet run.
     */
    private final Executor _executor = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            _submitted.add(command);
        }
    };
    private final List<String> _ran = new ArrayList<String>();

    private Runnable task(final String name)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                _ran.add(name);
            }
        };
    }

    private void runAll()
    {
        // The emptiness check runs again after each task, so runnables queued while an earlier one
        // runs are also drained.
        while (!_submitted.isEmpty())
        {
            _submitted.poll().run();
        }
    }

    @Test
    public void queuedTasksRunSmallestPriorityFirstAndNullLast()
    {
        // With a limit of 1, "first" is expected to be handed over as soon as it is scheduled.
        // That puts it ahead of lower numbers, while the tasks waiting behind it run as 1, 1, 3,
        // then null.
        PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
        scheduler.schedule(task("first"), 5);
        scheduler.schedule(task("three"), 3);
        scheduler.schedule(task("none"), null);
        scheduler.schedule(task("one"), 1);
        // Equal priorities are expected to keep their scheduling order, so "one" runs before "one
        // again".
        scheduler.schedule(task("one again"), 1);

        runAll();

        assertEquals(List.of("first", "one", "one again", "three", "none"), _ran);
    }

    @Test
    public void resumingStartsQueuedTasksUpToTheLimit()
    {
        PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 2);
        scheduler.pause();
        scheduler.schedule(task("one"), 1);
        scheduler.schedule(task("two"), 2);
        scheduler.schedule(task("three"), 3);
        assertEquals(0, _submitted.size());

        scheduler.resume();
        // Resuming is expected to hand over exactly the limit (2, "one" and "two"); "three" waits
        // until one of them has run.
        assertEquals(2, _submitted.size());
        runAll();
        assertEquals(List.of("one", "two", "three"), _ran);
    }

    @Test
    public void higherPriorityPreemptsOnlyWhenAllowed()
    {
        PrioritizedTaskScheduler<Integer> preempting = new PrioritizedTaskScheduler<Integer>(_executor, 1,
                PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        preempting.schedule(task("low"), 5);
        preempting.schedule(task("high"), 1);
        runAll();
        assertEquals(List.of("high", "low"), _ran);

        // Both schedulers share _submitted and _ran; runAll has already emptied the queue, so only
        // _ran needs clearing.
        _ran.clear();
        PrioritizedTaskScheduler<Integer> waiting = new PrioritizedTaskScheduler<Integer>(_executor, 1);
        waiting.schedule(task("low"), 5);
        waiting.schedule(task("high"), 1);
        runAll();
        assertEquals(List.of("low", "high"), _ran);
    }
}
