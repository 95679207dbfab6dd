package com.evmevex.varsity.android.analytics;

/**
 * The class of error behind a failed or recoverable folio download.
 */
public enum AnalyticsFolioDownloadErrorType
{
    /**
     * The backend receives this under "errorType" as the constant's name, so a rename changes the
     * reported value.
     */
    DISK_ERROR,
    FULFILLMENT_ERROR,
    NETWORK_ERROR,
    VIEWER_ERROR
}
