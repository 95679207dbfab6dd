package com.evmevex.varsity.android.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the app's {@link RefCountedBitmap}s. Their bitmaps go back to the {@link BitmapPool} at
 * their last release, and copies are drawn into pooled bitmaps when the pool has one that fits.
 */
@Singleton
public class BitmapFactory
{
    private final BitmapPool _bitmapPool;

    @Inject
    public BitmapFactory(BitmapPool bitmapPool)
    {
        _bitmapPool = bitmapPool;
    }

    /**
     * @return the image file decoded, or null when it cannot be read or decoded
     */
    public RefCountedBitmap decodeFile(String path)
    {
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        // The bitmap is handed over with the pool, so it goes there at its last release.
        return bitmap == null ? null : new RefCountedBitmap(bitmap, _bitmapPool);
    }

    /**
     * Decodes an image and scales it, keeping its aspect ratio, to the largest size that fits in
     * width by height.
     *
     * @return the scaled image, or null when the stream holds no image that can be decoded
     */
    public RefCountedBitmap decodeStream(InputStream stream, int width, int height)
    {
        Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(stream);
        if (bitmap == null)
        {
            return null;
        }
        // The smaller ratio wins, and smaller images are enlarged: 2000 by 1000 into 500 by 500
        // gives a scale of 0.25 and 500 by 250.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1 pixel each way, as a tiny scale can round to 0, which createScaledBitmap does
        // not accept.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return new RefCountedBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true), _bitmapPool);
    }

    /**
     * Copies a rendered PDF page bitmap, which its renderer reuses, into one of the app's own.
     *
     * @throws OutOfMemoryError when there is no memory for the copy
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap source)
    {
        // getConfig can return null; ARGB_8888 is used then.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap copy = _bitmapPool.get(source.getWidth(), source.getHeight(), config);
        if (copy == null)
        {
            copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        }
        else
        {
            // A pooled bitmap still holds its last image, which would show through the transparent
            // parts of the page.
            copy.eraseColor(Color.TRANSPARENT);
        }
        new Canvas(copy).drawBitmap(source, 0, 0, null);
        return new RefCountedPdfBitmap(copy, _bitmapPool);
    }

    /**
     * Frees the memory of the pooled bitmaps, which no one holds.
     *
     * @param recycleBitmaps true to free it at once, false to leave it to the garbage collector
     */
    public void releaseResources(boolean recycleBitmaps)
    {
        _bitmapPool.clear(recycleBitmaps);
    }
}
