package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Brings the previews of a list of folios into one cache, at the given portrait and landscape
 * widths (a width of 0 is skipped), the high-priority orientation first. It trims the cache to the
 * folios, then requests from the provider, with its generator's priorities, each preview the cache
 * lacks; the provider stores what comes in the caches whose folio lists hold it.
 */
public class PreviewPrefetcher
{
    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final List<Folio> _folios;
    private final Orientation _highPriorityOrientation;
    private final BackgroundExecutor _executor;

    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _cancelled = false;

    /**
     * The prefetcher only lets go of the previews it brings in, so it keeps what each request
     * hands it no longer than this.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _requestDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>()
    {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture requestFuture)
        {
            synchronized (PreviewPrefetcher.this)
            {
                // cancel() may already have cleared the list, and removing a future that is gone
                // does nothing.
                _futures.remove(requestFuture);
            }
            // get() on a cancelled future throws CancellationException, which is not caught below,
            // so cancelled futures are skipped.
            if (!requestFuture.isCancelled())
            {
                try
                {
                    RefCountedBitmap bitmap = requestFuture.get();
                    if (bitmap != null)
                    {
                        // This is the reference the request handed out. The caches that store the
                        // preview hold their own, so dropping this one does not evict it.
                        bitmap.release();
                    }
                }
                catch (InterruptedException | ExecutionException e)
                {
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Preview Prefetcher] No result for %s", requestFuture.getDescriptor());
                }
            }
        }
    };

    /**
     * @param folios the folios, read once when the prefetching starts
     * @param signalFactory not needed: each request carries its own signal
     */
    public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
            int portraitWidth, int landscapeWidth, List<Folio> folios, Orientation highPriorityOrientation, SignalFactory signalFactory,
            BackgroundExecutor executor)
    {
        _cache = cache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _folios = folios;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    /**
     * Prefetches on the background executor.
     */
    public void start()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                prefetch();
            }
        });
    }

    /**
     * Stops requesting and cancels the requests still waiting.
     */
    public void cancel()
    {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this)
        {
            _cancelled = true;
            // The list is copied and cleared under the lock, and the futures are cancelled outside
            // it, so no other code runs while the lock is held.
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }
        for (FolioPreviewProvider.RequestFuture future : futures)
        {
            // false leaves a load that is already running uninterrupted.
            future.cancel(false);
        }
    }

    private void prefetch()
    {
        synchronized (this)
        {
            // A prefetcher cancelled before it ran must not trim the cache of its successor.
            if (_cancelled)
            {
                return;
            }
        }
        // The copy is made through toArray, which a synchronized list guards.
        List<Folio> folios = new ArrayList<Folio>(_folios);
        try
        {
            // The cache is trimmed before anything is requested, so previews of folios no longer
            // listed are dropped first.
            _cache.trimCache(folios);
        }
        catch (InterruptedException e)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Preview Prefetcher] Interrupted while trimming the cache.");
            return;
        }
        // The high-priority orientation is requested first, and its priorities come first from the
        // generator.
        Orientation otherOrientation = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        for (Orientation orientation : new Orientation[] { _highPriorityOrientation, otherOrientation })
        {
            int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
            // Any width of 0 or less is skipped, not only 0.
            if (width <= 0)
            {
                continue;
            }
            for (Folio folio : folios)
            {
                PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, width);
                // A preview stored between this check and the request is still requested once.
                if (_cache.hasPreview(descriptor))
                {
                    continue;
                }
                FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(descriptor, _priorityGenerator.next());
                synchronized (this)
                {
                    // A future made after cancel() is neither recorded nor submitted, so cancel()
                    // never has to reach it.
                    if (_cancelled)
                    {
                        return;
                    }
                    _futures.add(future);
                }
                // The handler is added before the future is submitted, so the future's result is
                // not lost and its reference is released.
                future.getDoneSignal().add(_requestDoneHandler);
                _previewProvider.submit(future);
            }
        }
    }
}
