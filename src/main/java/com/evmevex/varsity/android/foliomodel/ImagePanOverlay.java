package com.evmevex.varsity.android.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An image larger than its frame that the reader pans and zooms, per orientation: the part shown
 * first (null: the whole image) and the anchor point, as fractions of the frame's width and height,
 * that the start position keeps when zoomed.
 */
public class ImagePanOverlay extends Overlay
{
    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Rect portraitInitialViewport;
    public Rect landscapeInitialViewport;
    /**
     * Fractions of the frame: (0, 0) is the top-left corner, (0.5, 0.5) the centre; one point for
     * both orientations.
     */
    public PointF anchorPoint = new PointF(0, 0);

    public ImagePanOverlay(String id)
    {
        super(id);
    }
}
