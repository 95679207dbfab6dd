package com.evmevex.varsity.android.analytics;

/**
 * Where a clicked URL opens: the device browser or a web view inside the folio.
 */
public enum UrlDestination
{
    /**
     * Opens outside the app, in the device's browser.
     */
    IN_DEVICE_BROWSER,
    /**
     * Keeps the reader in the folio; the link opens in a web view.
     */
    IN_WEB_VIEWER
}
