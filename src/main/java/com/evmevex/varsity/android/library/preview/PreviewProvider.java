package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.image.RefCountedBitmap;

/**
 * A source of previews that are in no cache.
 */
public interface PreviewProvider
{
    /**
     * Makes the preview; this may block, so it is called off the main thread.
     *
     * @return the preview, with a reference the caller is to release, or null when the source has
     *         none
     * @throws Exception when the source cannot be reached or read
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}
