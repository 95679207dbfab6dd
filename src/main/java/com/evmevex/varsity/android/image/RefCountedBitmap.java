package com.evmevex.varsity.android.image;

import android.graphics.Bitmap;

/**
 * A bitmap shared by reference count. Whoever makes it holds the first reference; each further
 * holder calls {@link #retain()}, and each holder calls {@link #release()} once when done. At the
 * last release the bitmap goes back to the pool it came from, so it must not be drawn after that.
 */
public class RefCountedBitmap
{
    private final Bitmap _bitmap;
    private final BitmapPool _pool;
    /**
     * The maker's reference, so the count starts at one without a call to retain().
     */
    private int _references = 1;

    RefCountedBitmap(Bitmap bitmap, BitmapPool pool)
    {
        _bitmap = bitmap;
        _pool = pool;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    public synchronized void retain()
    {
        _references++;
    }

    public void release()
    {
        boolean last;
        synchronized (this)
        {
            // Decremented and tested under the lock, so of two concurrent releases only one sees
            // zero and returns the bitmap.
            last = --_references == 0;
        }
        if (last)
        {
            // Called outside this object's lock, so this thread never holds it and the pool's lock
            // together.
            _pool.put(_bitmap);
        }
    }
}
