package com.evmevex.varsity.android.foliomodel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Images shown in turn, {@code framesPerSecond} a second (12 unless set), over again when
 * {@code loop} is set. A tap plays or pauses it; it plays by itself {@code autoStartDelay}
 * milliseconds after it comes into view when {@code autoStart} is set. The frames are image files
 * of one size.
 */
public class ImageSequenceOverlay extends Overlay
{
    /**
     * The list order is the order shown; every frame must have the same size.
     */
    public final List<Uri> frames = new ArrayList<>();
    /**
     * At the default 12, each frame stays about 83 ms (1000 / 12).
     */
    public int framesPerSecond = 12;
    public boolean autoStart;
    public int autoStartDelay;
    public boolean loop;

    public ImageSequenceOverlay(String id)
    {
        super(id);
    }
}
