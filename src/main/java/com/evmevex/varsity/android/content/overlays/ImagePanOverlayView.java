/*
 * Builds a pannable, zoomable overlay that shows one image or PDF asset inside a 2D scroll view.
 * The orientation chooses the asset and its starting viewport, and those set the scale limits and
 * the scroll position the view returns to. The view starts hidden and locked: a single tap shows
 * it and enables panning, and a double tap or losing focus hides it again and resets scale and
 * scroll. Lifecycle callbacks are passed on to the inner content view.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.content.AssetView;
import com.evmevex.varsity.android.content.CrossfadeView;
import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.content.delegates.ContentLifecycleDelegate;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.ImagePanOverlay;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.controller.WindowLocation;
import com.evmevex.varsity.android.folioview.view.ScrollView2D;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView {

    private final ImagePanOverlay _overlay;
    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ScrollView2D _scrollView;
    private final boolean _scalingEnabled;
    private final int _initialScrollX;
    private final int _initialScrollY;
    private final Article _article;

    @Inject ViewFactory _viewFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject RendererFactory _rendererFactory;

    public ImagePanOverlayView(Context context, Article article, final ImagePanOverlay overlay, Orientation orientation,
                               SignalFactory signalFactory) {
        if(context == null || article == null || overlay == null || orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }
        // Must come before the first use of _rendererFactory, _viewFactory and _folioViewUtils
        // below, since injection is what sets those fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;
        // Get asset. Create AssetView.
        Asset asset;
        // When the overlay has no viewport for the chosen orientation, the whole asset is used,
        // for example (0,0,800,600) for an 800x600 asset.
        Rect initialViewport;

        if(orientation == Orientation.LANDSCAPE) {
            asset = _overlay.landscapeAsset;
            if(_overlay.landscapeInitialViewport == null) {
                initialViewport = new Rect(0, 0, asset.size.width, asset.size.height);
            } else {
                initialViewport = _overlay.landscapeInitialViewport;
            }
        } else if(orientation == Orientation.PORTRAIT) {
            asset = _overlay.portraitAsset;
            if(_overlay.portraitInitialViewport == null) {
                initialViewport = new Rect(0, 0, asset.size.width, asset.size.height);
            } else {
                initialViewport = _overlay.portraitInitialViewport;
            }
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        // A raster asset gets one AssetView. A PDF asset gets two AssetViews with different
        // renderers and load priorities, wrapped in a CrossfadeView with the value 200. Any other
        // asset type is rejected.
        if(asset instanceof RasterAsset) {
            _contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY,
                    signalFactory);
        } else if(asset instanceof PdfAsset) {
            AssetView baseView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY,
                    signalFactory);
            final AssetView tapView = new AssetView(context, asset,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    signalFactory);
            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, baseView, tapView, signalFactory,
                    200);
        } else {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }
        // Passes each visibility-window callback through to the inner content view after the base
        // handling. The exceptions are onFocus, which does only the base work, and onUnfocus,
        // which also closes the overlay.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int orderNear, WindowLocation location) {
                super.onNear(orderNear, location);
                _contentView.getLifecycleDelegate().onNear(orderNear, location);
            }

            @Override
            public void onFar(int orderFar, WindowLocation location) {
                super.onFar(orderFar, location);
                _contentView.getLifecycleDelegate().onFar(orderFar, location);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                setOverlayEnabled(false);
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // Always reports FULL, whatever the inner view's load state.
                return IContentLifecycle.ReadyState.FULL;
            }
        };

        // Set up scrollview
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
        // The overlay's on-page rectangle for this orientation; every scale below is measured
        // against its size.
        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        float viewWidth = bounds.width();
        float viewHeight = bounds.height();
        // Asset pixels per view pixel; an 800-wide asset in a 400-wide view gives 2.
        float assetXScale = asset.size.width / viewWidth;
        float assetYScale = asset.size.height / viewHeight;

        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, bounds.width(), assetXScale, bounds.height(),
                assetYScale);

        // Calculate scaling limits
        float templateScaleMin = Math.max(viewWidth / asset.size.width, viewHeight / asset.size.height);
        // With a 400x300 view and an 800x600 asset, the minimum is max(0.5, 0.5) = 0.5. A viewport
        // of (200,150,600,450) gives max(400/400, 300/300) = 1, so the maximum is max(1, 0.5) = 1.
        // Both values are then capped at 1.
        float initialViewportScaleMax = Math.max(viewWidth / initialViewport.width(), viewHeight / initialViewport.height());
        float templateScaleMax = Math.max(initialViewportScaleMax, Math.min(templateScaleMin, 1));
        templateScaleMin = Math.min(templateScaleMin, 1);
        templateScaleMax = Math.min(templateScaleMax, 1);
        // The content keeps the asset's native pixel size, so zooming happens in the scroll view
        // rather than in the child.
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));

        // The capped minimum stays below 1 only when the asset is larger than the view in both
        // dimensions. An asset that fits, such as 200x150 in 400x300, gives a minimum of 1, and
        // scaling is off.
        _scalingEnabled = templateScaleMin != 1;
        _scrollView.setScalingEnabled(_scalingEnabled);
        _scrollView.setScalingLimits(templateScaleMin, 1, templateScaleMax, true);
        _scrollView.setDoubletapEnabled(false);
        // For the (200,150,600,450) viewport, the maximum scale is 1, so the anchor term is zero
        // and the start scroll is (200,150). With a maximum below 1, the anchor point moves the
        // position by a fraction of the view size.
        _initialScrollX = (int)(initialViewport.left + viewWidth * _overlay.anchorPoint.x * (templateScaleMax - 1));
        _initialScrollY = (int)(initialViewport.top + viewHeight * _overlay.anchorPoint.y * (templateScaleMax -1));
        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        // Each handler consumes the tap only when it changes state: a single tap opens a hidden
        // overlay, and a double tap closes a visible one.
        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                boolean retVal = false;
                if(_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    retVal = true;
                    setOverlayEnabled(true);
                }
                return retVal;
            }

            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                boolean retVal = false;
                if(_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    retVal = true;
                    setOverlayEnabled(false);
                }
                return retVal;
            }
        });
        // The overlay starts hidden and locked at its initial scroll position until the first
        // single tap.
        setOverlayEnabled(false);
    }

    /**
     * Opening restores scaling only if the constructor allowed it. Closing hides the content,
     * locks both gestures, resets the scale, ends any running animation and then scrolls back to
     * the stored start position.
     */
    private void setOverlayEnabled(boolean enabled) {
        if(enabled) {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }

    /* **********************
    * IContent Implementation
    * ************************/

    @Override
    public View getView() {
        // Returns the scroll view, not the inner content, because the scroll view is what gets
        // placed on the page.
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Layer type and memory estimate come from the inner content view alone.
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return _contentView.getMemoryEstimate(state);
    }

    /* **********************
    * IOverlayView Implementation
    * ************************/
    @Override
    public Overlay getData(){
        return _overlay;
    }

    @Override
    public Article getArticle(){
        return _article;
    }
}
