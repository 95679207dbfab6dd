package com.evmevex.varsity.android.model;

/**
 * Orientation of the screen, of previews and of overlays.
 */
public enum Orientation
{
    /**
     * Only two values, so code that switches on it has no third case to handle.
     */
    LANDSCAPE,
    PORTRAIT
}
