package com.evmevex.varsity.android.content.overlays;

import com.evmevex.varsity.android.model.Article;

/**
 * What the overlay views of a reading view remember of an overlay beyond the life of one view, by
 * article and overlay id: the state a multi-state overlay shows, whether a web overlay was loaded.
 * The holder of the reading view's state implements it; values are null until set.
 */
public interface IOverlayDataStore
{
    /**
     * Null when nothing was set for this article and overlay id.
     */
    Object getOverlayData(Article article, String overlayId);

    /**
     * Replaces any earlier value for the same article and overlay id.
     */
    void setOverlayData(Article article, String overlayId, Object data);
}
