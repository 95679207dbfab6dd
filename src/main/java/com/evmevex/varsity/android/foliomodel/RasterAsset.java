package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * An image file (decoded from {@code uri.getPath()}).
 */
public class RasterAsset extends Asset
{
    private static final long serialVersionUID = 1L;

    /**
     * Decoding goes by uri.getPath(), so this needs a file uri.
     */
    public RasterAsset(Uri uri, Dimension size)
    {
        super(uri, size);
    }
}
