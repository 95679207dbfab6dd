/*
 * Holds one content item that stands for the whole overlay. Its view is the overlay's view, and
 * layer type and memory estimate requests go straight to it. A forwarding lifecycle delegate with
 * that item as its only child passes every lifecycle event on to it.
 */
package com.evmevex.varsity.android.content.overlays;

import android.view.View;

import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.signal.SignalFactory;

/**
 * An overlay shown by one piece of content, which is loaded and freed with the overlay.
 */
abstract class ContentOverlayView implements IOverlayView
{
    private final Article _article;
    private final Overlay _overlay;
    private final IContent _content;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;

    ContentOverlayView(Article article, Overlay overlay, IContent content, SignalFactory signalFactory)
    {
        _article = article;
        _overlay = overlay;
        _content = content;
        // No binding service is given to the delegate here.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, null, signalFactory);
        _lifecycleDelegate.addChild(content);
    }

    IContent getContent()
    {
        return _content;
    }

    @Override
    public View getView()
    {
        return _content.getView();
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Returns whatever the content reports, so a false from it reaches the caller unchanged.
        return _content.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return _content.getMemoryEstimate(state);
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
