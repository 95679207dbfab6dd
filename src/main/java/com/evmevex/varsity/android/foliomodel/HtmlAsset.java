package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * An HTML page of an article.
 */
public class HtmlAsset extends Asset
{
    /**
     * Kept fixed so stored descriptors holding HTML tiles still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public HtmlAsset(Uri uri, Dimension size)
    {
        super(uri, size);
    }
}
