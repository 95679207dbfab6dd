package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * A link area: tapping it opens {@code uri}, after the reader confirms when
 * {@code requestNavigationConfirmation} is set. The images of the up and down states are optional.
 */
public class HyperlinkOverlay extends Overlay
{
    public Uri uri;
    public boolean requestNavigationConfirmation;
    /**
     * Plain Uris, not Assets: these images carry no declared size.
     */
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;

    public HyperlinkOverlay(String id)
    {
        super(id);
    }
}
