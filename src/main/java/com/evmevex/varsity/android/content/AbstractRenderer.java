package com.evmevex.varsity.android.content;

import android.graphics.Rect;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.HorizontalJustification;
import com.evmevex.varsity.android.foliomodel.ScalingBehavior;
import com.evmevex.varsity.android.foliomodel.VerticalJustification;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Turns one asset into a bitmap, off the main thread: {@link #scheduleRender} runs
 * {@link #render()} on the renderer's scheduler. The setters hand the view's zoom, viewport and
 * layout to the renderer before a render; renderers that do not use one ignore it.
 */
public abstract class AbstractRenderer
{
    private final PrioritizedTaskScheduler<LoadPriority> _scheduler;

    protected AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> scheduler)
    {
        _scheduler = scheduler;
    }

    /**
     * Renders the asset; blocks until the bitmap is there. The caller holds the bitmap's first
     * reference.
     */
    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException;

    /**
     * Queues a render at the given priority. Cancelling the future (with interruption) stops a
     * render that is running or drops one that has not started.
     */
    public ListenableFuture<RefCountedBitmap> scheduleRender(LoadPriority priority)
    {
        // The ListenableFutureTask is both the job the scheduler runs and the future returned.
        // Cancelling the future therefore reaches the queued or running render.
        ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>()
        {
            @Override
            public RefCountedBitmap call() throws Exception
            {
                // Runs on a scheduler thread. Any exception thrown here becomes the future's
                // failure.
                return render();
            }
        });
        // Callbacks the caller adds after this return still run, even if the render has already
        // finished.
        _scheduler.schedule(task, priority);
        return task;
    }

    /** Whether the renderer draws a part of the asset given by a viewport, at the current zoom. */
    public boolean isViewportScalable()
    {
        // By default the whole asset is rendered at one scale. Only subclasses that return true
        // use setViewport.
        return false;
    }

    /**
     * @param anchorScalingFactor the scale at which the asset fills its view
     * @param currentScalingFactor that scale times the zoom the view is shown at
     */
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor)
    {
    }

    /** The part to draw, in pixels of the asset at the current scaling factor. */
    public void setViewport(Rect viewport)
    {
    }

    public Rect getViewport()
    {
        // No viewport unless a subclass keeps one.
        return null;
    }

    public void setContentDeclaredSize(Dimension contentDeclaredSize)
    {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior)
    {
    }

    public void setWindowSize(Dimension windowSize)
    {
    }

    public void setHorizontalJustification(HorizontalJustification justification)
    {
    }

    public void setVerticalJustification(VerticalJustification justification)
    {
    }

    /** Frees what the renderer holds between renders. */
    public void unload()
    {
    }

    /**
     * Queues {@link #unload()} after every render that has a priority, so that it never runs while
     * a render of this renderer does.
     */
    public void scheduleUnload()
    {
        // The unload goes through the scheduler rather than running here, so it is ordered with
        // the renders instead of overlapping one.
        _scheduler.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                unload();
            }
        }, null);
    }
}
