package com.evmevex.varsity.android.foliomodel.parser;

/**
 * The kind of an overlay, as analytics events name it.
 */
public enum OverlayType
{
    /**
     * The constant names appear in analytics events; renaming one changes what is reported.
     */
    APPLICATION,
    VIDEO,
    WEBVIEW,
    BUTTON,
    SLIDESHOW,
    AUDIO,
    IMAGE_SEQUENCE
}
