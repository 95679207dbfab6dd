package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.view.View;

import com.evmevex.varsity.android.content.AssetView;
import com.evmevex.varsity.android.content.CrossfadeView;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.ImageOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.signal.SignalFactory;

/**
 * An image overlay shown in up to three layers, the way a page tile is: the PDF thumbnail behind,
 * the image, and the render of the zoomed part on top, each faded in over the one below as it
 * becomes ready. The layers are the asset views of the given image overlay views, stacked by a
 * {@link CrossfadeView}.
 */
public class CrossfadeOverlayView implements IOverlayView
{
    private final Article _article;
    private final ImageOverlay _overlay;
    private final CrossfadeView _crossfadeView;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;

    /**
     * @param background the thumbnail layer, or null
     * @param foreground the image layer, an {@link ImageOverlayView}
     * @param viewport   the layer of the zoomed part, or null
     * @param durationMs the crossfade time; -1 for the default
     */
    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView background, IOverlayView foreground,
            ImageOverlayView viewport, SignalFactory signalFactory, Article article, ImageOverlay overlay, int durationMs)
    {
        _article = article;
        _overlay = overlay;
        AssetView backgroundView = background != null ? background.getAssetView() : null;
        AssetView viewportView = viewport != null ? viewport.getAssetView() : null;
        _crossfadeView = new CrossfadeView(context, contentType, backgroundView, ((ImageOverlayView) foreground).getAssetView(), viewportView,
                signalFactory, durationMs);
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, null, signalFactory);
        _lifecycleDelegate.addChild(_crossfadeView);
    }

    @Override
    public View getView()
    {
        return _crossfadeView.getView();
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        return _crossfadeView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return _crossfadeView.getMemoryEstimate(state);
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
