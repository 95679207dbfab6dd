package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * A video from {@code uri}, played with a tap, or by itself {@code autoStartDelay} milliseconds
 * after it comes into view when {@code autoStart} is set.
 */
public class VideoOverlay extends Overlay
{
    public Uri uri;
    public boolean autoStart;
    /**
     * In milliseconds, counted from when the overlay comes into view; 0 unless set.
     */
    public int autoStartDelay;

    public VideoOverlay(String id)
    {
        super(id);
    }
}
