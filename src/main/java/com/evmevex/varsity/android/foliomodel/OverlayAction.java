package com.evmevex.varsity.android.foliomodel;

/**
 * What a binding does when its event happens: {@link OpenLinkAction} or {@link GoToStateAction}.
 */
public abstract class OverlayAction
{
}
