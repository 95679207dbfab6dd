package com.evmevex.varsity.android.foliomodel;

/**
 * Which edge of PDF content lines up with the same edge of its window: LEFT (the default), the
 * centres (CENTER) or RIGHT.
 */
public enum HorizontalJustification
{
    /**
     * Has an effect only where content and window differ in width.
     */
    LEFT,
    CENTER,
    RIGHT
}
