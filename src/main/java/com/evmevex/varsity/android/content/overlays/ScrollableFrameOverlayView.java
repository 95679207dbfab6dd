/*
 * Builds one scrollable frame: after dependency injection it picks the asset for the orientation,
 * wraps it in an AssetView held under a forwarding lifecycle delegate, and places that view at the
 * asset's own pixel size inside a ScrollView2D sized to the overlay's current bounds. Scaling and
 * double-tap are turned off, so scrolling is all that remains. The content view answers for layer
 * type and memory estimate, and the scroll view is the view handed out.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.content.AssetView;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.ScrollableFrameOverlay;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.view.ScrollView2D;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * A scrollable frame: the overlay's content, an image of the orientation at its own size, inside a
 * ScrollView2D the size of the frame that the reader scrolls in both directions (without zooming).
 */
public class ScrollableFrameOverlayView implements IOverlayView
{
    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    private final AssetView _contentView;
    private final ScrollView2D _scrollView;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;

    @Inject ViewFactory _viewFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject RendererFactory _rendererFactory;

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation, SignalFactory signalFactory)
    {
        // Injection has to come first, because the @Inject fields stay null until it runs and
        // _rendererFactory and _viewFactory are used just below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;

        // Any orientation other than PORTRAIT takes the landscape asset.
        Asset asset = orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset;
        _contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
        // The content view is the only child added to the delegate that getLifecycleDelegate hands
        // out.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, null, signalFactory);
        _lifecycleDelegate.addChild(_contentView);

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(overlay.contentDescriptionForAutomation);
        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation, article);
        // Each axis gets the frame's length and the ratio of the asset's length to it, so an asset
        // 2048 wide in bounds 1024 wide gives 1024 and 2.0. The float cast matters, since integer
        // division would turn 1500 / 1024 into 1.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, bounds.width(), ((float) asset.size.width) / bounds.width(),
                bounds.height(), ((float) asset.size.height) / bounds.height());
        // Index 0 puts the content first among the scroll view's children at the asset's pixel
        // size, so a larger asset runs past the frame and is reached by scrolling.
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
        // Limits of 1 keep the content at its natural scale.
        _scrollView.setScalingLimits(1, 1, 1, true);
        _scrollView.setScalingEnabled(false);
        _scrollView.setDoubletapEnabled(false);
        _scrollView.setScrollingEnabled(true);
    }

    @Override
    public View getView()
    {
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Only the content view is counted, and the scroll view adds nothing to the estimate.
        return _contentView.getMemoryEstimate(state);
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
