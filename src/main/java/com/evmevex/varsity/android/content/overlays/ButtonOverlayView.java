/*
 * Builds the button from a FrameLayout that stacks up to two full-size asset views chosen for the
 * orientation: the normal image and the down image. It swaps their visibility whenever Android
 * changes the layout's pressed state. The layout's click listener records the click with the
 * tracker and hands each CLICK binding's action to the binding service, together with the article,
 * the overlay and the data store. The asset views are registered as children of the forwarding
 * lifecycle delegate, so they load and free with the button. Their memory estimates add up to the
 * button's.
 */
package com.evmevex.varsity.android.content.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmevex.varsity.android.analytics.overlays.ITrackableOverlay;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.content.AssetView;
import com.evmevex.varsity.android.content.LoadPriority;
import com.evmevex.varsity.android.content.RendererFactory;
import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.binding.OverlayBindingActionService;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.ButtonOverlay;
import com.evmevex.varsity.android.foliomodel.OnEventOverlayBinding;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.BitmapUtils;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

/**
 * A button overlay: its normal image, or its down image while pressed, for the orientation (a
 * button without images is an invisible touch area), and on a click its CLICK bindings run through
 * the binding service. Each click is tracked as a user-initiated start.
 */
public class ButtonOverlayView implements IOverlayView, ITrackableOverlay
{
    private final Article _article;
    private final ButtonOverlay _overlay;
    private final IOverlayDataStore _dataStore;
    private final OverlayBindingActionService _bindingService;
    private final OverlayTracker _tracker;
    private final FrameLayout _layout;
    private final AssetView _normalView;
    private final AssetView _downView;
    private final ForwardingOverlayLifecycleDelegate _lifecycleDelegate;

    public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
            OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
            BitmapUtils bitmapUtils)
    {
        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _bindingService = bindingService;
        _tracker = new OverlayTracker(overlay, article, OverlayType.BUTTON);
        // Must be made before the asset views below, because createAssetView registers each one
        // with this delegate; the layout must likewise exist first, because createAssetView adds
        // the views to it.
        _lifecycleDelegate = new ForwardingOverlayLifecycleDelegate(this, bindingService, signalFactory);

        // Android calls setPressed on the clickable layout as a touch begins and ends, so this
        // override is how the down image follows the finger; super runs first so the view keeps
        // its own pressed state.
        _layout = new FrameLayout(context)
        {
            @Override
            public void setPressed(boolean pressed)
            {
                super.setPressed(pressed);
                showPressed(pressed);
            }
        };
        _layout.setContentDescription(overlay.contentDescriptionForAutomation);

        // Any orientation other than PORTRAIT takes the landscape assets.
        boolean portrait = orientation == Orientation.PORTRAIT;
        _normalView = createAssetView(context, article, portrait ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset, rendererFactory, signalFactory);
        _downView = createAssetView(context, article, portrait ? overlay.portraitDownAsset : overlay.landscapeDownAsset, rendererFactory, signalFactory);
        // Sets the starting look: with both images, the normal one is VISIBLE and the down one
        // INVISIBLE.
        showPressed(false);

        _layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onButtonClicked();
            }
        });
    }

    private AssetView createAssetView(Context context, Article article, Asset asset, RendererFactory rendererFactory, SignalFactory signalFactory)
    {
        // A missing asset gives a null view that is neither added to the layout nor registered, so
        // showPressed and getMemoryEstimate must check for null.
        if (asset == null)
        {
            return null;
        }
        AssetView assetView = new AssetView(context, asset, rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
        // Both images fill the whole layout and lie one over the other, with the down image added
        // second and so drawn on top.
        _layout.addView(assetView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _lifecycleDelegate.addChild(assetView);
        return assetView;
    }

    /**
     * The down image replaces the normal one while pressed; without a down image the normal one
     * stays.
     */
    private void showPressed(boolean pressed)
    {
        // Trace: pressed with no down image gives showDown false, so the normal view stays
        // VISIBLE; INVISIBLE rather than GONE keeps each view in the layout.
        boolean showDown = pressed && _downView != null;
        if (_normalView != null)
        {
            _normalView.getView().setVisibility(showDown ? View.INVISIBLE : View.VISIBLE);
        }
        if (_downView != null)
        {
            _downView.getView().setVisibility(showDown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void onButtonClicked()
    {
        // False marks the start as made by the reader rather than an auto-start, and it is
        // recorded before any action runs.
        _tracker.trackStart(false);
        // Bindings run in their list order and other event types are skipped, so two CLICK
        // bindings mean two actions per click.
        for (OnEventOverlayBinding binding : _overlay.bindings)
        {
            if (binding.type == OnEventOverlayBinding.Type.CLICK)
            {
                _bindingService.runAction(_article, _overlay, binding.action, _dataStore);
            }
        }
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public View getView()
    {
        return _layout;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Set on the layout, the layer covers both images at once; the null paint leaves the
        // default.
        _layout.setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // A button with no images reports 0 for any state.
        int estimate = 0;
        if (_normalView != null)
        {
            estimate += _normalView.getMemoryEstimate(state);
        }
        if (_downView != null)
        {
            estimate += _downView.getMemoryEstimate(state);
        }
        return estimate;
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
