package com.evmevex.varsity.android.analytics;

/**
 * Why a folio download paused: the user paused it, or another download took its place.
 */
public enum AnalyticsFolioDownloadPathingState
{
    /**
     * The backend receives this under "pathingState" as the constant's name, so a rename changes
     * the reported value.
     */
    PAUSED_BY_DOWNLOAD,
    PAUSED_BY_USER
}
