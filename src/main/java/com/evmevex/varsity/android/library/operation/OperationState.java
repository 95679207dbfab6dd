/*
 * Declares seven constants naming the states an operation can be in.
 */
package com.evmevex.varsity.android.library.operation;

public enum OperationState {
    INITIALIZED, PAUSED, ACTIVE, COMPLETED, FAILED, CANCELLED, SUSPENDED,;
}
