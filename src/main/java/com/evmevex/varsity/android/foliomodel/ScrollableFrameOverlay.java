package com.evmevex.varsity.android.foliomodel;

/**
 * A frame whose content, an image larger than the frame, scrolls inside it; per orientation.
 */
public class ScrollableFrameOverlay extends Overlay
{
    /**
     * Assets are larger than the frame's bounds; the excess is what scrolls.
     */
    public Asset portraitAsset;
    public Asset landscapeAsset;

    public ScrollableFrameOverlay(String id)
    {
        super(id);
    }
}
