package com.evmevex.varsity.android.library.operation.exceptions;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;

/**
 * Failure of an exchange with the distribution server.
 */
public class DistributionException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param url the request that failed, or null
     * @param httpStatus the HTTP status of the response, or 0 when there was none
     */
    public DistributionException(ViewerExceptionCode errorCode, String message, Throwable cause, String url, int httpStatus)
    {
        // For example, message "Failed", url "u" and status 404 give "Failed [u] (HTTP 404)". A
        // null url and a status of 0 add nothing.
        super(errorCode, message + (url != null ? " [" + url + "]" : "") + (httpStatus != 0 ? " (HTTP " + httpStatus + ")" : ""), cause);
    }
}
