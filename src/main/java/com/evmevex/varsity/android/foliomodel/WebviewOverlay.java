package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * A web view showing {@code uri}. It loads by itself {@code autoStartDelay} milliseconds after it
 * comes into view when {@code autoStart} is set, otherwise when tapped; a loaded page takes the
 * reader's touches only when {@code userInteractionEnabled} is set.
 */
public class WebviewOverlay extends Overlay
{
    public Uri uri;
    public boolean autoStart;
    public int autoStartDelay;
    /**
     * True by default, unlike the other flags: a page takes touches unless this is turned off.
     */
    public boolean userInteractionEnabled = true;

    public WebviewOverlay(String id)
    {
        super(id);
    }
}
