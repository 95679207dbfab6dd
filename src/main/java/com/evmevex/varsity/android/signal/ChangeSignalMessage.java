package com.evmevex.varsity.android.signal;

/**
 * The old and the new value of a change, as a change signal dispatches it.
 */
public class ChangeSignalMessage<T>
{
    private final T _oldValue;
    private final T _newValue;

    /**
     * Either value may be null; nothing checks that they differ.
     */
    public ChangeSignalMessage(T oldValue, T newValue)
    {
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public T getOldValue()
    {
        return _oldValue;
    }

    public T getNewValue()
    {
        return _newValue;
    }
}
