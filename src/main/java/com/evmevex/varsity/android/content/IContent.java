package com.evmevex.varsity.android.content;

import android.view.View;

import com.evmevex.varsity.android.content.delegates.IContentLifecycle;

/**
 * A piece of page content: a page tile or an overlay.
 */
public interface IContent
{
    /**
     * The view that shows the item.
     */
    View getView();

    /**
     * Switches the item's view to a hardware, software or no layer (View.LAYER_TYPE_*).
     *
     * @return whether the item took the layer type
     */
    boolean setLayerType(int layerType);

    /**
     * The delegate that loads and frees the item as it moves through the window, and that tells how
     * much of it is ready.
     */
    IContentLifecycle getLifecycleDelegate();

    /**
     * The memory, in bytes, that the item holds while it is in the given state.
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState state);
}
