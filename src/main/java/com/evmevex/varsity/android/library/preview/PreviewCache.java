package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.model.Folio;

import java.util.List;

/**
 * A store of preview bitmaps by descriptor.
 */
public interface PreviewCache
{
    /**
     * Stores the preview, replacing one stored for the same descriptor. A cache that keeps the
     * bitmap itself takes its own reference on it.
     *
     * @throws Exception when the preview cannot be stored
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws Exception;

    /**
     * @return the stored preview, with a reference the caller is to release, or null
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor);

    /**
     * True when a preview is stored. It is not loaded, so getPreview may still return null.
     */
    boolean hasPreview(PreviewDescriptor descriptor);

    /**
     * Keeps only the previews of the folios given; an empty list empties the cache.
     *
     * @throws InterruptedException when the thread is interrupted before the cache is trimmed
     */
    void trimCache(List<Folio> folios) throws InterruptedException;
}
