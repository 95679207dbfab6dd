package com.evmevex.varsity.android.library.operation.exceptions;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;

/**
 * Failure of a purchase; it names the string resource of the alert to show, or 0 for none.
 */
public class PurchasingException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    private final int _alertMessageId;

    public PurchasingException(ViewerExceptionCode errorCode, String message, int alertMessageId)
    {
        // Only the code and message reach the base; the alert id lives in this class alone.
        super(errorCode, message, null);
        // The id is kept as given and never checked here, so 0 must be passed explicitly when no
        // alert is wanted.
        _alertMessageId = alertMessageId;
    }

    public int getAlertMessageId()
    {
        return _alertMessageId;
    }
}
