/*
 * Stand-in for the native PDF renderer: its viewer, which owned the worker thread the native
 * rendering ran on, a cache and the DPI to render at. Here the worker thread runs the Java
 * rasteriser's work (see PageView); there is no cache to trim.
 */
package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The PDF viewer: one worker thread for rendering work, and the DPI to render at.
 */
public class ARViewer
{
    /** The DPI until one is set: that of a medium-density screen. */
    private static final double DEFAULT_DPI = 160.0;

    private final ExecutorService _workerThread;
    private volatile double _dpi = DEFAULT_DPI;

    public ARViewer(Context context, PdfLibrary library)
    {
        _workerThread = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, "ARViewer-Worker");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs the runnable on the worker thread, after those posted before; dropped once closed. */
    public void postToWorkerThread(Runnable runnable)
    {
        if (!_workerThread.isShutdown())
        {
            _workerThread.execute(runnable);
        }
    }

    /** Stops the worker thread; work not started is dropped. */
    public void close()
    {
        _workerThread.shutdownNow();
    }

    /** The Java rasteriser keeps no cache between renders, so there is nothing to trim. */
    public void trimCache(ARDocViewManager viewManager)
    {
    }

    public void setDPI(double dpi)
    {
        _dpi = dpi;
    }

    public double getDPI()
    {
        return _dpi;
    }
}
