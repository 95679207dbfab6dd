package com.evmevex.varsity.android.foliomodel;

/**
 * Shows the state {@code stateId} of the multi-state overlay {@code overlayId} of the same article.
 */
public class GoToStateAction extends OverlayAction
{
    /**
     * Both are ids, matched against an Overlay id and a State id.
     */
    public final String overlayId;
    public final String stateId;

    public GoToStateAction(String overlayId, String stateId)
    {
        this.overlayId = overlayId;
        this.stateId = stateId;
    }
}
