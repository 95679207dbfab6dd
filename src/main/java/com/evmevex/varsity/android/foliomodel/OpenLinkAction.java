package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * Opens a link, asking the reader first when {@code requestNavigationConfirmation} is set.
 */
public class OpenLinkAction extends OverlayAction
{
    /**
     * Both fields are final: build a new action instead of changing an existing one.
     */
    public final Uri uri;
    public final boolean requestNavigationConfirmation;

    public OpenLinkAction(Uri uri, boolean requestNavigationConfirmation)
    {
        this.uri = uri;
        this.requestNavigationConfirmation = requestNavigationConfirmation;
    }
}
