package com.evmevex.varsity.android.foliomodel;

/**
 * How the pages of an article follow each other in one orientation: stacked top to bottom
 * (VERTICAL) or side by side (HORIZONTAL).
 */
public enum LayoutType
{
    /**
     * In the article's coordinates, page heights add up for VERTICAL and page widths for
     * HORIZONTAL.
     */
    VERTICAL,
    HORIZONTAL
}
