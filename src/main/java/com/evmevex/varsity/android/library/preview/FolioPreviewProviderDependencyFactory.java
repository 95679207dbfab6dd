/*
 * Builds the collaborators that FolioPreviewProvider creates in its constructor: a memory cache, a
 * disk cache in a private app directory, a remote provider over the distribution service, and
 * prefetchers on request. Every create method returns a new object built from the injected
 * services.
 */
package com.evmevex.varsity.android.library.preview;

import android.content.Context;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.persistence.ApplicationOpenHelper;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory {

    /**
     * Filled by member injection only after the constructor returns, so createDiskCache must run
     * after injection. The provider receives this factory from its binding's get, which injects
     * members before returning.
     */
    @Inject
    ApplicationOpenHelper _helper;

    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;

    @Inject
    public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory, BackgroundExecutor executor, FileUtils fileUtils, BitmapFactory bitmapFactory, StreamFactory streamFactory, DistributionService distributionService) {
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }

    /**
     * Every call resolves the same named private directory, so every disk cache made here shares
     * one folder.
     */
    private static File getCacheDirectory() {
        // The directory is created when it does not exist.
        return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }

    public PreviewCache createDiskCache() {
        // The record manager is built on the injected helper, so a call before member injection
        // would hand it a null helper.
        return new DiskPreviewCache(getCacheDirectory(), new DiskPreviewCache.RecordManager(_helper), _fileUtils, _streamFactory, _bitmapFactory, _executor);
    }

    /**
     * Takes no arguments, so each call returns a separate, initially unshared cache.
     */
    public PreviewCache createMemoryCache() {
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider() {
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }

    /**
     * Each call builds a fresh prefetcher that holds the provider itself, along with this
     * factory's signal factory and executor.
     */
    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache previewCache, FolioPreviewProvider folioPreviewProvider,
                                                     PreviewLoadPriority.PreviewLoadPriorityGenerator requestPriorityGenerator, int portraitWidth, int landscapeWidth,
                                                     List<Folio> foliosToCache, Orientation highPriorityOrientation) {
        return new PreviewPrefetcher(previewCache, folioPreviewProvider, requestPriorityGenerator, portraitWidth, landscapeWidth, foliosToCache, highPriorityOrientation, _signalFactory, _executor);
    }

}
