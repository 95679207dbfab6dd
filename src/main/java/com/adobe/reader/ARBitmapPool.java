package com.adobe.reader;

import android.graphics.Bitmap;

import com.evmevex.varsity.android.image.BitmapPool;

/**
 * The PDF side's bitmaps, taken from and given back to the app's {@link BitmapPool}. The PDF
 * renderer draws each page into the bitmap this pool hands it; the pool keeps that bitmap for the
 * next render of the same size, and gives it back to the app's pool when a document is requested
 * (the next pages may differ in size) or the PDF library releases its resources.
 */
public class ARBitmapPool
{
    private final BitmapPool _bitmapPool;
    /** The bitmap of the last render, kept for the next one; null when there is none. */
    private Bitmap _renderBitmap = null;

    public ARBitmapPool(BitmapPool bitmapPool)
    {
        _bitmapPool = bitmapPool;
    }

    /**
     * A bitmap holding the rendered pixels (ARGB, row by row): the one of the last render when it
     * has the size, else one from the app's pool, else a new one. The pixels are written under the
     * pool's lock, so a bitmap is never given back while it is being written.
     */
    public synchronized Bitmap getBitmap(int width, int height, int[] pixels)
    {
        // A kept bitmap of another size goes back to the app's pool first, so that the lines below
        // fetch one of the requested size.
        if (_renderBitmap != null && (_renderBitmap.getWidth() != width || _renderBitmap.getHeight() != height))
        {
            giveBack();
        }
        if (_renderBitmap == null)
        {
            _renderBitmap = _bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        }
        // The app's pool had none of this size, so a new bitmap is made.
        if (_renderBitmap == null)
        {
            _renderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The stride is the width, so pixels must hold at least width × height values, e.g. 480000
        // for 800 × 600.
        _renderBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return _renderBitmap;
    }

    /** A document is requested: the kept bitmap goes back to the app's pool. */
    public synchronized void onNewPDFDocument()
    {
        giveBack();
    }

    /** The PDF library releases its resources: the kept bitmap goes back to the app's pool. */
    public synchronized void releaseResource()
    {
        giveBack();
    }

    /** The PDF side closes: the kept bitmap is freed. */
    public synchronized void clear()
    {
        if (_renderBitmap != null)
        {
            // It is recycled, not given back, so after clear the app's pool never receives this
            // bitmap.
            _renderBitmap.recycle();
            _renderBitmap = null;
        }
    }

    private void giveBack()
    {
        if (_renderBitmap != null)
        {
            _bitmapPool.put(_renderBitmap);
            // It is cleared once given back, so one bitmap never goes into the app's pool twice.
            _renderBitmap = null;
        }
    }
}
