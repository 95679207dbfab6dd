/*
 * Renders a raster asset by decoding its image file into a ref-counted bitmap through the shared
 * bitmap factory.
 */
package com.evmevex.varsity.android.content;

import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer
{
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler,
            BitmapFactory bitmapFactory)
    {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render()
    {
        // The asset's URI path is passed unchanged to the factory for decoding.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
