package com.evmevex.varsity.android.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmaps that nobody holds any more, kept for reuse by size and config. The pool keeps at most an
 * eighth of the heap; past that the bitmaps kept longest are dropped first.
 */
@Singleton
public class BitmapPool
{
    /**
     * An eighth of the largest heap the runtime allows. For example, a 256 MB heap lets the pool
     * keep up to 32 MB of pixels.
     */
    private final long _maxPooledBytes = Runtime.getRuntime().maxMemory() / 8;
    private final LinkedList<Bitmap> _bitmaps = new LinkedList<Bitmap>();
    private long _pooledBytes = 0;

    @Inject
    public BitmapPool()
    {
    }

    /**
     * Takes a pooled bitmap of exactly this size and config out of the pool. Its pixels are those
     * it was last drawn with.
     *
     * @return the bitmap, or null when the pool holds none that fits
     */
    public synchronized Bitmap get(int width, int height, Bitmap.Config config)
    {
        for (Iterator<Bitmap> iterator = _bitmaps.iterator(); iterator.hasNext();)
        {
            Bitmap bitmap = iterator.next();
            // Only an exact match is handed out. The list runs from oldest to newest, so the
            // oldest fitting bitmap is taken.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config)
            {
                iterator.remove();
                // Keeps the count equal to the byte total of the bitmaps still listed.
                _pooledBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Keeps a bitmap that its last holder let go of. Only mutable bitmaps can be drawn into again,
     * so the others are left to the garbage collector.
     */
    public synchronized void put(Bitmap bitmap)
    {
        // Immutable or recycled bitmaps are neither listed nor counted.
        if (bitmap.isMutable() && !bitmap.isRecycled())
        {
            _bitmaps.addLast(bitmap);
            _pooledBytes += bitmap.getByteCount();
            // Drops from the oldest end. A bitmap larger than the whole limit empties the pool,
            // itself included, and the count ends at 0 rather than running the list dry.
            while (_pooledBytes > _maxPooledBytes)
            {
                _pooledBytes -= _bitmaps.removeFirst().getByteCount();
            }
        }
    }

    /**
     * Empties the pool.
     *
     * @param recycleBitmaps true to free the bitmaps' pixel memory at once, false to leave it to
     *        the garbage collector
     */
    public synchronized void clear(boolean recycleBitmaps)
    {
        if (recycleBitmaps)
        {
            for (Bitmap bitmap : _bitmaps)
            {
                // Frees the pixels while the list still holds them; the list and the count are
                // dropped just below.
                bitmap.recycle();
            }
        }
        _bitmaps.clear();
        _pooledBytes = 0;
    }
}
