package com.evmevex.varsity.android.debug.log;

/**
 * The subsystem a log line comes from; each category logs under its own tag.
 */
public enum DpsLogCategory
{
    ACTIVITY,
    ANALYTICS,
    DATABASE,
    DISTRIBUTION,
    DOWNLOAD,
    EXTERNAL_INTENT_HANDLER,
    FOLIO_VIEW,
    HTML,
    JS_BRIDGE,
    LIBRARY_UPDATE,
    MODEL,
    NETWORK,
    OPERATIONS,
    OVERLAYS,
    PDF,
    PREVIEW_IMAGES,
    PURCHASING,
    WEBVIEW;

    /**
     * The tag is "Dps" plus the constant's name, e.g. "DpsNETWORK". Renaming a constant changes
     * the tag its lines are logged under.
     */
    String getTag()
    {
        return "Dps" + name();
    }
}
