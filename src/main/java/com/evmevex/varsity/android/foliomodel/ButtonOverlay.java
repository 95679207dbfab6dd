package com.evmevex.varsity.android.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A button: its normal and down images per orientation (each may be null: nothing is drawn) and
 * the bindings it runs when their event happens.
 */
public class ButtonOverlay extends Overlay
{
    public Asset portraitNormalAsset;
    public Asset portraitDownAsset;
    public Asset landscapeNormalAsset;
    public Asset landscapeDownAsset;
    /**
     * Final and never null: add bindings to this list rather than replacing it.
     */
    public final List<OnEventOverlayBinding> bindings = new ArrayList<>();

    public ButtonOverlay(String id)
    {
        super(id);
    }
}
