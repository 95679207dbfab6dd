package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.model.Folio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Previews held in memory, each with a reference of the cache's own. What it keeps is bounded by
 * the folios it is trimmed to: those of the grid's memory window.
 */
public class MemoryPreviewCache implements PreviewCache
{
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor)
    {
        // Retaining before the put matters when the same bitmap is stored again. With count 1,
        // retain makes it 2 and releasing the replaced one brings it back to 1, never to 0.
        bitmap.retain();
        RefCountedBitmap replaced = _previews.put(descriptor, bitmap);
        if (replaced != null)
        {
            replaced.release();
        }
    }

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
    {
        RefCountedBitmap bitmap = _previews.get(descriptor);
        if (bitmap != null)
        {
            // The caller's reference is taken under the lock, so a concurrent trim cannot release
            // the bitmap between get and retain.
            bitmap.retain();
        }
        return bitmap;
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor)
    {
        return _previews.containsKey(descriptor);
    }

    @Override
    public synchronized void trimCache(List<Folio> folios)
    {
        Set<String> keptIds = new HashSet<String>();
        // The copy is made through toArray, which a synchronized list guards.
        for (Folio folio : new ArrayList<Folio>(folios))
        {
            keptIds.add(folio.getId());
        }
        for (Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> iterator = _previews.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = iterator.next();
            if (!keptIds.contains(entry.getKey().folio.getId()))
            {
                // The entry leaves the map before its reference is dropped, so no later getPreview
                // can hand out a released bitmap.
                iterator.remove();
                entry.getValue().release();
            }
        }
    }
}
