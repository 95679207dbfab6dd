package com.evmevex.varsity.android.library;

import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating {@link PreviewCachingStrategy}.
 */
@Singleton
public class PreviewCachingStrategyFactory {
    /**
     * Every strategy from this factory shares the one injected provider.
     */
    @Inject FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {}

    /**
     * Factory method for constructing new caching strategies to act on the provided view.
     * @param view The grid view for which this caching strategy is acting upon.
     * @return A new instance of {@link PreviewCachingStrategy}
     */
    public PreviewCachingStrategy create(CoverGridView view) {
        // The new strategy registers itself as a layout listener on the view.
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }
}
