package com.evmevex.varsity.android.foliomodel;

import android.graphics.Rect;

/**
 * One overlay of an article, as its manifest describes it: the interactive or media element laid
 * over the article's pages. Its {@code id} names it in analytics and in bindings; its bounds are
 * the rectangle it covers in each orientation, in the article's coordinates (for an overlay inside
 * a multi-state overlay's state, in the coordinates of that overlay's frame).
 */
public abstract class Overlay
{
    /**
     * Bindings name overlays by this id, so it should not change once it is set.
     */
    public String id;

    /** Set as the content description of the overlay's view; null when there is none. */
    public String contentDescriptionForAutomation;

    /** Null when the overlay has no place in that orientation. */
    public Rect portraitBounds;
    /**
     * Both rects are mutable and shared by the model: copy one before offsetting or scaling it, so
     * the article coordinates stay intact.
     */
    public Rect landscapeBounds;

    protected Overlay(String id)
    {
        this.id = id;
    }
}
