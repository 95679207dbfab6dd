package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves every {@link FolioPreviewProvider.RequestFuture} waiting for one descriptor, once: from
 * the memory cache at once, else from the disk cache on the disk scheduler, else from the remote
 * provider on the remote scheduler, each load scheduled at the highest priority among the waiting
 * futures. Each future gets a reference on the bitmap (or null when there is no preview); then
 * {@link #getDoneSignal()} tells the result. A fulfiller left without futures gives up and tells a
 * null result.
 */
public class RequestFulfiller
{
    /**
     * What a fulfiller ended with. The bitmap is only lent for the dispatch: a handler that keeps
     * it retains it.
     */
    public static class Result
    {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap)
        {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    /**
     * One step of the loading, run on its scheduler. A scheduler may run it more than once: it is
     * scheduled again when a future of higher priority comes, and again after being pre-empted.
     * One run at a time does the work; the step ends with a preview or with none, but not when a
     * pre-emption broke the work off, which is then scheduled again.
     */
    private abstract class Load implements Runnable
    {
        private final String _name;
        private final PrioritizedTaskScheduler<PreviewLoadPriority> _scheduler;
        private boolean _running = false;
        private boolean _ended = false;

        Load(String name, PrioritizedTaskScheduler<PreviewLoadPriority> scheduler)
        {
            _name = name;
            _scheduler = scheduler;
        }

        /**
         * @return the preview with a reference for the fulfiller, or null when this step has none
         */
        abstract RefCountedBitmap load() throws Exception;

        /** Goes on when this step found no preview. */
        abstract void onMiss();

        @Override
        public void run()
        {
            synchronized (RequestFulfiller.this)
            {
                // _finished stops runs scheduled before the end, _running stops a second
                // concurrent run, and _ended stops runs after the step has concluded.
                if (_finished || _ended || _running)
                {
                    return;
                }
                _running = true;
            }
            RefCountedBitmap bitmap = null;
            boolean failed = false;
            try
            {
                bitmap = load();
            }
            catch (Exception e)
            {
                failed = true;
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Request Fulfiller] [%s] The %s load failed.", _descriptor, _name);
            }
            // The step ends unless load threw while the thread was interrupted, which is taken as
            // pre-emption. interrupted() also clears the flag. A failure without interruption
            // counts as a miss and moves on to the next step.
            boolean ended = bitmap != null || !(failed && Thread.interrupted());
            synchronized (RequestFulfiller.this)
            {
                _running = false;
                _ended = ended;
            }
            if (bitmap != null)
            {
                // finish and onMiss run outside the lock, since they take it themselves and
                // dispatch signals.
                finish(bitmap);
            }
            else if (ended)
            {
                onMiss();
            }
            else
            {
                // Rescheduled at the current highest priority among the waiting futures, which may
                // have risen meanwhile.
                schedule(this);
            }
        }
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _started = false;
    private boolean _finished = false;
    private Load _pendingLoad = null;
    private PreviewLoadPriority _pendingPriority = null;

    private final Load _diskLoad;
    private final Load _remoteLoad;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider,
            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler, PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
            SignalFactory signalFactory)
    {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _doneSignal = signalFactory.createSignal();
        _diskLoad = new Load("disk", diskLoadScheduler)
        {
            @Override
            RefCountedBitmap load()
            {
                return _diskCache.getPreview(_descriptor);
            }

            @Override
            void onMiss()
            {
                schedule(_remoteLoad);
            }
        };
        _remoteLoad = new Load("remote", remoteLoadScheduler)
        {
            @Override
            RefCountedBitmap load() throws Exception
            {
                return _remoteProvider.getPreview(_descriptor);
            }

            @Override
            void onMiss()
            {
                finish(null);
            }
        };
    }

    public PreviewDescriptor getDescriptor()
    {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal()
    {
        return _doneSignal;
    }

    /**
     * Adds a future to those served. The first one starts the loading; a later one of higher
     * priority than the pending load schedules it again at its priority.
     *
     * @return false when this fulfiller has already finished and serves no more futures
     */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture requestFuture)
    {
        boolean start;
        Load load = null;
        synchronized (this)
        {
            if (_finished)
            {
                return false;
            }
            _futures.add(requestFuture);
            start = !_started;
            _started = true;
            // Only a higher priority reschedules. The second scheduling of the same load is
            // harmless because run() lets one run do the work.
            if (_pendingLoad != null && requestFuture.getPriority().compareTo(_pendingPriority) < 0)
            {
                load = _pendingLoad;
                _pendingPriority = requestFuture.getPriority();
            }
        }
        if (start)
        {
            // The memory lookup runs on the caller's thread, outside the lock. Its reference
            // becomes the fulfiller's own, which finish lets go of.
            RefCountedBitmap bitmap = _memoryCache.getPreview(_descriptor);
            if (bitmap != null)
            {
                finish(bitmap);
            }
            else
            {
                schedule(_diskLoad);
            }
        }
        else if (load != null)
        {
            // _pendingLoad stays as it is; only its priority was raised above.
            load._scheduler.schedule(load, requestFuture.getPriority());
        }
        return true;
    }

    /**
     * Drops a cancelled future; when none is left the fulfiller gives up.
     */
    public void removeRequestFuture(FolioPreviewProvider.RequestFuture requestFuture)
    {
        synchronized (this)
        {
            _futures.remove(requestFuture);
            // Giving up needs both that nothing has finished yet and that no future is left.
            if (_finished || !_futures.isEmpty())
            {
                return;
            }
            _finished = true;
        }
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Request Fulfiller] [%s] No request is left; giving up.", _descriptor);
        // Dispatched outside the lock with a null bitmap. A load still running ends in finish,
        // which releases its bitmap.
        _doneSignal.dispatch(new Result(this, null));
    }

    /**
     * Schedules the load at the highest priority among the waiting futures.
     */
    private void schedule(Load load)
    {
        PreviewLoadPriority priority;
        synchronized (this)
        {
            if (_finished)
            {
                return;
            }
            // The list cannot be empty here: the first future is added before any scheduling, and
            // removing the last one sets _finished.
            priority = _futures.get(0).getPriority();
            for (FolioPreviewProvider.RequestFuture future : _futures)
            {
                if (future.getPriority().compareTo(priority) < 0)
                {
                    priority = future.getPriority();
                }
            }
            _pendingLoad = load;
            _pendingPriority = priority;
        }
        load._scheduler.schedule(load, priority);
    }

    /**
     * Hands the preview (or null) to every waiting future and tells the result, then lets go of
     * the fulfiller's own reference. A fulfiller that has given up only lets go of it.
     */
    private void finish(RefCountedBitmap bitmap)
    {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this)
        {
            if (_finished)
            {
                // A load that returns after giving up still holds its reference; it is dropped
                // here.
                if (bitmap != null)
                {
                    bitmap.release();
                }
                return;
            }
            _finished = true;
            // Marking finished and taking the futures in one step makes later add and remove calls
            // see a finished fulfiller.
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }
        for (FolioPreviewProvider.RequestFuture future : futures)
        {
            if (bitmap != null)
            {
                // One reference per future, taken before it is handed over. With two futures a
                // bitmap at 1 reaches 3, then 2 after the last release, one per future.
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            // A future cancelled before it was completed never hands its result on.
            if (future.isCancelled() && bitmap != null)
            {
                // The reference taken above would otherwise never be released.
                bitmap.release();
            }
        }
        // Dispatched while the fulfiller still holds its own reference, so the bitmap stays valid
        // for handlers that retain it.
        _doneSignal.dispatch(new Result(this, bitmap));
        if (bitmap != null)
        {
            // The fulfiller's own reference, from the load or the memory cache.
            bitmap.release();
        }
    }
}
