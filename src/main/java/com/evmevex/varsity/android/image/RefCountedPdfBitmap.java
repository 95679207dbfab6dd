package com.evmevex.varsity.android.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A rendered region of a PDF page, with what it was rendered for: the viewport (the source
 * rectangle of the page), the scaling factor and the page's crop box, so it can be drawn in place.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    /**
     * Null, or 0 for the scaling factor, until the setters run; nothing here checks them. Each
     * Rect is kept as given, so changing it later changes what this bitmap reports.
     */
    private Rect _viewport;
    private float _scalingFactor;
    private Rect _cropBox;

    RefCountedPdfBitmap(Bitmap bitmap, BitmapPool pool)
    {
        super(bitmap, pool);
    }

    public Rect getViewport()
    {
        return _viewport;
    }

    public void setViewport(Rect viewport)
    {
        _viewport = viewport;
    }

    public float getScalingFactor()
    {
        return _scalingFactor;
    }

    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }

    public Rect getCropBox()
    {
        return _cropBox;
    }

    public void setCropBox(Rect cropBox)
    {
        _cropBox = cropBox;
    }
}
