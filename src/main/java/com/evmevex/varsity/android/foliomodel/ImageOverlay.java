package com.evmevex.varsity.android.foliomodel;

/**
 * An image laid over the page, per orientation. A PDF image may have a raster thumbnail, shown
 * while the page renders.
 */
public class ImageOverlay extends Overlay
{
    public Asset portraitAsset;
    public Asset landscapeAsset;
    /**
     * Used only with a PDF asset of the same orientation; may be null.
     */
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    public ImageOverlay(String id)
    {
        super(id);
    }
}
