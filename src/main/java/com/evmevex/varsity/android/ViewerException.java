package com.evmevex.varsity.android;

/**
 * An error of the viewer, carrying a {@link ViewerExceptionCode}.
 */
public class ViewerException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * This is set once at construction and never checked, so a null code is kept as given.
     */
    private final ViewerExceptionCode _errorCode;

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause)
    {
        super(message, cause);
        _errorCode = errorCode;
    }

    public ViewerExceptionCode getErrorCode()
    {
        return _errorCode;
    }

    /**
     * The text shown to the reader in an alert.
     */
    public String getUserFacingErrorMessage()
    {
        // This is the same text as getMessage(): whatever message the constructor received, null
        // included.
        return getMessage();
    }
}
