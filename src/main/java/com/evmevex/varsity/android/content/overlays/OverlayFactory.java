package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;

import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.MediaPlaybackManager;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.content.overlays.web.WebOverlayView;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.AudioOverlay;
import com.evmevex.varsity.android.foliomodel.ButtonOverlay;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.HyperlinkOverlay;
import com.evmevex.varsity.android.foliomodel.ImageOverlay;
import com.evmevex.varsity.android.foliomodel.ImagePanOverlay;
import com.evmevex.varsity.android.foliomodel.ImageSequenceOverlay;
import com.evmevex.varsity.android.foliomodel.MultiStateOverlay;
import com.evmevex.varsity.android.foliomodel.OnEventOverlayBinding;
import com.evmevex.varsity.android.foliomodel.OpenLinkAction;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.foliomodel.ScrollableFrameOverlay;
import com.evmevex.varsity.android.foliomodel.VideoOverlay;
import com.evmevex.varsity.android.foliomodel.WebviewOverlay;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.folioview.model.VideoOverlayViewModel;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.instantviewing.InstantViewingUtils;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ActivityLifecycleService;
import com.evmevex.varsity.android.utils.BitmapUtils;
import com.evmevex.varsity.android.utils.MediaUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared instance; every overlay view it builds receives the services injected here.
 */
@Singleton
public class OverlayFactory
{
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject OverlayBindingActionService _bindingService;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;
    @Inject InstantViewingUtils _instantViewingUtils;

