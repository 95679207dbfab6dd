/*
 * Callback pair an owner receives when operations register and complete.
 */
package com.evmevex.varsity.android.library.operation;

public interface OperationOwner {
    public void operationComplete(Operation<?> operation);
    public void registerOperation(Operation<?> operation);
}
