/*
 * Serves folio preview bitmaps through futures: a caller builds a RequestFuture with
 * getPreviewFuture and hands it to submit, which attaches it to the single RequestFulfiller mapped
 * to its descriptor, creating and mapping one when none is present. Every fulfiller shares the
 * memory cache, disk cache, remote provider and two schedulers built once in the constructor. When
 * a fulfiller signals done, its map entry is dropped, and a returned bitmap is written on the
 * background executor to the memory or disk cache if it fits the current widths and folio lists.
 * The synchronized setters hold that configuration and restart the prefetchers when it changes.
 */
package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope gives every injection point the same descriptor map, caches and schedulers, so
 * requests from anywhere for one descriptor meet the same fulfiller.
 */
@Singleton
public class FolioPreviewProvider {
    /**
     * A future whose own callable computes nothing: it completes only when setFinalResult stores a
     * bitmap and runs the task. Its done signal fires on that completion and on cancellation
     * alike.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap> {

        RequestFuture(RequestCallable callable,
                      PreviewDescriptor descriptor,
                      PreviewLoadPriority priority,
                      SignalFactory signalFactory) {
            super(callable);
            this._callable = callable;
            _descriptor = descriptor;
            _priority = priority;
            // Each future gets its own signal, so handlers added for one request never hear about
            // another.
            _doneSignal = signalFactory.createSignal();
        }

        /**
         * run() makes the FutureTask invoke RequestCallable.call, which returns the bitmap just
         * stored, so the future completes with that value. Call this at most once, because the
         * callable is cleared afterwards.
         */
        public void setFinalResult(RefCountedBitmap refCountedBitmap) {
            _callable.setFinalResult(refCountedBitmap);
            run();
            _callable = null;
        }

        public PreviewLoadPriority getPriority() {
            return _priority;
        }

        public PreviewDescriptor getDescriptor() {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal() {
            return _doneSignal;
        }

        /**
         * FutureTask calls done after a result, an exception or a cancel. Handlers on the done
         * signal, such as the provider's cleanup handler, therefore see cancelled futures too, and
         * they run after super.done.
         */
        @Override
        protected void done() {
            super.done();
            _doneSignal.dispatch(this);
        }

        private volatile RequestCallable _callable;
        private final PreviewDescriptor _descriptor;
        private final PreviewLoadPriority _priority;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;
    }

    /**
     * Only a holder: call returns whatever setFinalResult stored, or null if nothing was stored.
     * The volatile field lets the thread that runs the future see a value stored on another
     * thread.
     */
    static class RequestCallable implements Callable<RefCountedBitmap> {

        @Override
        public RefCountedBitmap call() throws Exception {
            return _refCountedBitmap;
        }

        public void setFinalResult(RefCountedBitmap refCountedBitmap) {
            _refCountedBitmap = refCountedBitmap;
        }

        private volatile RefCountedBitmap _refCountedBitmap = null;
    }

    FolioPreviewProviderDependencyFactory _dependencyFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _executor;

    /**
     * The caches and remote provider come from the dependency factory once and are passed to every
     * fulfiller that submit creates.
     */
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    /**
     * Each prefetcher is replaced only by its reset method and stays null until the first reset
     * whose preconditions hold.
     */
    private PreviewPrefetcher _memoryCachePrefetcher;
    private PreviewPrefetcher _diskCachePrefetcher;
    /**
     * Null until set. The fulfiller done handler caches only folios found in these lists, so null
     * or empty means nothing goes to that cache.
     */
    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;
    /**
     * Zero means unset. A prefetcher starts only when at least one width is above zero, and a
     * descriptor matches the configuration only on an exact width.
     */
    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;
    private Orientation _highPriorityOrientation = null;