    /**
     * factory method to return IOverlayView based on the type of Overlay passed in.
     *
     * @param overlay the Overlay that needs to be converted to an IOverlayView
     * @return the requested IOverlayView, or null for an unsupported overlay type
     */
    public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // The first matching instanceof wins, so a model type that extends another checked type
        // must be tested before its parent. Unrecognised types return null, so callers must handle
        // a missing view.
        if(overlay instanceof ImageOverlay)
        {
            return contentForImageOverlay(context, article, (ImageOverlay)overlay, orientation);
        }
        else if(overlay instanceof HyperlinkOverlay)
        {
            return contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, dataStore, orientation);
        }
        else if(overlay instanceof MultiStateOverlay)
        {
            return contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orientation);
        }
        else if(overlay instanceof ButtonOverlay)
        {
            return contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orientation);
        }
        else if(overlay instanceof WebviewOverlay)
        {
            return new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore, _activityLifecycleService, _signalFactory);
        }
        else if(overlay instanceof VideoOverlay)
        {
            // Video views are built from the view model held by FolioViewModel, not from the raw
            // overlay. The cast throws ClassCastException if that model is some other type.
            VideoOverlayViewModel model = (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article);

            return new VideoOverlayView(context, article, model, orientation, _bindingService, _activityLifecycleService, _signalFactory);
        }
        else if(overlay instanceof ScrollableFrameOverlay)
        {
            return new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orientation, _signalFactory);
        }
        else if(overlay instanceof ImageSequenceOverlay)
        {
            return new ImageSequenceOverlayView(article, (ImageSequenceOverlay)overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
        }
        else if(overlay instanceof ImagePanOverlay)
        {
            return new ImagePanOverlayView(context, article, (ImagePanOverlay)overlay, orientation, _signalFactory);
        }
        else if(overlay instanceof AudioOverlay)
        {
            return new AudioOverlayView(context, article, (AudioOverlay)overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _instantViewingUtils, _bitmapFactory, _bitmapUtils, _signalFactory);
        }
        else
        {
            return null;
        }
    }

    /**
     * create and return an image overlay view for a given ImageOverlay
     * @return the new image overlay view, or null if there is no asset for the orientation
     */
    private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay imageOverlay, Orientation orientation)
    {
        // grab the correct asset based on our orientation
        Asset asset;
        // The background layer comes from the PDF thumbnail for the same orientation as the main
        // asset.
        Asset backgroundAsset;
        // Any orientation other than PORTRAIT uses the landscape assets.
        if(orientation == Orientation.PORTRAIT)
        {
            asset = imageOverlay.portraitAsset;
            backgroundAsset = imageOverlay.portraitPdfThumbnail;
        }
        else
        {
            asset = imageOverlay.landscapeAsset;
            backgroundAsset = imageOverlay.landscapePdfThumbnail;
        }

        // With no asset for this orientation no view is built. The warning is logged and the
        // caller gets null.
        if(asset == null)
        {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
            return null;
        }

        // This decides which renderers are used and the final constructor flag, which is true only
        // for non-PDF assets.
        boolean isPdf = asset instanceof PdfAsset;

        // create the background image overlay view from the pdf thumbnail if there is one
        ImageOverlayView backgroundOverlayView = null;
        if(backgroundAsset != null)
        {
            // For a PDF the background draws the thumbnail. For a non-PDF asset it draws the main
            // asset itself, so both layers render the same image.
            backgroundOverlayView = new ImageOverlayView(context, article, imageOverlay, backgroundAsset, orientation,
                    isPdf ? _rendererFactory.rendererForAsset(article, backgroundAsset) : _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY_BACKGROUND,
                    _signalFactory,
                    !isPdf
            );
        }

        // create the Image overlay view
        IOverlayView foregroundOverlayView = new ImageOverlayView(context, article, imageOverlay, asset, orientation,
                isPdf ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false) : _rendererFactory.rendererForAsset(article, asset),
                LoadPriority.ContentType.OVERLAY,
                _signalFactory,
                !isPdf
        );

        // A viewport layer exists only for PDF assets. Its renderer differs from the foreground
        // only in the last rendererForPdfAsset argument (true here, false there).
        ImageOverlayView viewPortOverlayView = null;
        if(isPdf)
        {
            // isPdf is always true here, so the final flag is always false.
            viewPortOverlayView = new ImageOverlayView(context, article, imageOverlay, asset, orientation,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true),
                    LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    _signalFactory,
                    !isPdf
            );
        }

        // wrap the views in a crossfade view if there is a background or a viewport view
        if(viewPortOverlayView != null || backgroundOverlayView != null)
        {
            // The layers are passed as background, foreground, viewport; either extra layer may be
            // null. The -1 is passed through as given.
            // Whenever an extra layer exists, the caller receives the crossfade wrapper rather
            // than the plain image view.
            foregroundOverlayView = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, backgroundOverlayView, foregroundOverlayView, viewPortOverlayView, _signalFactory, article, imageOverlay, -1);
        }

        // The description goes on the outermost view, so it lands on the wrapper when one was
        // created.
        if(imageOverlay.contentDescriptionForAutomation != null)
        {
            foregroundOverlayView.getView().setContentDescription(imageOverlay.contentDescriptionForAutomation);
        }

        return foregroundOverlayView;
    }

    /**
     * create and return a ButtonOverlay for a given HyperlinkOverlay - this just creates a non-bound
     * button that will do the hyperlink action
     *
     * @return the new ButtonOverlayView or NULL if there are no bounds for the orientation
     */
    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay hyperlinkOverlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Only the bounds for the current orientation decide whether a view is built; null means
        // no view.
        Rect bounds = orientation == Orientation.PORTRAIT ? hyperlinkOverlay.portraitBounds : hyperlinkOverlay.landscapeBounds;

        if(bounds == null)
        {
            return null;
        }

        // construct a ButtonOverlay from our HyperlinkOverlay
        ButtonOverlay buttonOverlay = new ButtonOverlay(hyperlinkOverlay.id);
        // Both orientations' bounds are copied so the synthetic button occupies the same area as
        // the hyperlink.
        buttonOverlay.portraitBounds = hyperlinkOverlay.portraitBounds;
        buttonOverlay.landscapeBounds = hyperlinkOverlay.landscapeBounds;
        buttonOverlay.contentDescriptionForAutomation = hyperlinkOverlay.contentDescriptionForAutomation;

        // build a binding data model that opens the link
        OnEventOverlayBinding eventBinding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        // A click opens the hyperlink's URI and passes along whether navigation must be confirmed
        // first.
        eventBinding.action = new OpenLinkAction(hyperlinkOverlay.uri, hyperlinkOverlay.requestNavigationConfirmation);
        buttonOverlay.bindings.add(eventBinding);

        // swap the data assets to point to the specified up/down hyperlink states
        if(hyperlinkOverlay.upStateAssetUri != null)
        {
            // One raster serves both orientations, sized from the current orientation's bounds.
            // For example, bounds of 100x40 give Dimension(100, 40) even if used in the other
            // orientation.
            buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = new RasterAsset(hyperlinkOverlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
        }
        // If a state URI is null, that state's assets stay as the new ButtonOverlay left them.
        if(hyperlinkOverlay.downStateAssetUri != null)
        {
            buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = new RasterAsset(hyperlinkOverlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
        }

        // now create the corresponding button overlay
        ButtonOverlayView view = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orientation);

        // disable the button's own tracking
        view.getTracker().setOwnTrackingEnabled(false);

        // Tracking is already disabled on the returned view.
        return view;
    }

    /**
     * create and return a ButtonOverlayView for a given ButtonOverlay
     *
     * @return the new ButtonOverlayView
     */
    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay buttonOverlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        return new ButtonOverlayView(article, buttonOverlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    /**
     * create and return a MultiStateOverlayView for a given MultiStateOverlay
     *
     * @return the new MultiStateOverlayView
     */
    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay containerOverlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Passing this lets the multi-state view call createStateView for each of its states.
        return new MultiStateOverlayView(article, containerOverlay, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
    }

    /**
     * Package-private so MultiStateOverlayView can build its state views; the tracker comes from
     * the caller.
     */
    StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker overlayTracker)
    {
        return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, overlayTracker, _signalFactory);
    }
}
