package com.evmevex.varsity.android.foliomodel;

import java.io.Serializable;

/**
 * A width and a height, in pixels or points depending on what holds it. Serializable because the
 * assets and descriptors that hold one are.
 */
public class Dimension implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These fields are the serialized form TargetDimension stores; renaming or retyping them
     * breaks stored values.
     */
    public int width;
    public int height;

    public Dimension(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