    @Inject
    FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory, SignalFactory signalFactory, BackgroundExecutor backgroundExecutor) {
        _dependencyFactory = dependencyFactory;
        _signalFactory = signalFactory;
        _executor = backgroundExecutor;
        _memoryCache = _dependencyFactory.createMemoryCache();
        _diskCache = _dependencyFactory.createDiskCache();
        _remoteProvider = _dependencyFactory.createRemotePreviewProvider();
        // Both schedulers run on the shared background executor and are passed to each new
        // fulfiller, so disk and remote loads are queued apart by PreviewLoadPriority.
        _remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        _diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }

    /**
     * Only builds the future. Nothing loads until it is passed to submit, and each call returns a
     * distinct future, even for equal descriptors.
     */
    public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
        return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
    }

    /**
     * Holds at most one fulfiller per descriptor, so concurrent requests for the same preview
     * share one load. An entry leaves when its fulfiller signals done, or when submit finds that
     * fulfiller already finished.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();

    private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {
        @Override
        public void onDispatch(RequestFulfiller.Result result) {
            RequestFulfiller fulfiller = result.fulfiller;
            PreviewDescriptor descriptor = fulfiller.getDescriptor();

            // The fulfiller has finished, so it should not be used anymore.
            fulfiller.getDoneSignal().remove(this);
            // The two-argument remove deletes the entry only while it still maps to this
            // fulfiller, so a newer fulfiller that submit has mapped for the same descriptor
            // stays.
            _descriptorToFulfillerMap.remove(descriptor, fulfiller);

            // Cache the preview, if appropriate
            RefCountedBitmap previewBitmap = result.previewBitmap;
            if (previewBitmap != null) {
                // The handler holds its own reference while it decides where to cache. Each
                // cacheInBackgroundThread call retains again for its task, so the release below
                // drops only this hold.
                previewBitmap.retain();
                synchronized (FolioPreviewProvider.this) {
                    // Holding the provider lock keeps the widths and folio lists from changing in
                    // the middle of the decision.
                    if (descriptorMatchesCurrentConfiguration(descriptor)) {
                        if (_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio)) {
                            cacheInBackgroundThread(previewBitmap, descriptor, _memoryCache);
                        }
                        if (_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio)) {
                            cacheInBackgroundThread(previewBitmap, descriptor, _diskCache);
                        }
                    }
                }
                previewBitmap.release();
            }
        }
    };

    private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
        @Override
        public void onDispatch(RequestFuture requestFuture) {
            // A completed future needs no cleanup. A cancelled one is detached from whichever
            // fulfiller is mapped to its descriptor when the signal fires.
            if (requestFuture.isCancelled()) {
                RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(requestFuture.getDescriptor());
                if (fulfiller != null) {
                    fulfiller.removeRequestFuture(requestFuture);
                }
            }
        }
    };

    /**
     * Loops until the future joins a live fulfiller. A fulfiller is reused, created, or replaced
     * when addRequestFuture returns false, which the log treats as the fulfiller having finished.
     */
    public void submit(RequestFuture requestFuture) {
        // The cleanup handler is added before any fulfiller sees the future, so a cancel at any
        // later point is handled.
        requestFuture.getDoneSignal().add(_requestFutureCleanupHandler);
        PreviewDescriptor descriptor = requestFuture.getDescriptor();
        boolean added = false;
        RequestFulfiller fulfiller = null;
        // Each outer pass starts with a null fulfiller and gets one from the inner loop, which
        // repeats until a map lookup or insert yields one.
        while (!added) {
            while (fulfiller == null) {
                // get current fulfiller, or create new one
                fulfiller = _descriptorToFulfillerMap.get(descriptor);
                if (fulfiller == null) {
                    fulfiller = new RequestFulfiller(descriptor, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory);
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
                    fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
                    // putIfAbsent returns the fulfiller that another thread mapped first. In that
                    // case the new one is dropped unused and the inner loop reads the winner.
                    RequestFulfiller possibleCurrent = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);
                    if (possibleCurrent != null) {
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", android.os.Process.myTid(), descriptor, System.identityHashCode(possibleCurrent));
                        // The dropped fulfiller gets its done handler removed, so the provider
                        // holds no callback for an object that never enters the map.
                        fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                        fulfiller = null;
                    }
                } else {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
                }
            }
            // add the request future to the current fulfiller
            added = fulfiller.addRequestFuture(requestFuture);
            if (!added) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
                // The finished fulfiller leaves the map now, before its done signal may run, so the
                // next pass makes a new one; its done handler stays to cache its preview.
                _descriptorToFulfillerMap.remove(descriptor, fulfiller);
                fulfiller = null;
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
            }
        }
    }

    /**
     * The orientation is given to every new prefetcher, so a change restarts both of them with it.
     */
    public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
        _highPriorityOrientation = orientation;
        resetBothPrefetchers();
    }

    /**
     * Specify the width for portrait previews.  If the width is different than the one being cached, the prefetchers will reset.
     * @param portraitWidth The width of the preview images.
     */
    public synchronized void setPortraitWidthToCache(int portraitWidth) {
        // With a current width of 0 any call resets; with 768, passing 768 does nothing and
        // passing 1024 stores 1024 and resets both prefetchers.
        if (_portraitWidth == 0 || _portraitWidth != portraitWidth) {
            _portraitWidth = portraitWidth;
            resetBothPrefetchers();
        }
    }

    public synchronized void setFoliosToCacheInMemory(List<Folio> folios) {
        // The wrapper is a view of the caller's list, not a copy, so later changes made through
        // the caller's reference reach the provider. Calls made through the wrapper, such as
        // contains, are synchronized.
        _foliosToCacheInMemory = Collections.synchronizedList(folios);
        resetMemoryPrefetcher();
    }

    public synchronized void setFoliosToCacheOnDisk(List<Folio> folios) {
        _foliosToCacheOnDisk = Collections.synchronizedList(folios);
        resetDiskPrefetcher();
    }

    /**
     * Clears only the memory side of the folio lists, yet cancels both prefetchers. From then on
     * the done handler no longer caches previews in memory, and the disk folio list is left
     * unchanged.
     */
    public synchronized void stopCachingAndClearMemoryCache() {
        _foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }
        try {
            // Trimming against an empty list asks the memory cache to keep no folios.
            _memoryCache.trimCache(_foliosToCacheInMemory);
        } catch (InterruptedException e) {
            // If we were interrupted then we don't care, we're just trying to clear the memory cache.
        }
    }

    /**
     * The old prefetcher is cancelled first, so at most one memory prefetcher from this provider
     * is running. A new one starts only when an orientation is set, the folio list is non-empty
     * and a width is above zero.
     */
    private synchronized void resetMemoryPrefetcher() {
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }
        if (_highPriorityOrientation != null && _foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty() && (_portraitWidth > 0 || _landscapeWidth > 0)) {
            PreviewLoadPriority.PreviewLoadPriorityGenerator requestPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE);
            _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, this, requestPriorityGenerator, _portraitWidth, _landscapeWidth, _foliosToCacheInMemory, _highPriorityOrientation);
            _memoryCachePrefetcher.start();
        }
    }

    /**
     * Mirrors resetMemoryPrefetcher for the disk cache, with the disk folio list and the
     * DISK_PRE_CACHE load reason.
     */
    private synchronized void resetDiskPrefetcher() {
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }
        if (_highPriorityOrientation != null && _foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty() && (_portraitWidth > 0 || _landscapeWidth > 0)) {
            PreviewLoadPriority.PreviewLoadPriorityGenerator requestPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE);
            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache, this, requestPriorityGenerator, _portraitWidth, _landscapeWidth, _foliosToCacheOnDisk, _highPriorityOrientation);
            _diskCachePrefetcher.start();
        }
    }


    private synchronized void resetBothPrefetchers() {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }

    /**
     * With a portrait width of 768, a portrait descriptor of width 768 matches and one of width
     * 1024 does not. Any other orientation never matches.
     */
    private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
        return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth)
                || (descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
    }

    /**
     * The bitmap is retained before the hand-off, so the caller may release its own hold at once
     * while the task still holds one.
     */
    private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache) {
        bitmap.retain();
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                cache.cachePreview(bitmap, descriptor);
                return null;
            }
        };
        // FutureTask calls done after success, an exception or cancellation, so the retain above
        // is balanced in all three cases.
        FutureTask<Void> future = new FutureTask<Void>(callable) {
            @Override
            protected void done() {
                bitmap.release();
            }
        };
        _executor.execute(future);
    }

}
