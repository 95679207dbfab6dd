package com.evmevex.varsity.android;

/**
 * Error codes of the viewer, carried by {@link ViewerException}.
 */
public enum ViewerExceptionCode
{
    /**
     * No constant carries data; only the name tells one error from another.
     */
    BAD_RESPONSE,
    DOUBLE_COMPLETION,
    DOWNLOAD_COMPLETE_NOT_ACCEPTED,
    FULFILLMENT_ERROR,
    INTERNAL_SERVER_ERROR,
    INVALID_PURCHASE,
    INVALID_TICKET,
    NETWORK_UNAVAILABLE,
    NOT_FOUND,
    NO_FREE_DISK_SPACE,
    PARSE_ERROR,
    PUBLICATION_CONFIGURATION,
    SD_FILESYSTEM_ERROR,
    UNKNOWN_ERROR
}
