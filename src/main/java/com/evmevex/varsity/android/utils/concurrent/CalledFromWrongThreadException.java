/*
 * Unchecked exception holding only a message, so callers need not declare or catch it.
 */
package com.evmevex.varsity.android.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {

    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String message) {
        super(message);
    }
}
