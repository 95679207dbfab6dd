package com.evmevex.varsity.android.analytics;

/**
 * Whether an overlay was started automatically or by the user.
 */
public enum EngagementType
{
    /**
     * The backend receives this under "engagementType" as the constant's name, so a rename changes
     * the reported value.
     */
    AUTO_STARTED,
    USER_INITIATED
}
