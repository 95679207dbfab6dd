package com.evmevex.varsity.android.foliomodel;

/**
 * Binds an event of an overlay to the action it runs.
 */
public class OnEventOverlayBinding
{
    public enum Type
    {
        CLICK
    }

    public final Type type;
    /**
     * Not final: it is set after construction and is null until then.
     */
    public OverlayAction action;

    public OnEventOverlayBinding(Type type)
    {
        this.type = type;
    }
}
