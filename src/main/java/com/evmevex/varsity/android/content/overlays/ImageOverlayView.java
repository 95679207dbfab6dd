package com.evmevex.varsity.android.content.overlays;

import android.content.Context;

import com.evmevex.varsity.android.content.AbstractRenderer;
import com.evmevex.varsity.android.content.AssetView;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.ImageOverlay;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;

/**
 * One layer of an image overlay: the asset drawn by the given renderer, loaded at the priority of
 * the layer's content type (the PDF thumbnail in the background, the image, or the render of the
 * zoomed part), and loaded and freed with the overlay.
 */
public class ImageOverlayView extends ContentOverlayView
{
    /**
     * @param isRaster true when the asset is an image file rather than a PDF page; the asset view
     *                 draws either kind in the overlay's frame, so nothing here depends on it
     */
    public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation,
            AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean isRaster)
    {
        // The asset view is the only content, and its content type sets the layer's load priority.
        super(article, overlay, new AssetView(context, asset, renderer, contentType, signalFactory), signalFactory);
    }

    /**
     * The layer's asset view, which CrossfadeOverlayView stacks with the other layers.
     */
    AssetView getAssetView()
    {
        // The cast always holds, since the constructor passes an AssetView as the content.
        return (AssetView) getContent();
    }
}
