package com.evmevex.varsity.android.content.overlays;

import android.content.Context;

import com.evmevex.varsity.android.content.CrossfadeView;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.foliomodel.ImageOverlay;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.signal.SignalFactory;

/**
 * An image overlay shown in up to three layers, the way a page tile is: the PDF thumbnail behind,
 * the image, and the render of the zoomed part on top, each faded in over the one below as it
 * becomes ready. The layers are the asset views of the given image overlay views, stacked by a
 * {@link CrossfadeView}.
 */
public class CrossfadeOverlayView extends ContentOverlayView
{
    /**
     * @param background the thumbnail layer, or null
     * @param foreground the image layer, an {@link ImageOverlayView}
     * @param viewport   the layer of the zoomed part, or null
     * @param durationMs the crossfade time; -1 for the default
     */
    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView background, IOverlayView foreground,
            ImageOverlayView viewport, SignalFactory signalFactory, Article article, ImageOverlay overlay, int durationMs)
    {
        // The foreground must be an ImageOverlayView, or the cast throws ClassCastException. A
        // null background or viewport passes a null layer. This overlay forwards its lifecycle to
        // the CrossfadeView only, not to the delegates of the given overlay views.
        super(article, overlay, new CrossfadeView(context, contentType, background != null ? background.getAssetView() : null,
                ((ImageOverlayView) foreground).getAssetView(), viewport != null ? viewport.getAssetView() : null, signalFactory, durationMs),
                signalFactory);
    }
}
