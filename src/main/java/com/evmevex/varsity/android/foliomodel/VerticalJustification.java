package com.evmevex.varsity.android.foliomodel;

/**
 * Which edge of PDF content lines up with the same edge of its window: TOP (the default), the
 * centres (CENTER) or BOTTOM.
 */
public enum VerticalJustification
{
    /**
     * Has an effect only where content and window differ in height.
     */
    TOP,
    CENTER,
    BOTTOM
}
