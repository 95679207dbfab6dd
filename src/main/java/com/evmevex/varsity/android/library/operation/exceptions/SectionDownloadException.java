/*
 * Wraps an error code and a message in a ViewerException subtype, passing null as the superclass's
 * third constructor argument, so this failure can be caught by type.
 */
package com.evmevex.varsity.android.library.operation.exceptions;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;

public class SectionDownloadException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public SectionDownloadException(ViewerExceptionCode errorCode, String message)
    {
        super(errorCode, message, null);
    }
}
