package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

/**
 * A sound from {@code uri} behind a play button: a tap plays or stops it; it plays by itself
 * {@code autoStartDelay} milliseconds after it comes into view when {@code autoStart} is set.
 * The button shows {@code playImage} while stopped and {@code pauseImage} while playing (null: the
 * app's own images).
 */
public class AudioOverlay extends Overlay
{
    public Uri uri;
    public boolean autoStart;
    /**
     * In milliseconds, counted from when the overlay comes into view; 0 unless set.
     */
    public int autoStartDelay;
    public Uri playImage;
    public Uri pauseImage;

    public AudioOverlay(String id)
    {
        super(id);
    }
}
