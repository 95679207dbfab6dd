package com.evmevex.varsity.android.foliomodel;

/**
 * How overlay PDF content of a declared size is scaled into its window, keeping its aspect ratio.
 * The justifications place it in the window where the two differ in size.
 */
public enum ScalingBehavior
{
    /** Shown at its declared size: the window crops it, or it leaves the window partly empty. */
    NONE,
    /** Scaled so all of it shows: it fills the window in one direction. */
    FIT,
    /** Scaled so it covers the whole window: the window crops it in one direction. */
    FILL
}
