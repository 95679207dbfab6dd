package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * One page of a PDF file: {@code uri} is the file, {@code pageIndex} the page (1-based) and
 * {@code size} the page's declared size, which the scaling factors apply to.
 */
public class PdfAsset extends Asset
{
    private static final long serialVersionUID = 1L;

    /**
     * 1-based: the file's first page is 1, not 0; not the tile index.
     */
    public int pageIndex;

    public PdfAsset(Uri uri, Dimension size, int pageIndex)
    {
        super(uri, size);
        this.pageIndex = pageIndex;
    }
}
