package com.evmevex.varsity.android.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A {@link TaskScheduler} that picks queued tasks by priority: the smallest priority runs first, a
 * null priority after all others, and tasks of equal priority in the order they came. With
 * {@link PreemptionOptions#ALLOWED}, a task that finds every slot taken by a task of lower priority
 * cancels the lowest of them, which goes back to the queue to run again later.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> extends TaskScheduler
{
    public enum PreemptionOptions
    {
        ALLOWED,
        NOT_ALLOWED
    }

    private final PreemptionOptions _preemptionOptions;
    private long _sequence = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks)
    {
        this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemptionOptions)
    {
        super(executor, new PriorityBlockingQueue<Runnable>(), maxSimultaneousTasks);
        _preemptionOptions = preemptionOptions;
    }

    public synchronized void schedule(Runnable task, P priority)
    {
        // _sequence is read and bumped under the method's lock. It breaks ties, so equal
        // priorities keep their arrival order.
        PrioritizedTask<P> prioritizedTask = new PrioritizedTask<P>(task, priority, _sequence++);
        PrioritizedTask<P> preempted = null;
        if (_preemptionOptions == PreemptionOptions.ALLOWED && !hasCapacityToRun() && !isPaused())
        {
            for (Runnable running : getRunningTasks())
            {
                // Every running task is a PrioritizedTask, because both schedule methods wrap any
                // other Runnable.
                @SuppressWarnings("unchecked")
                PrioritizedTask<P> candidate = (PrioritizedTask<P>) running;
                // A running task of equal priority never qualifies, since its older sequence sorts
                // first. Of the qualifying tasks, the one that sorts last is picked.
                if (candidate.compareTo(prioritizedTask) > 0 && (preempted == null || candidate.compareTo(preempted) > 0))
                {
                    preempted = candidate;
                }
            }
        }
        super.schedule(prioritizedTask);
        if (preempted != null)
        {
            // Both wait in the queue; the cancel frees a slot, which takes the first of the queue.
            super.schedule(preempted);
            cancel(preempted);
        }
    }

    /**
     * A task scheduled without a priority runs after all those that have one.
     */
    @Override
    public synchronized void schedule(Runnable task)
    {
        if (task instanceof PrioritizedTask)
        {
            super.schedule(task);
        }
        else
        {
            schedule(task, null);
        }
    }

    private static class PrioritizedTask<P extends Comparable<? super P>> implements Runnable, Comparable<PrioritizedTask<P>>
    {
        private final Runnable _task;
        private final P _priority;
        private final long _sequence;

        PrioritizedTask(Runnable task, P priority, long sequence)
        {
            _task = task;
            _priority = priority;
            _sequence = sequence;
        }

        @Override
        public void run()
        {
            _task.run();
        }

        @Override
        public int compareTo(PrioritizedTask<P> other)
        {
            int result;
            if (_priority == null || other._priority == null)
            {
                // A null priority compares greater, so it sorts after every non-null one; two
                // nulls fall through to the sequence.
                result = Boolean.compare(_priority == null, other._priority == null);
            }
            else
            {
                result = _priority.compareTo(other._priority);
            }
            // Distinct tasks never compare equal because their sequences differ. A preempted task
            // keeps its old sequence, so it stays ahead of later tasks of equal priority.
            return result != 0 ? result : Long.compare(_sequence, other._sequence);
        }
    }
}
