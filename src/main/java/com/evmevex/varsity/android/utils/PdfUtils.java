package com.evmevex.varsity.android.utils;

import android.graphics.Rect;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.HorizontalJustification;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.ScalingBehavior;
import com.evmevex.varsity.android.foliomodel.VerticalJustification;

/**
 * Geometry of PDF page renders. "Scaled page pixels" are the pixels of the page drawn at its
 * declared size times the scaling factor, with the page's top left corner at (0, 0).
 */
public class PdfUtils
{
    /**
     * Debug toggle (a hidden menu item flips it): when set, the PDF renderer writes the time each
     * page took to render onto the rendered bitmap.
     */
    public static boolean engraveRenderedDuration = false;

    /**
     * Longest side, in pixels, of a whole-page bitmap; 2048 is the texture size every device
     * draws, and it bounds one ARGB_8888 page at 16 MB.
     */
    private static final float MAX_BITMAP_SIDE = 2048f;

    /**
     * The largest scaling factor at which the whole page still fits a bitmap of at most
     * {@link #MAX_BITMAP_SIDE} pixels a side; renderers that always draw the whole page cap their
     * anchor factor with it. A 1024x768 page gives 2.0.
     */
    public static float calculateMaxAnchorScalingFactor(PdfAsset pdfAsset)
    {
        // A page with both sides zero gives Infinity, since float division does not throw.
        return MAX_BITMAP_SIDE / Math.max(pdfAsset.size.width, pdfAsset.size.height);
    }

    /**
     * The part of an overlay's PDF page that shows in its window, in scaled page pixels, clipped
     * to the viewport.
     * <p/>
     * The window is in the units of the declared size. The behaviour gives the scale from the page
     * to the window (NONE or null: 1, FIT: the smaller of the window/page ratios, FILL: the
     * larger), so the window covers window/scale of the page; the justifications line that area
     * up with the page (LEFT/TOP or null: left/top edges, CENTER: centres, RIGHT/BOTTOM: the
     * other edges). That area times the scaling factor, cut to the page, is the result; a
     * non-empty viewport (scaled page pixels) that overlaps it cuts it further.
     * <p/>
     * Example: a 400x300 page in a 200x300 window with NONE, CENTER and factor 2 gives
     * (200, 0, 600, 600); with FIT the window covers 400x600 of the page, which is the whole
     * page (0, 0, 800, 600). A null window stands for the page's own size.
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize, Dimension assetSize, Rect viewport,
            ScalingBehavior scalingBehavior, float scalingFactor, VerticalJustification verticalJustification,
            HorizontalJustification horizontalJustification)
    {
        Dimension window = windowSize != null ? windowSize : assetSize;

        float widthRatio = (float) window.width / assetSize.width;
        float heightRatio = (float) window.height / assetSize.height;
        float pageToWindow = 1f;
        // Any behaviour other than FIT and FILL, null included, keeps the page at its own scale.
        if (scalingBehavior == ScalingBehavior.FIT)
        {
            pageToWindow = Math.min(widthRatio, heightRatio);
        }
        else if (scalingBehavior == ScalingBehavior.FILL)
        {
            pageToWindow = Math.max(widthRatio, heightRatio);
        }

        // The window's area on the unscaled page; it may be larger than the page (negative left
        // or top) or smaller.
        float coveredWidth = window.width / pageToWindow;
        float coveredHeight = window.height / pageToWindow;
        // Only RIGHT and BOTTOM align the trailing edges. For example, a 600-high area centred on
        // a 300-high page gives top -150.
        float left = justify(assetSize.width - coveredWidth, horizontalJustification == HorizontalJustification.CENTER,
                horizontalJustification == HorizontalJustification.RIGHT);
        float top = justify(assetSize.height - coveredHeight, verticalJustification == VerticalJustification.CENTER,
                verticalJustification == VerticalJustification.BOTTOM);

        // Each edge is rounded on its own, so the width can differ from coveredWidth times the
        // factor: edges 0.5 and 2.4 round to 1 and 2, a width of 1 against 1.9.
        Rect srcRect = new Rect(Math.round(left * scalingFactor),
                Math.round(top * scalingFactor),
                Math.round((left + coveredWidth) * scalingFactor),
                Math.round((top + coveredHeight) * scalingFactor));
        Rect page = new Rect(0, 0, Math.round(assetSize.width * scalingFactor), Math.round(assetSize.height * scalingFactor));
        // Rect.intersect leaves the rect unchanged when there is no overlap, so an area wholly off
        // the page has to be emptied here.
        if (!srcRect.intersect(page))
        {
            srcRect.setEmpty();
        }

        // As for page renders, a viewport that misses the area leaves it whole.
        if (viewport != null && !viewport.isEmpty())
        {
            srcRect.intersect(viewport);
        }
        return srcRect;
    }

    /**
     * Offset of the window's area from the page's leading edge, given the page size minus the
     * area's size.
     */
    private static float justify(float slack, boolean centre, boolean trailing)
    {
        if (centre)
        {
            return slack / 2f;
        }
        return trailing ? slack : 0f;
    }
}
