package com.evmevex.varsity.android.foliomodel;

import java.io.Serializable;

/**
 * One page tile of an article: its {@code content} (a {@link RasterAsset}, {@link PdfAsset} or
 * {@link HtmlAsset}) and a {@code browseThumbnail} shown while the content loads. A tile whose
 * content is a PDF page must have a {@link RasterAsset} thumbnail.
 */
public class Tile implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Asset content;
    /**
     * The constructor does not check the PDF thumbnail rule, so whoever builds a Tile must follow
     * it.
     */
    public Asset browseThumbnail;

    public Tile(Asset content, Asset browseThumbnail)
    {
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
